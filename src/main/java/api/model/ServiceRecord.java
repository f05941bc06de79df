/*
 * A serializable bean for one service entry with a name, code, category and label, all strings set
 * and read through plain accessors.
 */
package api.model;

import java.io.Serializable;

public class ServiceRecord implements Serializable
{
    private String name;
    private String code;
    private String category;
    private String label;
    /**
     * All four fields stay null until their setters run.
     */
    public ServiceRecord()
    {

    }
    public String getName()
    {
        return name;
    }
    public String getCode()
    {
        return code;
    }
    public String getLabel()
    {
        return label;
    }
    public String getCategory()
    {
        return category;
    }
    public void setName(String var)
    {
        this.name=var;
    }
    public void setCode(String var)
    {
        this.code=var;
    }
    public void setLabel(String var)
    {
        this.label=var;
    }
    public void setCategory(String var)
    {
        this.category=var;
    }


}

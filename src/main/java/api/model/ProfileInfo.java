/*
 * A serializable bean for a person's profile: name, email, phone and a postal address split into
 * street, city, country and zip. It is built empty, set field by field, and read back through
 * getters.
 */
package api.model;

import java.io.Serializable;

public class ProfileInfo implements Serializable {
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String address;
    private String city;
    private String country;
    private String zip;
    /**
     * Leaves every field null until its setter is called.
     */
    public  ProfileInfo()
    {

    }
    public String getZip()
    {
        return zip;
    }
    public String getCity()
    {
        return city;
    }
    public String getPhone()
    {
        return phone;
    }
    public String getFirstName()
    {
        return firstName;
    }
    public String getCountry()
    {
        return country;
    }
    public String getLastName()
    {
        return lastName;
    }
    public String getEmail()
    {
        return email;
    }
    public String getAddress()
    {
        return address;
    }
    public void setZip(String var)
    {
        this.zip=var;
    }
    public void setCity(String var)
    {
        this.city=var;
    }
    public void setPhone(String var)
    {
        this.phone=var;
    }
    public void setFirstName(String var)
    {
        this.firstName=var;
    }
    /**
     * Keeps nothing: the class has no middle-name field, so a value passed here cannot be read
     * back.
     */
    public void setMiddleName(String var)
    {
    }
    public void setCountry(String var)
    {
        this.country=var;
    }
    public void setLastName(String var)
    {
        this.lastName=var;
    }
    public void setEmail(String var)
    {
        this.email=var;
    }
    public void setAddress(String var)
    {
        this.address=var;
    }
}

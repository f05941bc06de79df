/*
 * Carries everything needed to describe one outgoing HTTP call: URL, method, header and query
 * maps, and a raw body. The constructor sets all five parts, and afterwards only the URL can be
 * replaced, through setApiUrl. toString gives a multi-line dump for logging.
 */
package api.model;

import java.util.HashMap;

public class ApiRequestInfo
{
    private String apiUrl;
    private String requestMethod;
    private HashMap<String,String> headerParams;
    private HashMap<String,String> requestParams;
    private byte[] body;
    /**
     * Stores the caller's maps and array by reference, so later changes the caller makes to them
     * show up in this object. Any argument may be null.
     */
    public ApiRequestInfo(String apiUrl,String requestMethod,HashMap<String,String> headerParams,HashMap<String,String> requestParams,byte[] body)
    {
        this.apiUrl=apiUrl;
        this.requestMethod=requestMethod;
        this.headerParams=headerParams;
        this.requestParams=requestParams;
        this.body=body;
    }

    public HashMap<String, String> getHeaderParams()
    {
        return headerParams;
    }

    public HashMap<String, String> getRequestParams()
    {
        return requestParams;
    }

    public String getRequestMethod()
    {
        return requestMethod;
    }

    public String getApiUrl()
    {
        return apiUrl;
    }

    public byte[] getBody()
    {
        return body;
    }

    /**
     * The only setter, so the URL can be rewritten while method, headers, params and body stay as
     * built.
     */
    public void setApiUrl(String apiUrl)
    {
        this.apiUrl = apiUrl;
    }

    @Override
    public String toString()
    {
        // Leaves out the body bytes. Only apiURL has a separator after its label, so the other
        // values print straight after their labels.
        StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append("\n~~~~~~~~~~~~APIRequestInfo~~~~~~~~~~~~~~~~");
        stringBuffer.append("\napiURL::"+apiUrl);
        stringBuffer.append("\nrequestMethod"+requestMethod);
        stringBuffer.append("\nheaderParams"+headerParams);
        stringBuffer.append("\nrequestParams"+requestParams);
        stringBuffer.append("\n~~~~~~~~~~~~~~~~~~~~~~~~~~");
        return stringBuffer.toString();
    }
}

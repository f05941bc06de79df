/*
 * A mutable result of one API call: status code, success flag, raw response bytes and a message.
 * Callers fill it through the setters. toString prints every field except the bytes.
 */
package api.model;

public class ApiResponse
{
    private int statusCode;
    /**
     * Starts false, so a response reads as failed until setSuccess(true) is called. statusCode
     * likewise starts at 0.
     */
    private boolean success=false;
    private byte[] bytes;

    private String message;
    public byte[] getBytes()
    {
        return bytes;
    }

    public String getMessage()
    {
        return message;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    @Override
    public String toString()
    {
        // Leaves out the byte payload, so the log output stays short whatever the response size.
        StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append("\n~~~~~~~~~~~API RESPONSE~~~~~~~~~~~~");
        stringBuffer.append("\nStatusCode"+statusCode);
        stringBuffer.append("\nSuccess"+success);
        stringBuffer.append("\nMessage"+message);
        stringBuffer.append("\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        return stringBuffer.toString();
    }
}

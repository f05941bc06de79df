/*
 * An error listener that can also receive a whole ApiResponse object.
 */
package app.callback;

import api.model.ApiResponse;

public interface ApiResponseListener extends ErrorListener{

    public void setErrorListener(ApiResponse response);
}

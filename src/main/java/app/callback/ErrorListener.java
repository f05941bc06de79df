/*
 * Receives a request code along with raw response bytes or an error message.
 */
package app.callback;

public interface ErrorListener {

    public void onResponse(int requestCode,byte[] data);


    public void onError(int requestCode,String data);
}

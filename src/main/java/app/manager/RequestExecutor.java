/*
 * Sends one HTTP request described by an ApiRequestInfo and wraps the outcome in an ApiResponse.
 * execute builds the URL by appending the request parameters through appendQuery and sets default
 * and caller headers through applyHeaders. It writes a non-empty body, then reads the response
 * body for selected success or client-error statuses and passes it to buildResponse. A 302 stores
 * the Location header; after the connection is closed, execute rewrites the URL in the passed info
 * and calls itself again. Any exception yields a failed response with no body.
 */
package app.manager;

import android.net.Uri;

import api.model.ApiRequestInfo;
import api.model.ApiResponse;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class RequestExecutor
{
   /**
    * Body bytes are set only when non-null, so the failure responses built in execute's catch
    * blocks carry no bytes at all.
    */
   private ApiResponse buildResponse(final int code, final byte[] bytes, final boolean success)
   {
       final ApiResponse apiResponse = new ApiResponse();
       apiResponse.setStatusCode(code);
       apiResponse.setSuccess(success);

       if (bytes != null)
       {
           apiResponse.setBytes(bytes);
       }
       return apiResponse;
   }

    /**
     * A null or empty map leaves the connection untouched; setRequestProperty replaces any earlier
     * value for the same key, so a caller's User-Agent overrides the default added in execute.
     */
    private static void applyHeaders(final HttpURLConnection connection, final HashMap<String, String> headerParams)
    {
        if (headerParams != null && headerParams.size() > 0)
        {
            for (Map.Entry<String, String> header : headerParams.entrySet())
            {
                // Content-Type and Accept are always set to application/json, whatever value the
                // caller passed. Every other header is sent as given.
                if (header.getKey().equals("Content-Type") || header.getKey().equals("Accept"))
                {
                    connection.setRequestProperty(header.getKey().equals("Content-Type") ? "Content-Type" : "Accept", "application/json");
                } else
                {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
    }

    /**
     * Returns null when requestParams is null, and params must then be non-null. Each entry is
     * written as its own one-field JSON object and entries are joined by "&". For "/p" with one
     * entry, that gives "/p?" followed by that object's URL-encoded text.
     */
    private static String appendQuery(final String requestParams, HashMap<String, String> params)
    {
        String urlWithQuery = null;

        if (requestParams != null)
        {
            urlWithQuery = requestParams;

            // An empty map returns the URL unchanged, with no separator added.
            if (params.size() != 0) {


                // A URL that already has a query keeps it and gets the new entries after "&":
                // "/p?x=1" becomes "/p?x=1&" before the first entry is added.
                if (urlWithQuery.contains("?")) {
                    urlWithQuery += "&";
                } else {
                    urlWithQuery += "?";
                }

            for (Map.Entry<String, String> param : params.entrySet()) {
                JSONObject paramJson = new JSONObject();

                // If put fails, the object stays empty and its encoded "{}" is still appended.
                try {
                    paramJson.put(param.getKey(), param.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // URLEncoder uses form encoding, so {"a":"b c"} is appended as
                // %7B%22a%22%3A%22b+c%22%7D, with the space turned into "+".
                urlWithQuery += URLEncoder.encode(paramJson.toString()) + "&";
            }

            // Each entry leaves a trailing "&", so the last one is cut here.
            if (urlWithQuery.endsWith("&")) {
                urlWithQuery = urlWithQuery.substring(0, urlWithQuery.length() - 1);
            }
        }
        }

        return urlWithQuery;
    }

    public ApiResponse execute(final ApiRequestInfo info)
    {
        // Stays 0 when the request fails before a status line is read; the catch blocks pass
        // whatever value it holds at that point.
        int statusCode = 0;
        InputStream inputStream = null;
        URLConnection connection = null;
        String location = null;
        ApiResponse apiResponse = null;
        String urlWithQueryString = info.getApiUrl();

        if (info.getRequestParams() != null)
        {
            urlWithQueryString = appendQuery(urlWithQueryString, info.getRequestParams());
        }

        // Only spaces are escaped here; other characters in the API URL pass through as given.
        urlWithQueryString = urlWithQueryString.replace(" ", "%20");
        final int size = 1024;
        final byte[] buf = new byte[size];
        // Both read loops below fill this stream in 1024-byte chunks through buf; the initial
        // capacity is 400 KiB, and the stream grows past that for larger bodies.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(400 * size);

        System.out.println("apiUrl" + urlWithQueryString);

        try
        {
            final URL url = new URL(urlWithQueryString);
            connection = url.openConnection();

            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            // Default headers are added before the caller's headers, so a caller value for the
            // same key replaces them.
            httpConnection.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
            httpConnection.addRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
            httpConnection.addRequestProperty("Pragma", "no-cache");

            applyHeaders(httpConnection, info.getHeaderParams());

            // An unknown method name makes setRequestMethod throw ProtocolException, an
            // IOException, which is caught below and turned into a failed response.
            httpConnection.setRequestMethod(info.getRequestMethod().trim());
            // The connect timeout is 100000 ms, that is 100 seconds; no read timeout is set here.
            httpConnection.setConnectTimeout(100000);
            httpConnection.setDoInput(true);

            // Output is enabled for every method except GET so that a body can be written; with a
            // GET and a non-empty body, getOutputStream throws and the request ends in the failure
            // path.
            if (httpConnection.getRequestMethod().trim().equals("GET"))
            {
                httpConnection.setDoOutput(false);
            } else
            {
                httpConnection.setDoOutput(true);
            }

            httpConnection.setUseCaches(false);
            httpConnection.setAllowUserInteraction(false);

            applyHeaders(httpConnection, info.getHeaderParams());

            connection.connect();

            byte[] body = info.getBody();

            // Nothing is written for a null or empty body.
            if (body != null && body.length > 0)
            {
                final BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
                bos.write(body, 0, body.length);
                bos.flush();
            }

            // getResponseCode sends the request if needed and blocks until the status line
            // arrives.
            statusCode = httpConnection.getResponseCode();

            // Only 200, 201 and 204 count as success: the body is read from the normal input
            // stream, and the response is marked successful and given the server's reason phrase.
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED || statusCode == HttpURLConnection.HTTP_NO_CONTENT)
            {
                inputStream = new BufferedInputStream(httpConnection.getInputStream());
                int count = 0;

                while ((count = inputStream.read(buf)) != -1)
                {
                    bytes.write(buf, 0, count);
                }

                inputStream.close();
                final byte[] resBytes = bytes.toByteArray();
                bytes.close();

                apiResponse = buildResponse(statusCode, resBytes, true);

                String message = httpConnection.getResponseMessage();

                apiResponse.setMessage(message);
            } else if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP)
            {
               // For 302 only the target is kept; apiResponse stays null here, and the request is
               // repeated after the finally block closes this connection.
               location = connection.getHeaderField("Location");
            }
            else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND || 
                     statusCode == HttpURLConnection.HTTP_UNSUPPORTED_TYPE || 
                     statusCode == HttpURLConnection.HTTP_BAD_REQUEST || 
                     statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || 
                     statusCode == HttpURLConnection.HTTP_CONFLICT || 
                     statusCode == HttpURLConnection.HTTP_GONE || 
                     statusCode == HttpURLConnection.HTTP_LENGTH_REQUIRED || 
                     statusCode == HttpURLConnection.HTTP_PRECON_FAILED ||  
                     statusCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) 
             {
                // The listed 4xx statuses return their error body as a failed response; any other
                // status, such as 403 or 500, builds nothing here and ends up as the status-0
                // response at the end.
                inputStream = new BufferedInputStream(httpConnection.getErrorStream());
                int count;

                while ((count = inputStream.read(buf)) != -1)
                {
                    bytes.write(buf, 0, count);
                }

                inputStream.close();
                final byte[] resBytes = bytes.toByteArray();
                bytes.close();

                apiResponse = buildResponse(statusCode, resBytes, false);

                String message = httpConnection.getResponseMessage();

                apiResponse.setMessage(message);
            }
            int i = 0;
            
            // Walk the response headers until none is left
            while (true)
            {
                String headerKey = connection.getHeaderFieldKey(i);
                String headerValue = connection.getHeaderField(i);
                if (headerKey == null && headerValue == null)
                {
                    break;
                }
                i++;
            }

        } catch (MalformedURLException ex)
        {
            // Every catch builds the same bodiless failure; statusCode shows whether the failure
            // came before the status was read (0) or after it.
            apiResponse = buildResponse(statusCode, null, false);
        } catch (final ConnectException ex)
        {
            apiResponse = buildResponse(statusCode, null, false);
        } catch (final UnknownHostException ex)
        {
            apiResponse = buildResponse(statusCode, null, false);
        } catch (final IOException ex)
        {
            apiResponse = buildResponse(statusCode, null, false);
        } catch (final IllegalStateException ex)
        {
            apiResponse = buildResponse(statusCode, null, false);
        } catch (final Exception ex)
        {
            apiResponse = buildResponse(statusCode, null, false);
        } finally
        {
            // Runs on success and failure alike, before any redirect is followed, so each
            // recursive call opens its own connection.
            if (connection instanceof HttpURLConnection)
            {
                ((HttpURLConnection) connection).disconnect();
            }
        }

        // Follow a temporary redirect to the Location header
        if (location != null)
        {
            // The passed info is changed in place, so after a redirect it holds the new URL; its
            // params are appended again on the next call, and every further 302 recurses once
            // more.
            info.setApiUrl(Uri.parse(location).toString());
            return execute(info);
        }

        // Reached for statuses outside the handled sets and for a 302 without Location; the result
        // then has status 0, no body and success false.
        if (apiResponse == null)
            apiResponse = buildResponse(0, null, false);
        
        return apiResponse;
    }
}

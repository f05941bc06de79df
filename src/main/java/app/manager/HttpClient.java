/*
 * Performs a blocking GET on the given URL and returns the response body as one string, or null
 * when the URL is malformed or an I/O error occurs. The finally block disconnects the connection
 * whenever one was opened.
 */
package app.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpClient
{
    public String get(String urlName, int timeout)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(urlName).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // The same millisecond value bounds both connecting and each read; for
            // HttpURLConnection, 0 means wait without limit.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.connect();
            connection.getResponseCode();
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine drops line terminators, so lines are joined with nothing between them: a
            // body of "a\nb" comes back as "ab".
            while ((line = rd.readLine()) != null)
            {
                sb.append(line);
            }
            rd.close();
            return sb.toString();
        } catch (ConcurrentModificationException ex)
        {
            ex.printStackTrace();
        } catch (MalformedURLException ex)
        {
           ex.printStackTrace();
           Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.disconnect();
                } catch (Exception ex)
                {
                    Logger.getLogger(HttpClient.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // Reached only after one of the caught exceptions, so callers get null for malformed URLs,
        // timeouts, and statuses of 400 and above that make getInputStream throw.
        return null;
    }
}

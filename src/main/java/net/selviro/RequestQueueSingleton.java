/*
 * Keeps one shared Volley RequestQueue for the app. getInstance builds the single instance on
 * first use. The queue is created lazily from the application context and reused for each request
 * added through addToRequestQueue.
 */
package net.selviro;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestQueueSingleton
{
    private static RequestQueueSingleton instance;
    private RequestQueue requestQueue;
    /**
     * Static, and set from the context passed on the first getInstance call. Later calls never
     * replace it.
     */
    private static Context appContext;

    private RequestQueueSingleton(Context context)
    {
        appContext=context;
        requestQueue = getRequestQueue();
        new ImageLoader(requestQueue, new BitmapLruCache(appContext));
    }

    /**
     * Synchronized so two threads calling at once still create only one instance. Once the
     * instance exists, the context argument is ignored.
     */
    public static synchronized RequestQueueSingleton getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RequestQueueSingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req)
    {
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue()
    {
        // The queue is created the first time it is asked for, and every later call returns that
        // same queue.
        if (requestQueue == null)
        {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}

package net.selviro;

import android.content.Context;

import c.a.a.l;
import c.a.a.m;
import c.a.a.u.h;

public class RequestQueueSingleton
{
    /**
     * Created lazily by the first getInstance call; later calls ignore their context argument.
     */
    private static RequestQueueSingleton instance;
    private m requestQueue;
    private static Context appContext;

    private RequestQueueSingleton(Context context)
    {
        appContext=context;
        requestQueue = getRequestQueue();
        new h(requestQueue, new h.a_2()
        {
            {
                new BitmapLruCache(appContext);
            }
        });
    }

    /**
     * Synchronized so that two threads calling first at the same time cannot build two instances.
     */
    public static synchronized RequestQueueSingleton getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RequestQueueSingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(l<T> req)
    {
        getRequestQueue().a(req);
    }

    public m getRequestQueue()
    {
        if (requestQueue == null)
        {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = c.a.a.u.m.a(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}

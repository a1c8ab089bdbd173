/*
 * Lazily creates one shared Handler bound to the main looper, used for posting work onto the UI
 * thread.
 */
package com.telvolio.webapp.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    private static Handler mainHandler;

    private static Object lock = new Object();

    public static Handler getMainHandler()
    {
        if(null==mainHandler)
        {
            synchronized (lock) {
                // Checking again inside the lock keeps two racing threads from each creating a
                // Handler.
                if(null==mainHandler)
                {
                    mainHandler=new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
}

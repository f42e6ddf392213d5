package com.weldaza.fma.util;

import android.content.Context;

/**
 * Application-wide holder of the application context, built once when the application starts.
 */
public class StorageManager {

    private static StorageManager instance;

    private final Context context;

    private StorageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StorageManager buildInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager(context);
        }
        return instance;
    }

    /**
     * Null until buildInstance has been called.
     */
    public static synchronized StorageManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}

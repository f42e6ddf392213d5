package com.weldaza.fma.views.fragments.adapters.listeners;

import android.widget.ArrayAdapter;

import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;

/**
 * interface to implement on all the adapter providers used within a list
 *
 */
public interface AsyncListProviderListener {
    /**
     * Receives the provider that failed and the text returned by its getErrorMessageFromException.
     */
    void onAsyncCallError(final AsyncListAdapterProvider<?, ?> provider, String message);

    /**
     * Receives the adapter just built by createListAdapter, delivered through the provider's
     * handler.
     */
    void onAsyncCallSuccess(final AsyncListAdapterProvider<?, ?> provider, ArrayAdapter<?> adapter);
}

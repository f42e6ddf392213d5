package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base abstract class for all the providers to be used by the list fragments for getting the
 * fragment adapter and cowork with the fragment for retrieving the list of elements from the
 * mind body server
 *
 * @param <K> parameter type of the request
 * @param <T> response type the list adapter is created from
 */
public abstract class AsyncListAdapterProvider<K, T extends BaseMindBodyResponse>
        implements AsyncServerRequestTask.ServerRequestTaskListener<T> {
    /**
     * Bundle key under which getList is saved and restored.
     */
    private static final String SERIALIZABLE_LIST = "AsyncListAdapterProvider.list";
    private Context context;
    private AsyncSoapServerRequestTask<K, T> request;
    private AsyncListProviderListener listener;
    private ArrayAdapter<?> adapter;
    protected Date startDate;
    protected K params;
    private String TAG = getClass().getSimpleName();
    /**
     * Created on the thread that builds the provider. That thread needs a Looper, and adapter
     * creation and the success callback run on it.
     */
    protected Handler mHandler = new Handler();

    /**
     * constructor for instantiate the provider with a context
     *
     * @param ctx context to use
     */
    public AsyncListAdapterProvider(Context ctx) {
        context = ctx;
    }

    /**
     * method to call for starting the retrieval of the async list creation. This Provider will not
     * use the params within the request. so the subclass will have to initialize params first and
     * then call this method
     */
    public void startRequest() {
        // Any earlier request is cancelled before it is replaced, so only the newest one keeps
        // this provider as its listener.
        if (request != null) {
            request.cancel();
        }
        // Subclasses may start extra requests here, so params and the date must be set before this
        // call.
        request = createRequest();
        request.execute(this);
    }

    /**
     * method for canceling the request and not listen to any other response
     */
    public void cancelRequest() {
        if (request != null) {
            // Cleared so a second cancel, or a later startRequest, has nothing old to cancel.
            request.cancel();
            request = null;
        }
    }

    /**
     * Provider does not go to back stack if there are element stacked. call this method when back
     * key press from the container of the list gets hands over it to the list to see it if is
     * stacked
     *
     * @return true if a stacked adapter was removed
     */
    public final boolean backKeyPressed() {
        // The key is consumed only when stacked. Returning false lets the container handle back
        // itself.
        boolean retValue = isStacked();
        if (retValue) {
            removeAdapterBackFromStack();
        }
        return retValue;
    }

    /**
     * method to override for removing the list from a previous stack
     */
    protected void removeAdapterBackFromStack() {
        // do nothing by default
    }

    /**
     * Method for check in the subclass if the provider is displaying an stacked adapter
     *
     * @return false by default
     */
    public boolean isStacked() {
        return false;
    }

    /**
     * called on a background thread before the adapter is created, so subclasses can wait for
     * their other requests to finish
     */
    protected void waitForOtherThreads() {
        // nothing to do by default
    }

    /**
     * method for getting the main listener when good and errors happened
     *
     * @return AsyncListProviderListener where the fragments are listening for creating the adapter
     */
    public AsyncListProviderListener getAsyncListAdapterListener() {
        return listener;
    }

    /**
     * method for setting the fragment listener so the fragment can get notify about the adapter
     * creation
     * @param listener async adapter listener
     */
    public void setAsyncListAdapterListener(AsyncListProviderListener listener) {
        this.listener = listener;
    }

    /**
     * method for writing the list returned by getList() into the bundle
     *
     * @param outState Bundle to save the list object to
     */
    public void onSaveInstance(Bundle outState) {
        // getList may still be null if no response has arrived yet.
        outState.putSerializable(SERIALIZABLE_LIST, getList());
    }

    /**
     * restores the list from the parent fragment bundle and hands it to setList()
     *
     * @param savedInstance bundle with the object to get for getting the list of the adapter
     */
    public void onRestoreInstance(Bundle savedInstance) {
        // Only the list is restored. No adapter is built here, and getAdapter stays as it was.
        setList((ArrayList) savedInstance.getSerializable(SERIALIZABLE_LIST));
    }

    /**
     * Async method when mindbody returns the data parsed and ready for populating a list. return
     * the adapter for set it in a list view
     */
    public void onServerRequestTaskComplete(
            final T response, String taskTag) {
        if (LogConstants.DEBUG) {
            Log.d(TAG,
                    response.getClass().getSimpleName() + " response=" + response);
        }
        // With no listener set, the response is dropped and no adapter is built.
        if (listener != null) {
            // A separate thread, so waitForOtherThreads can block without holding the handler's
            // thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait off the handler thread, then create the adapter on it
                    waitForOtherThreads();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stored before the callback, so getAdapter already returns it inside
                            // the listener and for later filtering.
                            adapter = createListAdapter(response);
                            listener.onAsyncCallSuccess(AsyncListAdapterProvider.this,
                                    adapter);
                        }
                    });
                }
            });
            t.start();
        }
    }

    /**
     * method for handling exception while trying to get data from MindBody servers. Will pass the
     * error to the list fragment container for control the view states
     */
    public void onServerRequestTaskError(Exception exception, String taskTag) {
        if (LogConstants.DEBUG) {
            Log.d(TAG, "GetClasses error=" + exception);
        }
        // Errors go straight to the listener without waiting for other requests and without going
        // through mHandler.
        if (listener != null) {
            listener.onAsyncCallError(this,
                    getErrorMessageFromException(exception));
        }
    }

    /**
     * builds the error message passed to the listener
     *
     * @param exception exception that generates the error from Mind Body
     * @return String to be shown as error message
     */
    protected abstract String getErrorMessageFromException(Exception exception);

    /**
     * method called async task after reading all the information from MindBody server.
     * call the different creation of your list adapter
     *
     * @param response Mind Body response
     * @return adapter of your desired list adapter
     */
    protected abstract ArrayAdapter<?> createListAdapter(T response);

    /**
     * create the request for retrieving the information from MindBody server
     *
     * @return Async task params for retrieve the BaseMindBodyResponse
     */
    protected abstract AsyncSoapServerRequestTask<K, T> createRequest();

    /**
     * method to be called from the list view when onListItemClick is called. get the fragment
     * responsable of interacting with the adapter selection.
     *
     * @param l        list view that has created using this adapter provider
     * @param position position of the element that has been clicked
     * @return fragment to show for the selection, or null if there is none
     */
    public abstract Fragment getFragmentFromListPosition(ListView l, int position);

    /**
     * method for getting the context for example for getting str resources
     *
     * @return context to use
     */
    protected Context getContext() {
        return context;
    }

    /**
     * method for setting the start date to search even first
     *
     * @param date date to start the research
     */
    public void setDateParam(Date date) {
        this.startDate = date;
    }

    /**
     * @return ArrayAdapter<?> retrieving the unknown adapter to access to the filter
     */
    protected ArrayAdapter<?> getAdapter() {
        return adapter;
    }

    /**
     * Must be an ArrayList of Serializable items, since it is put into the Bundle as is.
     */
    protected abstract ArrayList<? extends Serializable> getList();

    protected abstract void setList(ArrayList<? extends Serializable> list);
}

package com.weldaza.fma.util;

/**
 * Told about the progress of an {@link HttpImageAsync} download. The calls may arrive on a
 * background thread.
 */
public interface ImageHttpAsyncObserverListener {

    void modelInProgress(int value);

    void modelFinished(HttpImageAsync model);

    void modelFinishedWithError(HttpImageAsync model, int msgId);
}

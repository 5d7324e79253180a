/*
 * AsyncTask's own cancel matches this signature, so RemoteInfoTask needs no code for it.
 */
package com.veldaro.doros;

/**
 * A background task the activity can cancel, whichever kind of track info it fetches.
 */
interface CancelableTask {
    boolean cancel(boolean mayInterruptIfRunning);
}

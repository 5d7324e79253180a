/*
 * RemoteInfoTask calls it on the main thread with the result.
 */
package com.veldaro.doros;

/**
 * Receives the tags read from a track.
 */
interface MetadataListener {
    void onMetadataLoaded(Metadata metadata);
}

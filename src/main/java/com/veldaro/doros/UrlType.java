/*
 * isLiveStream is true only for LIVE_STREAM; ASSET and REMOTE_FILE give false.
 */
package com.veldaro.doros;

/**
 * Where a track's audio comes from, as named in the track types array.
 */
public enum UrlType {
    ASSET, REMOTE_FILE, LIVE_STREAM;

    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }
}

/*
 * Immutable snapshot of a stream's reported status: the song title, listener counts (current,
 * unique, peak, maximum), a stream status code and the bitrate, read through getters.
 */
package com.veldaro.doros;

/**
 * A live stream's status as its server reports it.
 */
final class PlaybackCallback {
    /**
     * Empty title and all zeros. Because empty() returns this one object, a status built anew with
     * the same values is not identical to it.
     */
    private static final PlaybackCallback EMPTY = new PlaybackCallback("", 0, 0, 0, 0, 0, 0);

    /**
     * Values are stored as given, with no range checks.
     */
    PlaybackCallback(String songTitle, int streamStatus, int currentListeners, int uniqueListeners,
            int peakListeners, int maxListeners, int bitrate) {
        this.songTitle = songTitle;
        this.streamStatus = streamStatus;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
    }

    /**
     * The one shared instance that stands for "no status"; callers compare it by identity.
     */
    static PlaybackCallback empty() {
        return EMPTY;
    }

    String getSongTitle() {
        return songTitle;
    }

    /**
     * Kept as the raw number; this class gives it no meaning.
     */
    int getStreamStatus() {
        return streamStatus;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    private final String songTitle;
    private final int streamStatus;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;
}

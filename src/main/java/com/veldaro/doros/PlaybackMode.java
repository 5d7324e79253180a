/*
 * Read by Playlist.trackAt; SHUFFLE plays through the random order array.
 */
package com.veldaro.doros;

/**
 * Order in which a playlist's tracks are played.
 */
public enum PlaybackMode {
    SEQUENTIAL, SHUFFLE
}

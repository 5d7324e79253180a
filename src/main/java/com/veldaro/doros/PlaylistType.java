package com.veldaro.doros;

/**
 * How a playlist came to be.
 */
public enum PlaylistType {
    AUTOMATIC
}

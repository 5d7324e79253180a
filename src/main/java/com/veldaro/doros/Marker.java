package com.veldaro.doros;

/**
 * Token object whose only instance lives in {@link MarkerHolder#token}.
 */
public final class Marker {
    private Marker() {}

    /**
     * The byte is unused. It only lets package code reach the private constructor.
     */
    Marker(byte ignored) {
        this();
    }
}

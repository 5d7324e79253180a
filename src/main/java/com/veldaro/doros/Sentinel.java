package com.veldaro.doros;

/**
 * Token object whose only instance lives in {@link SentinelHolder}.
 */
public final class Sentinel {
    private Sentinel() {}

    /**
     * The byte is unused. It only lets package code reach the private constructor.
     */
    Sentinel(byte ignored) {
        this();
    }
}

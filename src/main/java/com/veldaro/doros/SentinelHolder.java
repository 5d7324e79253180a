package com.veldaro.doros;

/**
 * Holds the single {@link Sentinel} instance.
 */
final class SentinelHolder {

    /**
     * Created once when this class is initialized and shared by every reader.
     */
    public static final Sentinel token = new Sentinel((byte) 0);
}

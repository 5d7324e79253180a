package com.veldaro.doros;

/**
 * Holds the single {@link Marker} instance.
 */
final class MarkerHolder {

    /**
     * Created once when this class is initialized and shared by every reader.
     */
    public static final Marker token = new Marker((byte) 0);
}

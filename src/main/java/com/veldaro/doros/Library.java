package com.veldaro.doros;

/**
 * Owner of {@link TrackInfo} records.
 */
final class Library {
}

/*
 * A single constant, STREAM, with no fields or methods.
 */
package com.veldaro.doros;

/**
 * Where the audio is taken from.
 */
public enum SourceType {
    STREAM
}

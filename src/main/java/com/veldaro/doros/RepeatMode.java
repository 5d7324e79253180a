/*
 * Three constants, OFF, ONE_TRACK and ALL_TRACKS, with no fields or behaviour of their own.
 */
package com.veldaro.doros;

/**
 * What plays after a track has ended.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}

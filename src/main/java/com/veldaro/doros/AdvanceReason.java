/*
 * Two values tell the playlist whether a move was requested or automatic.
 */
package com.veldaro.doros;

/**
 * Why a playlist moves to another track: the user asked, or a track ended and the repeat mode
 * decides.
 */
public enum AdvanceReason {
    MANUAL, TRACK_END
}

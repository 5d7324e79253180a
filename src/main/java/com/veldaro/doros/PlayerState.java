/*
 * name() is also shown in playlist rows, so renaming a constant changes what users see.
 */
package com.veldaro.doros;

/**
 * States of the playback service, broadcast by their names.
 */
public enum PlayerState {
    Preparing, Playing, Paused, Stopped
}

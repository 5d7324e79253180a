/*
 * One value per outcome of loading, expanding or saving.
 */
package com.veldaro.doros;

/**
 * Outcome of the playlist manager's last request.
 */
public enum ErrorKind {
    NONE, LOADED, NOT_LOADED, EXPANDED, SAVED, ERROR_EXPANDING, ERROR_SAVING
}

/*
 * Example: 125 gives "2:05"; 3725 gives "62:05", as minutes never roll into hours.
 */
package com.veldaro.doros;

/**
 * Formats whole seconds as "m:ss".
 */
final class TimeFormatter {
    static String format(int seconds) {
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }
}

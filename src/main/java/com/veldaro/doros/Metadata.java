/*
 * Immutable holder of six tag strings, any of which may be null; empty() hands out one shared
 * all-null instance instead of a new object.
 */
package com.veldaro.doros;

/**
 * The tags read from a track; any of them may be null.
 */
final class Metadata {
    /**
     * One instance can serve every empty() call because the fields never change.
     */
    private static final Metadata EMPTY = new Metadata(null, null, null, null, null, null);

    Metadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static Metadata empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;
}

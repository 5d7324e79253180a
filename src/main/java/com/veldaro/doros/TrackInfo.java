/*
 * Holds a track's text fields and an untyped track list for its owning library, starting with
 * empty strings and an empty list rather than nulls.
 */
package com.veldaro.doros;

import java.util.ArrayList;
import java.util.List;

/**
 * Track information belonging to a {@link Library}.
 */
final class TrackInfo {
    final Library owner;
    String title;
    String artist;
    String album;
    String path;
    List tracks;

    private TrackInfo(Library library) {
        this.owner = library;
        title = "";
        artist = "";
        album = "";
        path = "";
        tracks = new ArrayList();
    }

    TrackInfo(Library library, byte ignored) {
        this(library);
    }
}

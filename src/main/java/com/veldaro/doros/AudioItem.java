/*
 * Immutable description of one track: its uri, display texts, url type and optional tags. It
 * travels between components as a Parcelable, writing its seven fields in a fixed order that
 * CREATOR reads back in the same order, with the type as its enum name. areSame compares tracks by
 * uri and type alone, and the audio service uses it to decide whether a request means the paused
 * track.
 */
package com.veldaro.doros;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where its audio is and what it is called.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes; changing one order without the other mixes
            // up the fields.
            return new AudioItem(in.readString(), in.readString(), in.readString(), UrlType.valueOf(in.readString()),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    AudioItem(String uri, String title, String description, UrlType urlType, String artist, String album,
            String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.urlType = urlType;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /**
     * Two items are the same track when both are null, or when they share uri and type.
     */
    static boolean areSame(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Titles, descriptions and tags are ignored, so a retitled copy still matches. Example:
        // the same uri as ASSET and as REMOTE_FILE are two different tracks.
        return a.urlType == b.urlType && (a.uri == null ? b.uri == null : a.uri.equals(b.uri));
    }

    /**
     * Where an asset track lives: its uri inside the playlist's folder, when there is one.
     */
    String getAssetPath(String folder) {
        // Example: folder "music" and uri "a.mp3" give "music/a.mp3"; a null or empty folder
        // returns the uri as it is.
        return folder != null && folder.length() > 0 ? folder + "/" + uri : uri;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public UrlType getUrlType() {
        return urlType;
    }

    public boolean isAsset() {
        return urlType == UrlType.ASSET;
    }

    public boolean isDownloadable() {
        return urlType == UrlType.REMOTE_FILE;
    }

    /**
     * Assets live inside the app, so only remote files and streams have an address to share.
     */
    public boolean hasShareableUri() {
        // A null or empty uri also gives false.
        return !isAsset() && uri != null && uri.length() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        // A null type throws here, so every item that is parcelled needs one.
        dest.writeString(urlType.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    private final String uri;
    private final String title;
    private final String description;
    private final UrlType urlType;
    private final String artist;
    private final String album;
    private final String year;
}

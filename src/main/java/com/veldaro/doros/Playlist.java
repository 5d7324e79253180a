/*
 * Holds an ordered track list and one activity's playback state. Indices always refer to positions
 * in the items list. In SHUFFLE mode, a separate order array maps play positions to indices;
 * trackAt builds it lazily and add drops it. next and previous step through play positions and
 * translate back to indices. currentIndex starts at -1, meaning no track, and the repeat mode
 * decides what happens when a track ends.
 */
package com.veldaro.doros;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * The tracks of one activity's list, with the current track, the player state and the playback
 * and repeat modes.
 */
public final class Playlist {
    /**
     * Switch for reloading a list the service already holds; nothing sets it.
     */
    private static boolean forceReload;

    Playlist(String folder, String activityClassName, PlaylistType type) {
        this.folder = folder;
        this.activityClassName = activityClassName;
        this.type = type;
    }

    /**
     * True when the activity's track arrays hold a playlist to expand.
     */
    static boolean isExpandable(Context context) {
        return context.getResources().getStringArray(R.array.Audio147684_track_files).length > 0;
    }

    static boolean isForceReload() {
        return forceReload;
    }

    void add(AudioItem item) {
        items.add(item);
        // Drops the shuffle order, which no longer covers every index; the next shuffled lookup
        // builds a new one.
        order = null;
    }

    /**
     * The same playlist, owned by the same activity and read from the same folder, whatever its
     * order or state.
     */
    boolean matches(Playlist other) {
        return other != null && Objects.equals(activityClassName, other.activityClassName)
                && Objects.equals(folder, other.folder);
    }

    /**
     * The same tracks in the same order.
     */
    boolean hasSameContent(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!AudioItem.areSame(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The very same list object.
     */
    boolean isSame(Playlist other) {
        return this == other;
    }

    /**
     * Moves to the next track in play order. A manual move wraps at the end; at a track's end the
     * repeat mode decides, and false means playback stops after the last track.
     */
    boolean next(AdvanceReason reason) {
        if (size() == 0) {
            return false;
        }
        // Repeating one track keeps currentIndex as it is; with no current track, control falls
        // through to a normal advance.
        if (reason == AdvanceReason.TRACK_END && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // With no current track, positionOf gives -1, so playback starts at position 0.
        int position = positionOf(currentIndex) + 1;
        // With three tracks at position 2, TRACK_END with repeat OFF returns false and leaves the
        // index unchanged; any other reason or repeat mode wraps to position 0.
        if (position >= size()) {
            if (reason == AdvanceReason.TRACK_END && repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = 0;
        }
        currentIndex = trackAt(position);
        return true;
    }

    /**
     * Moves to the previous track in play order, wrapping at the start.
     */
    void previous() {
        if (size() == 0) {
            return;
        }
        int position = positionOf(currentIndex) - 1;
        // With no current track, -1 - 1 = -2 is below zero, so previous goes to the last track.
        currentIndex = trackAt(position < 0 ? size() - 1 : position);
    }

    /**
     * Makes a new random play order.
     */
    void shuffle() {
        // Inside-out shuffle: each i goes to a random slot j no greater than i, and the value it
        // displaces moves to i, giving a permutation of 0..size-1. For size 2 with j = 0 at i = 1,
        // order goes [0,0] then [1,0].
        order = new int[size()];
        for (int i = 0; i < order.length; i++) {
            int j = random.nextInt(i + 1);
            order[i] = order[j];
            order[j] = i;
        }
    }

    private int trackAt(int position) {
        // Outside SHUFFLE, a play position is the track index itself.
        if (playbackMode != PlaybackMode.SHUFFLE) {
            return position;
        }
        // Switching to SHUFFLE leaves order null until this point, so the first shuffled lookup
        // creates it.
        if (order == null) {
            shuffle();
        }
        return order[position];
    }

    /**
     * Linear search over play positions, so each next or previous call scans up to size() entries.
     */
    private int positionOf(int index) {
        if (!isValidIndex(index)) {
            return -1;
        }
        for (int position = 0; position < size(); position++) {
            if (trackAt(position) == index) {
                return position;
            }
        }
        return -1;
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < size(); i++) {
            if (AudioItem.areSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches on the uri alone with Objects.equals, so a null uri matches the first item whose uri
     * is null; returns -1 when nothing matches.
     */
    int indexOf(String uri) {
        for (int i = 0; i < size(); i++) {
            if (Objects.equals(items.get(i).getUri(), uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The key under which the cache keeps a track's download and progress: its uri.
     */
    String getTrack(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < size();
    }

    boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    int size() {
        return items.size();
    }

    String getFolder() {
        return folder;
    }

    String getActivityClassName() {
        return activityClassName;
    }

    PlaylistType getType() {
        return type;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    PlaybackMode getPlaybackMode() {
        return playbackMode;
    }

    void setPlaybackMode(PlaybackMode playbackMode) {
        this.playbackMode = playbackMode;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private final String folder;
    private final String activityClassName;
    private final PlaylistType type;
    private final Random random = new Random();
    /**
     * Maps play position to track index, and matches the list only while its length equals size();
     * null until a shuffled lookup or a shuffle() call.
     */
    private int[] order;
    /**
     * -1 means no current track; setCurrentIndex does no range check, so reads go through
     * isValidIndex.
     */
    private int currentIndex = -1;
    private PlayerState playerState = PlayerState.Stopped;
    private PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
}

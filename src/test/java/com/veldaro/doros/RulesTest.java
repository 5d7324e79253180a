/*
 * Checks the player's core rules directly, without launching the activity. These cover Playlist's
 * next, previous and repeat logic, shuffle order, list and item matching, TimeFormatter's
 * minute:second output, BitmapSampler's sample size, and AudioCacheMap's entry rules with its
 * change listener. list() builds plain asset playlists whose URI doubles as the title, so indexes
 * and identity can be read straight from the letters.
 */
package com.veldaro.doros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules the player rests on: play order, list identity, times, image sampling and the cache map.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Builds an automatic playlist in folder "folder" owned by owner, with each item an ASSET
     * whose URI and title are the same string.
     */
    private static Playlist list(String owner, String... uris) {
        Playlist playlist = new Playlist("folder", owner, PlaylistType.AUTOMATIC);
        for (String uri : uris) {
            playlist.add(new AudioItem(uri, uri, "", UrlType.ASSET, null, null, null));
        }
        return playlist;
    }

    @Test
    public void manualMovesWrapAndTrackEndsFollowTheRepeatMode() {
        Playlist playlist = list("A", "a", "b", "c");
        // A fresh list has no current track, so a manual next goes to 0. Previous from 0 wraps to
        // 2, and next from 2 wraps back to 0.
        assertTrue(playlist.next(AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(playlist.next(AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());

        // At the last track, a track end with repeat off returns false. ONE_TRACK stays on 2, and
        // ALL_TRACKS wraps to 0.
        playlist.setCurrentIndex(2);
        assertFalse(playlist.next(AdvanceReason.TRACK_END));
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(playlist.next(AdvanceReason.TRACK_END));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(playlist.next(AdvanceReason.TRACK_END));
        assertEquals(0, playlist.getCurrentIndex());
        // A list with no items cannot advance, even manually.
        assertFalse(list("A").next(AdvanceReason.MANUAL));
    }

    @Test
    public void shuffleVisitsEveryTrackOnceInItsOwnOrder() {
        // Eight tracks allow 40,320 orders, so twenty reshuffles giving at least two distinct
        // orders is close to certain.
        Playlist playlist = list("A", "a", "b", "c", "d", "e", "f", "g", "h");
        playlist.setPlaybackMode(PlaybackMode.SHUFFLE);
        Set<List<Integer>> orders = new HashSet<>();
        for (int round = 0; round < 20; round++) {
            playlist.shuffle();
            // Resetting to -1 lets each round walk the shuffled order from its start; size()
            // manual nexts must visit every index exactly once.
            playlist.setCurrentIndex(-1);
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < playlist.size(); i++) {
                playlist.next(AdvanceReason.MANUAL);
                order.add(playlist.getCurrentIndex());
            }
            assertEquals(playlist.size(), new HashSet<>(order).size());
            // In shuffle mode, previous steps back along the shuffled order, to the second-to-last
            // visited index, not to the numeric predecessor.
            playlist.previous();
            assertEquals(order.get(order.size() - 2).intValue(), playlist.getCurrentIndex());
            orders.add(order);
        }
        assertTrue(orders.size() > 1);
    }

    @Test
    public void listsMatchByOwnerAndFolderAndItemsByUriAndType() {
        Playlist one = list("A", "a", "b");
        Playlist reordered = list("A", "b", "a");
        // matches compares only owner and folder, so reordered content still matches.
        // hasSameContent depends on order. isSame is false even for a separately built list with
        // the same owner and items in the same order.
        assertTrue(one.matches(reordered));
        assertFalse(one.matches(list("B", "a", "b")));
        assertFalse(one.hasSameContent(reordered));
        assertTrue(one.hasSameContent(list("A", "a", "b")));
        assertFalse(one.isSame(list("A", "a", "b")));
        // Items are found in another list by URI and type: "a" sits at 1 in the reordered list,
        // and an unknown URI gives -1.
        assertEquals(1, reordered.indexOf(one.getItem(0)));
        assertEquals(-1, one.indexOf("z"));
        // areSame treats two nulls as the same, and an item against null as different. The same
        // URI with a different UrlType also counts as different.
        assertTrue(AudioItem.areSame(null, null));
        assertFalse(AudioItem.areSame(one.getItem(0), null));
        assertFalse(AudioItem.areSame(one.getItem(0),
                new AudioItem("a", "a", "", UrlType.REMOTE_FILE, null, null, null)));
    }

    @Test
    public void timesAndSampleSizes() {
        // format takes seconds and leaves the minutes unbounded, so 3660 s reads 61:00.
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("1:05", TimeFormatter.format(65));
        assertEquals("61:00", TimeFormatter.format(3660));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // A 4000×3000 image requested at 1024×1024 is sampled by 2. With the width at 900, below
        // the request, the factor is 1.
        assertEquals(2, BitmapSampler.calculateInSampleSize(options, 1024, 1024));
        options.outWidth = 900;
        assertEquals(1, BitmapSampler.calculateInSampleSize(options, 1024, 1024));
    }

    @Test
    public void theCacheMapAddsEntriesOnlyForStatusAndPath() {
        AudioCacheMap map = new AudioCacheMap();
        List<String> changes = new ArrayList<>();
        map.setListener((key, status) -> changes.add(key + "=" + status));
        // Progress and the downloaded flag on an unknown key add no entry and fire no listener;
        // only setStatus and setFilePath create entries.
        map.setProgress("http://h/a.wav", 5);
        map.setDownloaded("http://h/a.wav", true);
        assertFalse(map.hasItem("http://h/a.wav"));
        map.setStatus("http://h/a.wav", CacheStatus.QUEUED);
        String path = map.createFilePath("http://h/music/a.wav?x=1");
        map.setFilePath("http://h/b.wav", path);
        assertEquals(map.getCacheFolder() + "/a.wav", path);
        assertEquals("a.wav", map.getFileName("http://h/b.wav"));
        // setFilePath creates b's entry with status NONE and no listener call, so the listener
        // only ever sees a's QUEUED. An unknown key gives an empty local path.
        assertEquals(CacheStatus.NONE, map.getStatus("http://h/b.wav"));
        assertEquals("", map.getLocalPath("http://h/unknown.wav"));
        assertEquals(List.of("http://h/a.wav=QUEUED"), changes);
    }
}

/*
 * Each test launches the app once through addRemote and appends a track that points at a local
 * HTTP server. It picks context menu entries by group and row as a caller would, then waits with
 * awaitStatus for the cache service to report a status. The server sends river_hum.wav's bytes for
 * any path: once for most paths, a hundred times slowly for paths starting with /slow. Paths
 * ending in .html are labelled text/html. Broadcast counts read the shared application's list, so
 * they include everything sent since the host was made.
 */
package com.veldaro.doros;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * The download entries of the context menu, as a caller makes them, with the cache service bound.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final AppHost host = new AppHost();
    private final byte[] song;
    private final HttpServer server;
    private Audio147684 activity;

    public CacheTest() throws Exception {
        // Read from the source tree so that a download can be compared byte for byte.
        song = Files.readAllBytes(new File("src/main/assets/Audio147684/playlist_612589_584610_147684/river_hum.wav")
                .toPath());
        // Port 0 lets the system pick a free loopback port, which addRemote reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html" : "audio/x-wav");
            // A length of 0 makes the reply chunked with no declared size, so the client reads
            // until the stream closes.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // A /slow path writes the song 100 times with a 50 ms pause after each, about five
                // seconds, long enough to cancel mid-download.
                for (int i = 0; i < (path.startsWith("/slow") ? 100 : 1); i++) {
                    out.write(song);
                    out.flush();
                    AppHost.sleep(path.startsWith("/slow") ? 50 : 0);
                }
            } catch (java.io.IOException gone) {
                // The client hung up.
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String addRemote(String name) throws Exception {
        // Launches on first use, so several tracks in one test share one activity.
        if (activity == null) {
            activity = host.launch();
        }
        // The first added track lands at row 3, after the three bundled rows, and the next at row
        // 4.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        AppHost.addTrack(activity, new AudioItem(url, name, "", UrlType.REMOTE_FILE, null, null, null));
        return url;
    }

    private long broadcasts(String action) {
        return host.broadcasts(i -> action.equals(i.getAction())).size();
    }

    /**
     * The item id is the row, and the group picks the action. As used here, 11 downloads and
     * plays, 12 downloads, 13 cancels, 18 resets progress and 19 deletes.
     */
    private void select(int group, int position) {
        activity.onContextItemSelected(AppHost.menuItem(group, position));
    }

    private void awaitStatus(String url, CacheStatus status) {
        // Waits through host.until, so the looper and queued service starts keep running; a status
        // that never comes fails after ten seconds.
        host.until(() -> activity.cacheService.getStatus(url) == status);
    }

    @Test
    public void downloadAndSaveThenAskAgain() throws Exception {
        String url = addRemote("song.wav");
        select(12, 3);
        awaitStatus(url, CacheStatus.DOWNLOADED);
        File file = new File(activity.cacheService.getLocalPath(url));
        assertEquals(new File(activity.cacheService.getCacheFolder(), "song.wav"), file);
        assertArrayEquals(song, Files.readAllBytes(file.toPath()));
        assertTrue(activity.cacheService.isDownloaded(url));
        // The rows are redrawn at the next state change; nothing in the app redraws them on a download.
        ((android.widget.BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
        host.settle();
        assertEquals("on disk", ((android.widget.TextView) activity.getListView().getChildAt(3)
                .findViewById(R.id.row_status)).getText());
        // Asking for a file already on disk sends exactly one ALREADY_IN_CACHE broadcast.
        select(12, 3);
        host.settle();
        assertEquals(1, broadcasts("com.veldaro.doros.AudioCache.broadcast.ALREADY_IN_CACHE"));
    }

    @Test
    public void downloadAndPlayPlaysTheLocalCopy() throws Exception {
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // Keeps the shadow of the most recently created MediaPlayer, which is the one playing the
        // track.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);
        String url = addRemote("song.wav");
        select(11, 3);
        awaitStatus(url, CacheStatus.DOWNLOADED);
        AudioService service = host.service(AudioService.class);
        host.until(service::isPlaying);
        assertEquals(url, service.getCurrentItem().getUri());
        assertEquals("song.wav", AppHost.text(activity, R.id.track_title));
        // The player's data source is the local cached path, not the http url.
        assertEquals(DataSource.toDataSource(activity.cacheService.getLocalPath(url)), created[0].getDataSource());
    }

    @Test
    public void cancelDeleteAndResetProgress() throws Exception {
        String slow = addRemote("slow.wav");
        select(12, 3);
        // Waiting for DOWNLOADING first makes the cancel reach a running transfer, which the slow
        // path keeps going for about five seconds.
        awaitStatus(slow, CacheStatus.DOWNLOADING);
        select(13, 3);
        awaitStatus(slow, CacheStatus.CANCELLED);
        // A cancelled download leaves no partial file at its local path.
        assertFalse(new File(activity.cacheService.getLocalPath(slow)).exists());

        String url = addRemote("song.wav");
        select(12, 4);
        awaitStatus(url, CacheStatus.DOWNLOADED);
        File file = new File(activity.cacheService.getLocalPath(url));
        select(19, 4);
        awaitStatus(url, CacheStatus.READY);
        assertFalse(file.exists());
        assertFalse(activity.cacheService.isDownloaded(url));
        assertEquals(1, broadcasts("com.veldaro.doros.AudioCache.broadcast.DELETED"));

        // setProgress sets the field directly, and group 18 on the same row puts it back to 0.
        activity.cacheService.setProgress(url, 7);
        assertEquals(7, activity.cacheService.getCacheItem(url).progress);
        select(18, 4);
        assertEquals(0, activity.cacheService.getCacheItem(url).progress);
    }

    @Test
    public void anHtmlReplyFailsAndNothingStartsOffline() throws Exception {
        // The server labels this path text/html, so the download ends in ERROR, and the
        // broadcast's FILE extra names that content type.
        String page = addRemote("page.html");
        select(12, 3);
        awaitStatus(page, CacheStatus.ERROR);
        Intent error = host.broadcasts(i -> "com.veldaro.doros.AudioCache.broadcast.ERROR".equals(i.getAction())).get(0);
        assertTrue(error.getStringExtra("com.veldaro.doros.extra.FILE").contains("text/html"));
        assertFalse(new File(activity.cacheService.getLocalPath(page)).exists());

        String url = addRemote("song.wav");
        // With no active network the app sees no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        select(12, 4);
        // Offline, picking download queues no service start and adds no entry for the url.
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertFalse(activity.cacheService.hasItem(url));
    }

    @Test
    public void theMapOutlivesTheService() throws Exception {
        String url = addRemote("song.wav");
        select(12, 3);
        awaitStatus(url, CacheStatus.DOWNLOADED);
        // Destroying the service through its controller leads to the SAVED broadcast, which is
        // awaited before checking that the file exists.
        host.services.get(AudioCacheService.class.getName()).destroy();
        host.until(() -> broadcasts("com.veldaro.doros.AudioCacheSaver.broadcast.SAVED") == 1);
        assertTrue(host.app.getFileStreamPath("Audio147684_cache.dat").exists());

        // A second host in the same application stands for a fresh start, with the saved file
        // still in place.
        AppHost next = new AppHost();
        Audio147684 restarted = next.launch();
        // Counted in the shared application's list, so 2 means the first launch's load plus the
        // restart's.
        next.until(() -> broadcasts("com.veldaro.doros.AudioCache.broadcast.LOADED") == 2);
        assertTrue(restarted.cacheService.isDownloaded(url));
        assertEquals(CacheStatus.DOWNLOADED, restarted.cacheService.getStatus(url));
    }
}

package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for a live stream's server, which cannot be had here. On a loopback port it streams a
 * file over and over at /stream, and serves /7.html computed from its own state:
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle",
 * the song title being the streamed file's name.
 */
public final class StreamServer implements Closeable {
    public StreamServer(File file, int maxListeners, int bitrate) throws IOException {
        audio = Files.readAllBytes(file.toPath());
        songTitle = file.getName();
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        start(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    // A connection that was still queued when the server closed is refused.
                    if (socket.isClosed()) {
                        client.close();
                        return;
                    }
                    start(() -> serve(client));
                }
            } catch (IOException closed) {
                // The server was closed.
            }
        });
    }

    public String getStreamUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/stream";
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private static void start(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket client) {
        try (Socket connection = client; OutputStream out = connection.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                    StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // Headers are not needed.
            }
            clients.add(connection.getInetAddress().getHostAddress());
            String path = request.length > 1 ? request[1] : "";
            if (path.equals("/7.html")) {
                // The stream status is always 1 here, and the unique count takes in every address
                // that made any request, this page's included, whereas a real server reports 0
                // when no source is connected and counts only listeners.
                String body = "<html><body>" + listeners.get() + ",1," + peak.get() + "," + maxListeners + ","
                        + clients.size() + "," + bitrate + "," + songTitle + "</body></html>";
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n" + body)
                        .getBytes(StandardCharsets.ISO_8859_1));
            } else if (path.equals("/stream")) {
                // Nothing caps listeners here: connections past maxListeners are still streamed
                // to, where a real server with that limit would turn them away.
                peak.accumulateAndGet(listeners.incrementAndGet(), Math::max);
                try {
                    out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/x-wav\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    while (!socket.isClosed()) {
                        out.write(audio);
                        out.flush();
                        Thread.sleep(200);
                    }
                } finally {
                    listeners.decrementAndGet();
                }
            } else {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
        } catch (IOException | InterruptedException gone) {
            // The listener went away.
        }
    }

    private final byte[] audio;
    private final String songTitle;
    private final int maxListeners;
    private final int bitrate;
    private final ServerSocket socket;
    private final AtomicInteger listeners = new AtomicInteger();
    private final AtomicInteger peak = new AtomicInteger();
    private final Set<String> clients = ConcurrentHashMap.newKeySet();
}

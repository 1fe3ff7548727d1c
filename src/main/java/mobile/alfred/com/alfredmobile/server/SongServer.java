/*
 * Runs a minimal HTTP/1.0 file server on one port. start binds the socket and runs an accept
 * thread, and each connection gets its own worker running serve, which reads the request, resolves
 * the path with fileFor and answers through sendFile or writeStatus. The only shared state is
 * song_uri, written by the app and read by the workers. Each connection carries one request and is
 * closed after the reply.
 */
package mobile.alfred.com.alfredmobile.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Locale;

import mobile.alfred.com.alfredmobile.util.Log;

/**
 * Serves the phone's songs to the music players over HTTP. A player is given
 * "http://&lt;phone ip&gt;:&lt;port&gt;&lt;file path&gt;" and fetches the audio file that path names; if the
 * path is not a readable file of a known audio type, the song last set with setSong_uri is sent instead. Answers GET and
 * HEAD, with "Range: bytes=from-to" for seeking, one thread per connection.
 */
public class SongServer {

    private static final String TAG = "SongServer";

    private final int port;
    private ServerSocket serverSocket;
    /**
     * Volatile because setSong_uri runs on the caller's thread while workers read it; fileFor
     * copies it into a local once, so a song change during a request cannot split the decision.
     */
    private volatile String song_uri;

    public SongServer(int port) {
        this.port = port;
    }

    /**
     * The file path of the song being played, sent when a request names no readable file.
     */
    public void setSong_uri(String song_uri) {
        this.song_uri = song_uri;
    }

    /**
     * Binds the port now, so a port in use throws here, and accepts connections on a background
     * thread until the process ends.
     */
    public void start() throws IOException {
        serverSocket = new ServerSocket(port);
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket client = serverSocket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, TAG + "-client");
                        // Daemon threads do not keep the process alive, so a player holding a
                        // connection open cannot block shutdown.
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        Log.d(TAG, "accept ended: " + e.getMessage());
                        return;
                    }
                }
            }
        }, TAG);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void serve(Socket client) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String range = null;
            String header;
            // Headers are read up to the blank line that ends them, or end of stream. The name
            // match ignores case and surrounding spaces, and if Range repeats, the last one wins.
            while ((header = reader.readLine()) != null && header.length() > 0) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = header.substring(colon + 1).trim();
                }
            }

            // "GET /sdcard/Music/a.mp3 HTTP/1.1" splits into method, path and version; only the
            // first two are used.
            String[] parts = requestLine.split(" ");
            OutputStream out = client.getOutputStream();
            if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
                writeStatus(out, "405 Method Not Allowed");
                return;
            }
            File file = fileFor(parts[1]);
            if (file == null) {
                writeStatus(out, "404 Not Found");
                return;
            }
            sendFile(out, file, range, parts[0].equals("HEAD"));
        } catch (IOException e) {
            // the player closed the connection while seeking or stopping
            Log.d(TAG, "request ended: " + e.getMessage());
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The audio file the request path names (query dropped, %-escapes decoded), else the current song.
     */
    private File fileFor(String target) throws IOException {
        String path = target;
        // The query is cut before decoding, so a '?' that belongs to a file name has to arrive
        // escaped as %3F.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // URLDecoder turns '+' into a space, so a literal '+' is escaped first: "/a+b%20c.mp3"
        // decodes to "/a+b c.mp3".
        path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        File requested = new File(path);
        if (requested.isFile() && requested.canRead() && !contentType(requested.getName()).equals("audio/*")) {
            return requested;
        }
        String current = song_uri;
        if (current != null) {
            File song = new File(current);
            if (song.isFile() && song.canRead()) {
                return song;
            }
        }
        return null;
    }

    private void sendFile(OutputStream out, File file, String range, boolean headOnly) throws IOException {
        // Starts from the whole file as a 200 reply, then narrows it from a "bytes=" Range: for
        // length 1000, "bytes=200-499" gives 200..499 and "bytes=900-2000" is clamped to 900..999.
        long length = file.length();
        long from = 0;
        long to = length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            try {
                if (bounds[0].trim().length() > 0) {
                    from = Long.parseLong(bounds[0].trim());
                    if (bounds.length > 1 && bounds[1].trim().length() > 0) {
                        to = Math.min(Long.parseLong(bounds[1].trim()), length - 1);
                    }
                } else if (bounds.length > 1 && bounds[1].trim().length() > 0) {
                    // "bytes=-500" asks for the last 500 bytes
                    from = Math.max(0, length - Long.parseLong(bounds[1].trim()));
                }
                // Reached for any well-formed "bytes=" value, so even "bytes=0-" is answered as
                // 206 covering the whole file.
                partial = true;
            } catch (NumberFormatException ignored) {
                // A number that does not parse drops the range, and since partial stays false the
                // reply is a plain 200 of the whole file.
                from = 0;
                to = length - 1;
            }
        }
        // Catches a start past the end ("bytes=1000-" on 1000 bytes) or a reversed range
        // ("bytes=500-100"); the 416 reply still gives the real length in Content-Range.
        if (from > to || from >= length) {
            out.write(("HTTP/1.0 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.flush();
            return;
        }

        // For 200..499 this is 300, the Content-Length sent in both GET and HEAD replies.
        long count = to - from + 1;
        StringBuilder head = new StringBuilder();
        head.append(partial ? "HTTP/1.0 206 Partial Content\r\n" : "HTTP/1.0 200 OK\r\n");
        head.append("Content-Type: ").append(contentType(file.getName())).append("\r\n");
        head.append("Content-Length: ").append(count).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (partial) {
            head.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(length).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        if (!headOnly) {
            InputStream in = new FileInputStream(file);
            try {
                long skipped = 0;
                // skip may move fewer bytes than asked, so it is repeated until the start offset
                // is reached.
                while (skipped < from) {
                    long n = in.skip(from - skipped);
                    if (n <= 0) {
                        break;
                    }
                    skipped += n;
                }
                byte[] buffer = new byte[16 * 1024];
                long left = count;
                int read;
                // Each read is capped at what is left of the range, so nothing past 'to' is
                // written even when the buffer is larger than the range.
                while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                    out.write(buffer, 0, read);
                    left -= read;
                }
            } finally {
                in.close();
            }
        }
        out.flush();
    }

    private static void writeStatus(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.0 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.flush();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (lower.endsWith(".m4a") || lower.endsWith(".aac") || lower.endsWith(".mp4")) {
            return "audio/mp4";
        } else if (lower.endsWith(".ogg") || lower.endsWith(".oga")) {
            return "audio/ogg";
        } else if (lower.endsWith(".wav")) {
            return "audio/wav";
        } else if (lower.endsWith(".flac")) {
            return "audio/flac";
        } else if (lower.endsWith(".wma")) {
            return "audio/x-ms-wma";
        }
        return "audio/*";
    }
}

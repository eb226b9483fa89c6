// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves.
// Not an SDK type: the helper with which the stand-in JWPlayerView checks that an item's media can
// be fetched and reads its duration (and, for HLS, the first rendition) without decoding it.
package com.longtailvideo.jwplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Runs on JWPlayerView's background thread: probe opens the media through open(), peeks at up to
 * eight bytes under mark/reset so that the same stream can be read again, and then picks a path.
 * Text starting with #EXTM3U is read as HLS, and a master playlist is followed to its first
 * variant through resolve(). Bytes 4–7 spelling ftyp mean MP4, whose top-level boxes are walked to
 * moov and then mvhd. Any other non-empty stream is accepted with duration 0. Fetch and parse
 * failures come out as IOException, which the view reports as an error event.
 */
final class MediaProbe {

    private static final int TIMEOUT_MS = 15000;
    private static final int MAX_PLAYLIST_BYTES = 1 << 20;
    /**
     * Boxes ahead of "moov" larger than this are not read through; the duration stays unknown.
     */
    private static final long MAX_SKIP_BYTES = 64L << 20;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Duration in seconds (0 when unknown or live) and the rendition the player starts with
     * (null when the media names none).
     */
    static final class Result {
        final double durationSeconds;
        final QualityLevel qualityLevel;

        Result(double durationSeconds, QualityLevel qualityLevel) {
            this.durationSeconds = durationSeconds;
            this.qualityLevel = qualityLevel;
        }
    }

    private MediaProbe() {
    }

    /**
     * Opens the media behind url (http(s), file, content or a plain path). An HLS playlist gives
     * its total #EXTINF time (through its first variant for a master playlist); an MP4 gives the
     * duration in its movie header; anything else is playable with an unknown duration.
     *
     * @throws IOException when the media cannot be fetched or read
     */
    static Result probe(Context context, String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("No playable sources found");
        }
        BufferedInputStream in = new BufferedInputStream(open(context, url));
        try {
            in.mark(16);
            byte[] head = new byte[8];
            int read = readUpTo(in, head);
            in.reset();
            String text = new String(head, 0, read, UTF8);
            if (text.startsWith("#EXTM3U")) {
                return probeHls(context, url, readText(in));
            }
            if (read == 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
                return new Result(readMp4Duration(new DataInputStream(in)), null);
            }
            if (read == 0) {
                throw new IOException("Empty media file");
            }
            return new Result(0, null);
        } finally {
            in.close();
        }
    }

    private static Result probeHls(Context context, String url, String playlist) throws IOException {
        String[] lines = playlist.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                int bandwidth = (int) Math.min(Integer.MAX_VALUE, parseLong(attribute(line, "BANDWIDTH"), 0));
                String resolution = attribute(line, "RESOLUTION");
                String label;
                if (resolution != null && resolution.contains("x")) {
                    label = resolution.substring(resolution.indexOf('x') + 1) + "p";
                } else {
                    label = (bandwidth / 1000) + "kbps";
                }
                for (int j = i + 1; j < lines.length; j++) {
                    String variant = lines[j].trim();
                    if (!variant.isEmpty() && !variant.startsWith("#")) {
                        String variantUrl = resolve(url, variant);
                        InputStream variantStream = open(context, variantUrl);
                        try {
                            return new Result(sumSegments(readText(variantStream)), new QualityLevel(label, bandwidth));
                        } finally {
                            variantStream.close();
                        }
                    }
                }
                throw new IOException("Master playlist has no variant URI");
            }
        }
        return new Result(sumSegments(playlist), null);
    }

    /**
     * Sum of the #EXTINF durations of a media playlist; 0 for a live one (no #EXT-X-ENDLIST).
     */
    private static double sumSegments(String playlist) {
        double total = 0;
        boolean ended = false;
        for (String raw : playlist.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                if (comma >= 0) {
                    value = value.substring(0, comma);
                }
                try {
                    total += Double.parseDouble(value.trim());
                } catch (NumberFormatException ignored) {
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        return ended ? total : 0;
    }

    /**
     * Reads top-level boxes up to "moov" and returns mvhd duration / timescale in seconds.
     */
    private static double readMp4Duration(DataInputStream in) throws IOException {
        try {
            while (true) {
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = readType(in);
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = Long.MAX_VALUE;
                }
                if (size < header) {
                    throw new IOException("Malformed MP4 box " + type);
                }
                if ("moov".equals(type)) {
                    return readMvhd(in, size - header);
                }
                if (size - header > MAX_SKIP_BYTES) {
                    return 0;
                }
                skipFully(in, size - header);
            }
        } catch (EOFException e) {
            return 0;
        }
    }

    private static double readMvhd(DataInputStream in, long moovBodySize) throws IOException {
        long consumed = 0;
        while (consumed + 8 <= moovBodySize) {
            long size = in.readInt() & 0xFFFFFFFFL;
            String type = readType(in);
            if (size < 8) {
                return 0;
            }
            if ("mvhd".equals(type)) {
                int version = in.readUnsignedByte();
                skipFully(in, 3);
                long timescale;
                long duration;
                if (version == 1) {
                    skipFully(in, 16);
                    timescale = in.readInt() & 0xFFFFFFFFL;
                    duration = in.readLong();
                } else {
                    skipFully(in, 8);
                    timescale = in.readInt() & 0xFFFFFFFFL;
                    duration = in.readInt() & 0xFFFFFFFFL;
                }
                return timescale == 0 ? 0 : (double) duration / timescale;
            }
            skipFully(in, size - 8);
            consumed += size;
        }
        return 0;
    }

    private static InputStream open(Context context, String url) throws IOException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code >= 400) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            return connection.getInputStream();
        }
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return new FileInputStream(scheme == null ? url : uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equalsIgnoreCase(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Cannot open " + url);
            }
            return in;
        }
        throw new IOException("Unsupported media scheme: " + scheme);
    }

    private static String resolve(String base, String reference) throws IOException {
        Uri uri = Uri.parse(base);
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            return new URL(new URL(base), reference).toString();
        }
        if (Uri.parse(reference).getScheme() != null) {
            return reference;
        }
        int slash = base.lastIndexOf('/');
        return slash >= 0 ? base.substring(0, slash + 1) + reference : reference;
    }

    private static String attribute(String line, String name) {
        int start = line.indexOf(name + "=");
        if (start < 0) {
            return null;
        }
        start += name.length() + 1;
        int end = line.indexOf(',', start);
        String value = end < 0 ? line.substring(start) : line.substring(start, end);
        return value.replace("\"", "").trim();
    }

    private static long parseLong(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String readType(DataInputStream in) throws IOException {
        byte[] type = new byte[4];
        in.readFully(type);
        return new String(type, "ISO-8859-1");
    }

    private static int readUpTo(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        long remaining = count;
        while (remaining > 0) {
            long skipped = in.skip(remaining);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            remaining -= skipped;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            if (out.size() > MAX_PLAYLIST_BYTES) {
                throw new IOException("Playlist too large");
            }
        }
        return new String(out.toByteArray(), UTF8);
    }
}

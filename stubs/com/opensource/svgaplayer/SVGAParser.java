/*
 * Stand-in for the SVGA file parser of the SVGA player (com.opensource.svgaplayer), which no
 * registry serves. It fetches the file (from a URL, or a stream) on a worker thread and reads
 * only its movie header: the viewBox size, fps and frame count, from the JSON "movie.spec" of a
 * zipped 1.x file or the MovieParams of a 2.x file (zlib-deflated protobuf, or "movie.binary"
 * in a zip). The completion hears the entity, or onError when the file can't be had or read,
 * on the main thread.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Each decode wraps its input in a Source, and run opens it on a new thread, buffers it with
 * readAll, hands the bytes to parse (zip entries to fromSpec or fromProto, anything else inflated
 * then read by fromProto), and posts onComplete, or onError for any IOException or
 * RuntimeException, to the main thread.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored in this stub, unlike the library, which keeps it for its cache and
     * for decoding from assets.
     */
    public SVGAParser(Context context) {
    }

    /**
     * Every call downloads the file again here, unlike the library, which caches downloaded files
     * by URL.
     */
    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        run(new Source() {
            @Override
            public InputStream open() throws IOException {
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() >= 400) {
                    throw new IOException("HTTP " + ((HttpURLConnection) conn).getResponseCode() + " for " + url);
                }
                return conn.getInputStream();
            }
        }, callback);
    }

    public void decodeFromInputStream(final InputStream input, final ParseCompletion callback) {
        run(new Source() {
            @Override
            public InputStream open() {
                return input;
            }
        }, callback);
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    private void run(final Source source, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SVGAVideoEntity entity = null;
                // The try-with-resources here always closes the stream, including one passed to
                // decodeFromInputStream, unlike the library, which closes a caller's stream only
                // when asked.
                try (InputStream in = source.open()) {
                    entity = parse(readAll(in));
                } catch (IOException | RuntimeException e) {
                    entity = null;
                }
                final SVGAVideoEntity result = entity;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onComplete(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }, "svga-parse").start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static SVGAVideoEntity parse(byte[] data) throws IOException {
        if (data.length >= 4 && data[0] == 'P' && data[1] == 'K') {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if ("movie.binary".equals(entry.getName())) {
                        return fromProto(readAll(zip));
                    }
                    if ("movie.spec".equals(entry.getName())) {
                        return fromSpec(new String(readAll(zip), StandardCharsets.UTF_8));
                    }
                }
            }
            throw new IOException("no movie in the SVGA file");
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException("not an SVGA file", e);
        } finally {
            inflater.end();
        }
        return fromProto(out.toByteArray());
    }

    private static SVGAVideoEntity fromSpec(String json) throws IOException {
        try {
            JSONObject movie = new JSONObject(json).getJSONObject("movie");
            JSONObject box = movie.optJSONObject("viewBox");
            return check(new SVGAVideoEntity(box != null ? (float) box.optDouble("width", 0) : 0,
                    box != null ? (float) box.optDouble("height", 0) : 0,
                    movie.optInt("fps", 20), movie.optInt("frames", 0)));
        } catch (org.json.JSONException e) {
            throw new IOException("bad movie.spec", e);
        }
    }

    /** MovieEntity: field 2 = MovieParams {1 width: float, 2 height: float, 3 fps: int, 4 frames: int}. */
    private static SVGAVideoEntity fromProto(byte[] b) throws IOException {
        int[] pos = {0};
        while (pos[0] < b.length) {
            long key = varint(b, pos);
            int field = (int) (key >>> 3);
            int type = (int) (key & 7);
            if (field == 2 && type == 2) {
                int len = (int) varint(b, pos);
                int end = pos[0] + len;
                float width = 0, height = 0;
                int fps = 20, frames = 0;
                while (pos[0] < end) {
                    long k = varint(b, pos);
                    int f = (int) (k >>> 3);
                    int t = (int) (k & 7);
                    if (t == 5) {
                        float v = Float.intBitsToFloat((b[pos[0]] & 0xff) | (b[pos[0] + 1] & 0xff) << 8
                                | (b[pos[0] + 2] & 0xff) << 16 | (b[pos[0] + 3] & 0xff) << 24);
                        pos[0] += 4;
                        if (f == 1) {
                            width = v;
                        } else if (f == 2) {
                            height = v;
                        }
                    } else if (t == 0) {
                        long v = varint(b, pos);
                        if (f == 3) {
                            fps = (int) v;
                        } else if (f == 4) {
                            frames = (int) v;
                        }
                    } else {
                        skip(b, pos, t);
                    }
                }
                return check(new SVGAVideoEntity(width, height, fps, frames));
            }
            skip(b, pos, type);
        }
        throw new IOException("no movie params in the SVGA file");
    }

    private static SVGAVideoEntity check(SVGAVideoEntity e) throws IOException {
        if (e.getFPS() <= 0 || e.getFrames() <= 0) {
            throw new IOException("SVGA movie without frames");
        }
        return e;
    }

    private static long varint(byte[] b, int[] pos) throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= b.length) {
                throw new IOException("truncated SVGA file");
            }
            byte x = b[pos[0]++];
            result |= (long) (x & 0x7f) << shift;
            if ((x & 0x80) == 0) {
                return result;
            }
        }
        throw new IOException("bad varint in SVGA file");
    }

    private static void skip(byte[] b, int[] pos, int type) throws IOException {
        switch (type) {
            case 0:
                varint(b, pos);
                break;
            case 1:
                pos[0] += 8;
                break;
            case 2:
                pos[0] += (int) varint(b, pos);
                break;
            case 5:
                pos[0] += 4;
                break;
            default:
                throw new IOException("bad wire type in SVGA file");
        }
        if (pos[0] > b.length) {
            throw new IOException("truncated SVGA file");
        }
    }
}

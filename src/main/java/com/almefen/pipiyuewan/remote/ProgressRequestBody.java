/*
 * Wraps a request body and reports to a Listener how many of its bytes have been written while
 * it is sent (used for uploads).
 */
package com.almefen.pipiyuewan.remote;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * The content type and length are taken from the wrapped body, so the request headers match what
 * is actually sent.
 */
public class ProgressRequestBody extends RequestBody {

    public interface Listener {
        void onProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody body;
    private final Listener listener;

    public ProgressRequestBody(RequestBody body, Listener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The total is read once before writing; OkHttp uses -1 for an unknown length, and that
        // value is then passed to every callback.
        final long total = contentLength();
        Sink counting = new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // A byte count is added only after the underlying write returns, so a write that
                // throws is not counted.
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null) {
                    // The callback runs on the thread doing the write, once for each chunk that
                    // reaches this sink.
                    listener.onProgress(written, total);
                }
            }
        };
        // The wrapped body writes into a buffer over the counting sink, so progress advances in
        // buffered chunks, not byte by byte.
        BufferedSink buffered = Okio.buffer(counting);
        body.writeTo(buffered);
        // The flush pushes the last buffered bytes through the counting sink; without it the final
        // chunk would never be reported and written would fall short of total.
        buffered.flush();
    }
}

/*
 * Wraps another RequestBody so that every chunk it writes is reported to an
 * UploadProgressListener. writeTo routes the wrapped body through a ForwardingSink that adds up
 * the bytes written. The sink passes the running count, the body's content length and the caller's
 * overall length to the listener. Content type and length come straight from the wrapped body.
 */
package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private BufferedSink bufferedSink;

    private final UploadProgressListener listener;
    private final long totalLength;

    public ProgressRequestBody(RequestBody body, UploadProgressListener listener,long totalLength) {
        this.body = body;
        this.listener = listener;
        this.totalLength = totalLength;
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
    public void writeTo(BufferedSink sink) {
        try {
            // Built afresh on every call, around the sink passed in.
            bufferedSink = Okio.buffer(wrapWithProgress(sink));

            body.writeTo(bufferedSink);
            bufferedSink.flush();
        } catch (Exception e) {
            // Throws the caught exception unchanged, including a checked IOException, although
            // writeTo declares none; the cast to RuntimeException is unchecked and erased.
            ProgressRequestBody.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T {
        throw (T) t;
    }


    private Sink wrapWithProgress(Sink sink) {

        return new ForwardingSink(sink) {

            // These counters belong to one sink, and writeTo builds a new sink each time, so each
            // call counts from 0.
            long written = 0;
            long total = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // contentLength is fetched on the first write and then reused.
                if (total == 0) {
                    total = contentLength();
                }
                written += byteCount;
                // Passes this chunk's size, bytes written so far, this body's length and
                // totalLength, in that order.
                listener.onRequestProgress(byteCount, written, total,totalLength);


            }
        };
    }

}

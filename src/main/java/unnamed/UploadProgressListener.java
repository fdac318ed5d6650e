/*
 * Called once for each chunk written to a block's request body.
 */
package unnamed;

public interface UploadProgressListener {
    void onRequestProgress(long bytesWritten, long contentLength, long singleBlockSize,long blockSize);
}

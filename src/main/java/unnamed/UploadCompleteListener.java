/*
 * Per-block result callback; blockPosition -1 marks failures without a block.
 */
package unnamed;

public interface UploadCompleteListener {
    void onComplete(boolean isSuccess, String result, int blockPosition,int blockCount);
}

package unnamed;

import okhttp3.RequestBody;

/**
 * <pre>
 *     desc   : 进度监听工厂
 * </pre>
 */
public class ProgressBodyFactory {

    /**
     * 根据源RequestBody获得包装后的进度监听RequestBody.
     *
     * @param source   源RequestBody.
     * @return 包装后的进度监听RequestBody.
     */
    public static ProgressRequestBody create(RequestBody source, UploadProgressListener listener,long fileSize) {
        // fileSize is the whole file's size, passed through as the listener's last argument.
        return new ProgressRequestBody(source,listener,fileSize);
    }
}

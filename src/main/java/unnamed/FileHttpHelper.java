/*
 * Starts a GET download for a URL and returns the call so it can be cancelled.
 */
package unnamed;

import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

public class FileHttpHelper extends HttpHelper {
    // 下载文件
    public static RequestCall downloadFile(String url, FileCallBack callback) {
        return executeGet(url, callback);
    }
}

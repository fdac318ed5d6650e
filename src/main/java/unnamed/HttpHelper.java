/*
 * Builds a GET request with 15-second connect and read timeouts, starts it with the given callback
 * and returns the call handle.
 */
package unnamed;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

public abstract class HttpHelper {

    // 请求
    public static RequestCall executeGet(String url, Callback callback) {
        RequestCall call = OkHttpUtils.get().url(url).build().connTimeOut(15000L).readTimeOut(15000L);
        call.execute(callback);        return call;
    }
}

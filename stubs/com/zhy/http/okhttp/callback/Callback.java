// Stand-in for okhttputils' callback (not served in this form): results arrive on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback {

    /**
     * Runs on the network thread and turns a successful response into the result.
     */
    public abstract Object parseNetworkResponse(Response response) throws Exception;

    public void inProgress(float progress) {
    }

    public abstract void onResponse(Response response, Object result);

    public abstract void onError(Call call, Exception e);

    public abstract void onFail(Response response, Call call, Exception e);
}

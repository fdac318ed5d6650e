// Stand-in for okhttputils' GET builder (not served in this form).
package com.zhy.http.okhttp.builder;

import com.talvetra.mmutil.HostSetting;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetBuilder {
    private final OkHttpClient client;
    private String url;

    public GetBuilder(OkHttpClient client) {
        this.client = client;
    }

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(client, new Request.Builder().url(HostSetting.apply(url)).get().build());
    }
}

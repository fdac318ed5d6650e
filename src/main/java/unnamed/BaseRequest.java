package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvetra.live.core.api.request.base.Constant;
import com.talvetra.live.core.api.request.base.ParamsMap;
import com.talvetra.mmutil.HostSetting;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP pipeline of the API requests: form POST (multipart when files are set) or GET, sent
 * asynchronously. Answers of the app's own hosts are the envelope {"ec","em","data"} whose data
 * becomes T; other hosts' whole body becomes T. Callbacks run on the main thread.
 */
public abstract class BaseRequest<T> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected ParamsMap mParams = new ParamsMap();
    protected ParamsMap mHeaders = new ParamsMap();
    protected Map<String, File> mFiles = new HashMap<>();
    protected int mRetryCount = 0;
    protected long mTimeout = 10000;
    protected Constant.HttpMethod mHttpMethod = Constant.HttpMethod.POST;

    private Call call;
    private volatile boolean canceled;
    private int tries;

    public abstract String getUrl();

    /**
     * True when the answer is the app's envelope.
     */
    public boolean isKusoHost() {
        return true;
    }

    public void fillParams(Map<String, String> params, Map<String, File> files) {
    }

    public void fillHeaders(Map<String, String> headers) {
    }

    public void execute(final ApiCallback<T> callback) {
        Map<String, String> params = new ParamsMap();
        params.putAll(mParams);
        Map<String, File> files = new HashMap<>(mFiles);
        fillParams(params, files);
        Map<String, String> headers = new ParamsMap();
        headers.putAll(mHeaders);
        fillHeaders(headers);
        final Type type = resultType(callback);
        final boolean envelope = isKusoHost();
        final Request request = buildRequest(HostSetting.apply(getUrl()), params, files, headers);
        final OkHttpClient client = CLIENT.newBuilder()
                .connectTimeout(mTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(mTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(mTimeout, TimeUnit.MILLISECONDS)
                .build();
        send(client, request, type, envelope, callback);
    }

    private void send(final OkHttpClient client, final Request request, final Type type, final boolean envelope,
                      final ApiCallback<T> callback) {
        synchronized (this) {
            if (canceled) return;
            call = client.newCall(request);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!canceled && tries++ < mRetryCount) {
                    send(client, request, type, envelope, callback);
                    return;
                }
                deliverError(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    deliverError(callback, -1, e.getMessage());
                    return;
                }
                if (!response.isSuccessful()) {
                    deliverError(callback, response.code(), response.message());
                    return;
                }
                try {
                    String json = body;
                    if (envelope) {
                        JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                        int ec = root.has("ec") ? root.get("ec").getAsInt() : -1;
                        if (ec != 200) {
                            JsonElement em = root.get("em");
                            deliverError(callback, ec, em == null || em.isJsonNull() ? "" : em.getAsString());
                            return;
                        }
                        // An envelope without data (a plain acknowledgement) is itself the result.
                        JsonElement data = root.get("data");
                        if (data != null && !data.isJsonNull()) json = data.toString();
                    }
                    final T result = GsonHelper.getInstance().fromJson(json, type);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled && callback != null) callback.onSuccess(result);
                        }
                    });
                } catch (RuntimeException e) {
                    deliverError(callback, -1, e.getMessage());
                }
            }
        });
    }

    private Request buildRequest(String url, Map<String, String> params, Map<String, File> files,
                                 Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        if (mHttpMethod == Constant.HttpMethod.GET) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(urlBuilder.build()).get();
        } else if (!files.isEmpty()) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
            }
            builder.url(url).post(body.build());
        } else {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.add(e.getKey(), e.getValue());
            }
            builder.url(url).post(body.build());
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    /**
     * T as the request's class declares it, else as the callback's class declares it, else Object.
     */
    private Type resultType(ApiCallback<T> callback) {
        Type type = declaredArgument(getClass(), BaseRequest.class);
        if (type == null && callback != null) type = declaredArgument(callback.getClass(), ApiCallback.class);
        return type == null ? Object.class : type;
    }

    private static Type declaredArgument(Class<?> c, Class<?> base) {
        for (; c != null && c != base; c = c.getSuperclass()) {
            Type s = c.getGenericSuperclass();
            if (s instanceof ParameterizedType && base.isAssignableFrom(c.getSuperclass())) {
                Type arg = ((ParameterizedType) s).getActualTypeArguments()[0];
                if (!(arg instanceof TypeVariable)) return arg;
            }
        }
        return null;
    }

    private void deliverError(final ApiCallback<T> callback, final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!canceled && callback != null) callback.onError(code, msg);
            }
        });
    }

    private void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /**
     * Stops the call; no callback runs afterwards.
     */
    public void cancel() {
        synchronized (this) {
            canceled = true;
            if (call != null) call.cancel();
        }
    }
}

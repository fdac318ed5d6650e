/*
 * Sends one upload block as a blocking multipart form POST with OkHttp and returns the response
 * body text. Each block param becomes a form field, and the data goes in a part named file. That
 * part is wrapped for progress when a listener is given. A non-2xx status throws RespException
 * with the code and body, which BlockUploadTask uses to decide on retry.
 */
package unnamed;

import com.talvetra.molive.kuso.multiblockupload.exception.RespException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUploader {

    /**
     * Timeouts are read from UploadConfig when the uploader is built; changes to UploadConfig
     * after that do not affect this client.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(UploadConfig.connectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(UploadConfig.readTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(UploadConfig.writeTimeoutSeconds, TimeUnit.SECONDS)
            .followRedirects(true).build();

    public String upload(String url, UploadBlock block, UploadProgressListener listener) throws RespException, IOException{
        Map<String,String> params = block.params;
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for(Map.Entry<String, String> entry : params.entrySet()){
            multipartBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        // A null media type means the file part carries no Content-Type of its own.
        RequestBody fileBody = RequestBody.create(null,block.data);
        if(listener != null) {
            fileBody = ProgressBodyFactory.create(fileBody, listener, block.fileSize);
        }
        multipartBodyBuilder.addFormDataPart("file",block.fileName, fileBody);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", AppInfo.getUserAgent())
                .post(multipartBodyBuilder.build())
                .build();
        // execute() blocks the calling thread, so upload has to run off the main thread.
        Response response = client.newCall(request).execute();
        if(!response.isSuccessful())
        {
            throw new RespException(response.code(), response.body().string());
        }

        return response.body().string();
    }
}

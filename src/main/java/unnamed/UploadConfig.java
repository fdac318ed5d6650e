/*
 * Static upload settings read by HttpUploader and BlockUploadTask; blockSize is 1,024,000 bytes,
 * and a retryLimit of 0 allows no retries.
 */
package unnamed;

import com.talvetra.mmutil.HostSetting;

public class UploadConfig {
    public static int connectTimeoutSeconds = 15;
    public static int readTimeoutSeconds = 30;
    public static int writeTimeoutSeconds = 30;
    public static int blockSize = 1024*1000;
    public static int retryLimit = 0;
    public static int maxRetry = 10;
    public static String getUploadUrl(){
        return HostSetting.apply("https://api.upload-host.example/api/upload/multipartUpload");
    }
}

/*
 * Checks the app's signing certificate against an expected SHA-1 fingerprint. The constructor
 * computes the fingerprint of the first signature once. verify then compares it with the expected
 * value after trimming both.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier {

    private Context context;
    /**
     * Set once by the constructor; verify replaces it with its trimmed form.
     */
    private String actualSha1 = null;
    private String expectedSha1 = null;

    public SignatureVerifier(Context context, String expectedSha1) {
        this.context = context;
        this.expectedSha1 = expectedSha1;
        this.actualSha1 = computeSha1();
    }

    /**
     * Returns the certificate's SHA-1 digest as upper-case, colon-separated hex such as
     * "AB:0C:..."; 20 bytes give 59 characters.
     */
    public String computeSha1() {
        // 最终返回的结果
        String sha1 = null;
        // 获取包管理器
        PackageManager pm = context.getPackageManager();
        // 获取当前要获取 SHA-1 值的包名
        String packageName = context.getPackageName();
        // 返回包括在包中的签名信息
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            // 获得包的所有内容信息类
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 签名信息
        Signature[] signatures = packageInfo.signatures;
        // Only the first signature is checked; any others are ignored.
        byte[] cert = signatures[0].toByteArray();
        // 将签名转换为字节数组流
        InputStream input = new ByteArrayInputStream(cert);
        // 证书工厂类
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // X509 证书，X.509 是一种非常通用的证书格式
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 加密算法的类，这里的参数可以使 MD4, MD5 等加密算法
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // 证书的 SHA-1 摘要
            byte[] publicKey = md.digest(c.getEncoded());
            // 字节到十六进制的格式转换
            sha1 = bytesToHex(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return sha1;
    }

    private String bytesToHex(byte[] raw) {
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (int i = 0; i < raw.length; i++) {
            // toHexString sign-extends negative bytes: -85 gives "ffffffab", so only the last two
            // digits are kept. A value of 10 gives "a", which is padded to "0a".
            String source = Integer.toHexString(raw[i]);
            int length = source.length();
            if (length == 1) {
                source = "0" + source;
            }
            if (length > 2) {
                source = source.substring(length - 2, length);
            }
            hex.append(source.toUpperCase());
            // A colon goes between bytes but not after the last one.
            if (i < raw.length - 1) {
                hex.append(':');
            }
        }
        return hex.toString();
    }

    /**
     * The comparison is exact and case-sensitive, so the expected value must use the same
     * upper-case colon format. A null expected value logs an error and returns false.
     */
    public boolean verify() {
        boolean verified = false;
        if (expectedSha1 != null) {
            this.actualSha1 = this.actualSha1.trim();
            expectedSha1 = expectedSha1.trim();

            if (this.actualSha1.equals(expectedSha1)) {
                verified = true;
            }
        } else {
            Log.e("SignCheck", "未给定真实的签名 SHA-1 值");
        }
        return verified;
    }
}

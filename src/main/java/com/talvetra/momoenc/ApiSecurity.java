/*
 * Applies the client's encryption scheme to a single HTTP request. The constructor decides, from
 * configuration, the stored host token and the request type, whether the body must be encrypted,
 * and loads the current key info. If encryption is needed but no key has been exchanged, it runs a
 * synchronous exchange and throws. The caller then uses setData and encode, which replaces the
 * form fields with a signed, AES-encrypted mzip field and adds key headers. decode decrypts and
 * gunzips the response, checks the returned token, and turns server status codes into exchange or
 * repost exceptions.
 */
package com.talvetra.momoenc;

import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.mdlog.MDLog;
import com.talvetra.mmutil.Base64;
import com.talvetra.mmutil.IOUtils;
import com.talvetra.mmutil.StringUtils;
import com.talvetra.mmutil.log.Log4Android;
import com.talvetra.momo.util.jni.Coded;
import com.talvetra.momoenc.exception.AesDecodeFaildException;
import com.talvetra.momoenc.exception.AesEncodeFaildException;
import com.talvetra.momoenc.exception.EmptyEncKeyException;
import com.talvetra.momoenc.exception.ExchangeKeyFinishException;
import com.talvetra.momoenc.exception.RepostWithTokenException;
import com.talvetra.momoenc.util.EncUtils;
import com.talvetra.momoenc.util.HttpRequestHelper;
import com.talvetra.momoenc.util.LuaApiUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加密接口逻辑 1.不需要额外做初始化 2.通过FormData作为输入，编码成算法需要的格式后，输出一个固定的格式，不做参数的字符串化格式，不应做参数的解析
 *
 */
public class ApiSecurity {

    private String requestUrl;
    private String requestHost;

    private String secPToken;

    /**
     * Default key id, used when no key info is stored or the stored hash is empty.
     */
    private String xkv = "f14dd39f";
    //api 逻辑版本
    private int luaVersion = 1;
    /**
     * AES key text copied from the stored key info. It stays null when none is stored, and decode
     * then skips decryption.
     */
    private String encKey = null;
    /**
     * Copied from the key info. When false and encryption is needed, initEncodeKeys starts an
     * exchange and aborts the request.
     */
    private boolean hasChangeKey = false;

    /**
     * 是否需要加密
     */
    private volatile boolean needEncrypt;
    /**
     * 是否对需要此prefix开始的接口做加密
     */
    private volatile boolean isEncHost = false;
    /**
     * 加密的类型 0：为与后台有交互的接口 2：登录 3：注册
     */
    private volatile int ecrypt_type;

    /**
     * 待加密的数据
     */
    private Map<String, String> formData;

    /**
     * http 请求的header
     */
    private Map<String, String> headers;


    private byte[] finalResultByte = null;


    /***
     * 1.告知是否加密 2.是否初始化加密
     *
     * @param ecrypt_type
     * @param requestUrl
     */
    public ApiSecurity(String requestUrl, int ecrypt_type) throws EmptyEncKeyException {
        // The order of these steps matters. isEncHost must be set before initEncrypt reads it, and
        // initEncrypt must settle needEncrypt before initEncodeKeys uses it to wait for or start
        // an exchange.
        this.requestUrl = requestUrl;
        this.requestHost = Uri.parse(requestUrl).getHost();
        this.ecrypt_type = ecrypt_type;
        this.isEncHost = EncManager.getEnConfig().isEncHost(requestUrl);
        this.initEncrypt();
        this.initEncodeKeys();
    }

    /**
     * 初始化encrypt相关信息
     */
    private void initEncrypt() {
        // Either fallback leaves needEncrypt at its default false, so the request goes out
        // unencrypted and encode attaches a default token instead.
        if (APIExchangeHelper.isExchangeFallback()) {
            return;
        }
        if (APIEncConfigs.isEncFallBack()) {
            return;
        }

        // When encryption is switched off globally, needEncrypt stays false.
        if (EncManager.isOpenEncVersion()) {
            //登录相关的接口需要加密
            if (this.isLoginOrReg()) {
                this.needEncrypt = true;
            } else {
                // The stored token is read only for non-login requests. Such a request is
                // encrypted only when its host is on the encrypted list, no token is stored for
                // that host, the config reports online, and the type is 0. A stored token means
                // the body is sent plain with X-PTOKEN.
                secPToken = APIKeyholder.getInstance().getToken(this.requestHost);;
                //判断http host 是否需要加密

                if(isEncHost && TextUtils.isEmpty(secPToken) && EncManager.getEnConfig().online() && ecrypt_type == 0) {
                    this.needEncrypt = true;
                }else{
                    this.needEncrypt = false;
                }
            }
        }
    }


    /**
     * 初始化加密的keys
     */
    private void initEncodeKeys() throws EmptyEncKeyException {
        // Waiting first means an encrypting request reads key info only after any running exchange
        // has finished.
        if(this.needEncrypt){
            APIExchangeHelper.checkWaitForExchange(this.requestUrl);
        }
        APIKeyholder.APIKeyInfo keyInfo = APIKeyholder.getInstance().getCurrentKeyInfo();
        if (keyInfo != null) {
            if(!TextUtils.isEmpty(keyInfo.localPublicKeyHash)){
                xkv = keyInfo.localPublicKeyHash;
            }else {
                xkv = "f14dd39f";
            }
            encKey = keyInfo.aesKey;
            luaVersion = keyInfo.LuaVersion;
            hasChangeKey  = keyInfo.hasChangeKey;
        }
        // Without an exchanged key no encrypted body can be built. An exchange for the current xkv
        // is therefore run synchronously, and this request is aborted with EmptyEncKeyException
        // whatever the exchange's outcome.
        if(this.needEncrypt &&  !this.hasChangeKey){
            APIExchangeHelper.exchangeKeySync(getXKV());
            throw new EmptyEncKeyException();
        }
    }

    /**
     * 设置数据
     *
     * @param formData
     * @param headers
     */
    public void setData(Map<String, String> formData, Map<String, String> headers) {
        this.formData = formData;
        this.headers = headers;
        // Null maps are replaced with empty ones so that encode can write into them without null
        // checks. Non-null maps are used as given and modified in place.
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        if (this.formData == null) {
            this.formData = new HashMap<>();
        }
    }



    /**
     * Form表单方式post
     *
     * @return
     */
    public Map<String, String> getFormData() {
        return formData;
    }

    /**
     * Form表单方式post add_header
     *
     * @return
     */
    public Map<String, String> getHeaderData() {
        return headers;
    }

    public byte[] getFormDataByte() {
        return null;
    }

    public byte[] getResult() {
        return finalResultByte;
    }

    /**
     * 编码数据
     */
    public void encode() throws AesEncodeFaildException {
        // Does nothing unless encryption is enabled globally. setData must come first, because the
        // header map is written without a null check.
        if(EncManager.isOpenEncVersion()) {
            //添加headerUrl数据
            this.addEncryptHeaderParams();
            //编码逻辑
            if (needEncrypt) {
                byte[] aesSecret = null;
                String mzip = null;
                // Each form field becomes a string property of one JSON object; a field that fails
                // to be added is logged and skipped.
                if (formData != null && !formData.isEmpty()) {
                    JSONObject postBody = new JSONObject();
                    for (String key : formData.keySet()) {
                        try {
                            postBody.put(key, formData.get(key));
                        } catch (Exception e) {
                            Log4Android.getInstance().e(e);
                        }
                    }
                    String unencrypted = postBody.toString();
                    try {
                        String secret = this.encKey;
                        byte[] aesSecretBuf = unencrypted.getBytes();
                        byte[] secretByte = secret.getBytes();

                        // The output buffer is sized by computeOutputLength, and only the first
                        // secretLen bytes written by aesEncode are copied out and Base64-encoded.
                        byte[] secretBuf = new byte[Coded.getInstance().computeOutputLength(aesSecretBuf.length, 1)];
                        int secretLen = Coded.getInstance().aesEncode(aesSecretBuf, aesSecretBuf.length, secretByte,
                                secretByte.length, secretBuf);
                        aesSecret = new byte[secretLen];
                        for (int i = 0; i < secretLen; i++) {
                            aesSecret[i] = secretBuf[i];
                        }
                        mzip = Base64.encode(aesSecret);
                    } catch (Exception ie) {
                        // The failure is counted in APIEncConfigs.EncodeFeildCount before
                        // AesEncodeFaildException is thrown.
                        APIEncConfigs.EncodeFeildCount += 1;
                        Log4Android.getInstance().e(ie);
                        throw new AesEncodeFaildException();
                    }
                }

                // Plain fields are always removed once encryption applies. With empty form data no
                // mzip is added, and getSign signs only the User-Agent, if one is appended.
                this.formData.clear();
                if (!TextUtils.isEmpty(mzip)) {
                    this.formData.put("mzip", mzip);
                }
                // The signature covers the raw encrypted bytes, not their Base64 text.
                headers.put("X-SIGN", getSign(aesSecret, headers, this.encKey));
            }
            //登录注册接口附加客户端秘钥参数
            if (this.isLoginOrReg()) {
                // Login and register requests carry client key material as plain form fields,
                // whether or not the body was encrypted. These fields are added after the clear so
                // they survive it.
                String map_id = APIKeyholder.getInstance().getMapId();
                this.formData.put("ck", APIKeyholder.getInstance().getClientKey());
                this.formData.put("code_version", APIKeyholder.getInstance().getCodeVerson());
                this.formData.put("map_id", map_id);
                this.formData.put("X-KV", APIKeyholder.getInstance().getKeyVersion());
            }
        }
    }


    /**
     * 解码接口
     *
     * @param result
     * @return
     * @throws AesDecodeFaildException
     */
    public String decode(RequestResult result) throws AesDecodeFaildException, ExchangeKeyFinishException, RepostWithTokenException {
        byte[] src = result.data;
        String resultStr = null;
        String sptoken = result.token;

        //密钥协商接口支持交换时进行校验sptoken
        if (!needEncrypt) {
            this.verifyToken(sptoken, src);
        }

        switch (result.mzipc) {
            // -1 leaves the body undecoded; it is returned as plain text below.
            case -1:
                break;
            case 40041:
                // The decryption below still uses the encKey that was read in the constructor.
                APIExchangeHelper.exchangeKeySync(getXKV());
                //交换后继续按加密数据解码
            case 0:
                //返回数据是加密数据
                if (result.data != null && result.data.length > 0 && !TextUtils.isEmpty(encKey)) {
                    byte[] buf;
                    try {
                        String secret = encKey;
                        byte[] aesSecretBuf = secret.getBytes();
                        // The buffer is sized by computeOutputLength, and only the first secretLen
                        // bytes are gunzipped. A gzip failure returns null, which becomes
                        // AesDecodeFaildException.
                        byte[] buf1 = new byte[Coded.getInstance().computeOutputLength(result.data.length, 2)];
                        int secretLen = Coded.getInstance().aesDecode(result.data, result.data.length, aesSecretBuf,
                                aesSecretBuf.length, buf1);
                        buf = new byte[secretLen];
                        System.arraycopy(buf1, 0, buf, 0, secretLen);
                        resultStr = gzipDecompress(buf);
                        if (resultStr == null) {
                            throw new AesDecodeFaildException();
                        }
                        //安全通道token校验,暂时通过明文的token进行校验
                        this.verifyToken(sptoken,resultStr);
                    } catch (Exception e) {
                        // Any error while decrypting, unzipping or verifying is logged with the
                        // key id, the logic version and a hex dump of the raw bytes, then rethrown
                        // as AesDecodeFaildException.
                        APIEncConfigs.EncodeFeildCount += 1;
                        String xkvStr = "xkv = " + xkv + ";";
                        String versionStr = "Lversion = " + luaVersion + ";";
                        String origin = "origin bytes = " + EncUtils.printHexString("", src);
                        Exception et = new Exception("(API Warning decode)" + xkvStr + versionStr + origin, e);
                        EncManager.logException(et);
                        throw new AesDecodeFaildException();
                    }
                }
                break;
            // These codes are handled only when the config is online or the host is encrypted;
            // otherwise the raw body is returned.
            case 40042:
            case 40043:
                //repost 接口 如果本地有token但是客户端校验失败，接口请求处理异常
                if(EncManager.getEnConfig().online() || this.isEncHost){
                    // A token that verifies has already been stored for this host by verifyToken,
                    // and the request is then signalled for repost. Every other path in this
                    // branch ends with ExchangeKeyFinishException.
                    if(this.verifyToken(sptoken, src)) {
                        throw new RepostWithTokenException();
                    }
                    //交换keys或者更新需要加密此数据
                    if (isLoginOrReg()) {
                        //协商秘钥交换映射表
                        addSpecialInterfaceEncParams();
                        APIExchangeHelper.countExchangeFaild();
                    }else {
                        APIExchangeHelper.exchangeKeySync(getXKV(), headers.get(APIEncConfigs.coo));
                    }
                    Log4Android.getInstance().e("[api decode] url repost_by_40042:" + this.requestUrl, null);
                    throw new ExchangeKeyFinishException();
                }
                break;
            default:
                // Unknown status codes return the raw body after a token check.
                this.verifyToken(sptoken, src);
                break;
        }

        // Reached for -1, for an empty body or missing key in case 0, for 40042 or 40043 when
        // neither condition holds, and for unknown codes. The bytes are decoded with the platform
        // default charset.
        if (resultStr == null) {
            resultStr = new String(src);
        }
        return resultStr;
    }

    /**
     * 解码校验token 接口
     *
     * @param sptoken
     * @param src
     */
    private boolean verifyToken(String sptoken, byte[] src){
        // The body is turned into text only for login requests that carry a token, since only
        // those read momoid from it; all other calls pass an empty body.
        if (!TextUtils.isEmpty(sptoken) && this.isLoginOrReg()) {
            return this.verifyToken(sptoken,new String(src));
        }else{
            return this.verifyToken(sptoken,"");
        }
    }

    /**
     * 校验返回的token。
     *      1.只要请求host在加密host列表内，但是返回的token为空，要清除对应的token。
     *      2.token规则改为sha256(xx + ver + 'back')校验
     *      3.如果token 为空，则置空对应的token
     * @param sptoken token字符串

     * @param bodyString 解码返回的内容
     * @return
     */
    private boolean verifyToken(String sptoken, String bodyString){

        //请求host 不在加密列表中，不做校验
        if(!this.isEncHost){
            // Hosts not on the encrypted list return false without touching any stored state.
            return false;
        }

        //token 匹配加密Host成功，不作token校验
        if (!TextUtils.isEmpty(this.secPToken) && this.secPToken.equals(sptoken)) {
            // A returned token equal to the stored one is accepted without recomputing it.
            return true;
        }
        if (!TextUtils.isEmpty(sptoken) ) {
            // The expected token is built from a prefix: the user id, or for login the momoid from
            // the response body, falling back to the map id. The version code and "back" are
            // appended, and the result is SHA-256 hashed. Only the first 8 characters are
            // compared, ignoring case. For example, prefix "u1" with version code 100 hashes
            // "u1100back".
            String tokenPre = EncManager.getEnConfig().getUserId();
            if (this.isLoginOrReg()) {
                try {
                    JSONObject obj = new JSONObject(bodyString);
                    tokenPre = obj.optString("momoid");
                } catch (JSONException e) {
                    MDLog.printErrStackTrace(EncManager.TAG, e);
                }
            }
            if (StringUtils.isEmpty(tokenPre)) {
                tokenPre = APIKeyholder.getInstance().getMapId();
            }
            if(TextUtils.isEmpty(tokenPre)){
                return false;
            }
            tokenPre = tokenPre + EncManager.getEnConfig().getVersionCode() + "back";
            String validToken = EncUtils.sha256(tokenPre);
            String returnToken  =  sptoken.substring(0,8);

            //token 验证成功
            if(!TextUtils.isEmpty(validToken) && returnToken.equalsIgnoreCase(validToken.substring(0,8))){
                // The full returned token is stored for the host, so later requests send it as
                // X-PTOKEN and skip body encryption.
                APIKeyholder.getInstance().setToken(this.requestHost, sptoken);
                return true;
            }

        }

        //清除秘钥，下次请求安全通道交换秘钥
        APIKeyholder.getInstance().setToken(this.requestHost, "");
        APIEncConfigs.reset();
        APIExchangeHelper.resetExchangeFallback();
        return false;
    }

    /**
     * 需要秘钥加密的处理逻辑
     * 1.更新 keyExchange header参数key 版本 加解密逻辑版本 参数加密key
     * 2.默认token处理
     */
    private void addEncryptHeaderParams() {
        /**
         * 1. key 版本
         */
        this.headers.put("X-KV", this.xkv);
        /**
         * 2.逻辑版本号
         */
        this.headers.put("X-LV", "" + this.luaVersion);
        //有token直接使用
        if(!TextUtils.isEmpty(secPToken)){
            // With a stored token, X-PTOKEN is sent, EncodeFeildCount is zeroed and the fallback
            // check is skipped.
            this.headers.put("X-PTOKEN", secPToken);
            APIEncConfigs.EncodeFeildCount = 0;
            return;
        }

        //加密兜底逻辑
        boolean disableEnc = APIExchangeHelper.isExchangeFallback() || APIEncConfigs.isEncFallBack();
        if(disableEnc){
            //生成默认token X-PTOKEN
            String pTokenTmp = getDefaultToken();
            this.headers.put("X-PTOKEN", pTokenTmp);
            APIEncConfigs.EncodeFeildCount = 0;
        }
    }

    /**
     * 判断是否时登录和注册相关的接口
     */
    private boolean isLoginOrReg() {
        // Types 2 and 3 are login and register, as listed on ecrypt_type.
        return 2 == ecrypt_type || 3 == ecrypt_type;
    }

    private  String getXKV() {
        return xkv;
    }



    /**
     * 如果token 为空，可以生成默认token,其中 45703a7b  为加密逻辑随机数
     * @return
     */
    private String getDefaultToken(){
        // The prefix follows the same rule as verifyToken, without momoid: the user id or else the
        // map id, then the version code and "back". The result is the first 8 characters of the
        // SHA-256 hash followed by the fixed suffix, or "" when neither id exists.
        String tokenPre = "";
        String mid = EncManager.getEnConfig().getUserId();
        if(StringUtils.isEmpty(mid)) {
            mid = APIKeyholder.getInstance().getMapId();
        }
        if (!TextUtils.isEmpty(mid)) {
            tokenPre = mid + EncManager.getEnConfig().getVersionCode() + "back";
        }
        String validToken = "";
        if(!TextUtils.isEmpty(tokenPre)) {
            validToken = EncUtils.sha256(tokenPre).substring(0, 8) + "45703a7b";
        }
        return validToken;
    }

    /**
     * 特殊接口json字段参数处理
     * @param json
     */
    public static void parseSpecialInterfaceEncParams(JSONObject json) {
        EncManager.isOpenEncVersion();
    }


    /**
     * 添加特殊接口秘钥交换字段
     *
     */
    public static void addSpecialInterfaceEncParams() {
        // Builds and stores a new local key set without any server exchange. It clears the
        // exchange history and the key holder, then marks the new info hasChangeKey so that later
        // constructors do not start an exchange.
        if (EncManager.isOpenEncVersion()) {
            APIKeyGenerator generator = new APIKeyGenerator();
            APIExchangeHelper.resetHistorySet();
            APIKeyholder.getInstance().clear();
            generator.init();
            APIKeyholder.APIKeyInfo keyInfo = new APIKeyholder.APIKeyInfo();
            keyInfo.localPublicKeyHash = generator.getLHash();
            keyInfo.localPublicKey = generator.getLPublicKey();
            keyInfo.shareSecret = generator.getSharedSecret();
            // getAesKey receives the Base64 shared secret and returns "" if that secret could not
            // be produced.
            keyInfo.aesKey = generator.getAesKey(keyInfo.shareSecret);
            keyInfo.LuaVersion = LuaApiUtil.getInstance().getScriptVersion();
            keyInfo.serverPublicKeyVersion = generator.getServerPublicKeyVersion();
            keyInfo.hasChangeKey = true;
            APIKeyholder.getInstance().generateMapIdIfNotExists();
            APIKeyholder.getInstance().saveKeyInfo(keyInfo);
            try {
                // The client public key is AES-encrypted with the fixed client key and saved as
                // the client key, with the server key version as the code version. encode sends
                // these values as ck and code_version. Failures here are only logged.
                if (!TextUtils.isEmpty(keyInfo.localPublicKey)) {
                    byte[] aesCliBuf = Base64.decode(keyInfo.localPublicKey.getBytes());
                    byte[] aesKeyBuf = "<CLIENT_AES_KEY>".getBytes();
                    byte[] enBuf = new byte[Coded.getInstance().computeOutputLength(aesCliBuf.length, 1)];
                    int len = Coded.getInstance().aesEncode(aesCliBuf, aesCliBuf.length, aesKeyBuf, aesKeyBuf.length, enBuf);
                    byte[] enData = new byte[len];
                    for (int i = 0; i < len; i++) {
                        enData[i] = enBuf[i];
                    }
                    APIKeyholder.getInstance().setClientKey(Base64.encode(enData));
                    APIKeyholder.getInstance().setCodeVerson("" + keyInfo.serverPublicKeyVersion);
                }
            } catch (Exception e) {
                Log4Android.getInstance().e(e);
            }
            String key = generator.getLHash();
            // The key version is set only when a hash exists; encode sends it as the X-KV form
            // field for login requests.
            if (!StringUtils.isEmpty(key)) {
                APIKeyholder.getInstance().setKeyVersion(key);
            }
        }
    }

    /**
     * gzip
     *
     * @param compressed
     * @return
     */
    private static String gzipDecompress(byte[] compressed) {
        ByteArrayInputStream inputStream = null;
        GZIPInputStream gis = null;
        InputStreamReader reader = null;
        BufferedReader bf = null;
        try {
            inputStream = new ByteArrayInputStream(compressed);
            gis = new GZIPInputStream(inputStream);
            reader = new InputStreamReader(gis, "UTF-8");
            bf = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String tempStr = null;
            // readLine drops line breaks, so a multi-line payload is joined without newlines. Any
            // error returns null after the streams are closed in finally.
            while ((tempStr = bf.readLine()) != null) {
                sb.append(tempStr);
            }
            return sb.toString();
        } catch (Exception e) {
            MDLog.printErrStackTrace(EncManager.TAG, e);
        } finally {
            IOUtils.closeQuietly(bf);
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(gis);
            IOUtils.closeQuietly(inputStream);
        }

        return null;
    }

    /**
     * 生成sign
     *
     * @param formDataByte
     * @param headerData
     * @param key
     * @return
     */
    private String getSign(byte[] formDataByte, Map<String, String> headerData, String key) {
        // An empty signature is returned when the key is missing or shorter than 8 bytes.
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        byte[] keyByte = key.getBytes();
        if (keyByte.length < 8) {
            return "";
        }
        //需要时将User-Agent拼接在签名内容之前
        String userAgent = HttpRequestHelper.needAppendCustomAngent(headerData) ? EncManager.getEnConfig().getUserAgent() : "";
        byte[] userAgentBytes = userAgent.getBytes(Charset.forName("UTF-8"));

        if (formDataByte != null) {
            try {
                byte[] finalSignBody = new byte[formDataByte.length + userAgentBytes.length];
                for (int i = 0; i < userAgentBytes.length; i++) {
                    finalSignBody[i] = userAgentBytes[i];
                }
                for (int i = 0; i < formDataByte.length; i++) {
                    finalSignBody[i + userAgentBytes.length] = formDataByte[i];
                }
                String ret = Coded.getInstance().sign(finalSignBody, keyByte);
                return ret;
            } catch (Exception e) {
                return "";
            }
        } else if (userAgentBytes.length > 0) {
            return Coded.getInstance().sign(userAgentBytes, keyByte);
        }
        return "";
    }

}

/*
 * Singleton key store that encrypts and decrypts payloads through the native Coded AES routines,
 * taking its keys from a KeyHolder. Every data method uses the holder's AES key as bytes, while
 * getAuthorPk first Base64-decodes the client public key and then encrypts it under a constant
 * key. encryptMessage and decryptMessage size a buffer with computeOutputLength, run the codec,
 * then copy out only the bytes it reports. setBaseKeyHolder and reset replace the holder, so later
 * calls use the new keys.
 */
package com.talvetra.molive.impb.keystore;

import com.talvetra.im.client.keystore.IKeyStore;
import com.talvetra.molive.im.sauthv3.KeyHolder;
import com.talvetra.momo.util.encaes.AES256JNCryptor;
import com.talvetra.momo.util.jni.Base64;
import com.talvetra.momo.util.jni.Coded;

/**
 * @description key存储模块
 */
public class PbKeyStore implements IKeyStore {

    /**
     * Replaceable through setBaseKeyHolder or reset; every key lookup below reads this field at
     * call time.
     */
    private KeyHolder baseKeyHolder = new KeyHolder();
    AES256JNCryptor aes256JNCryptor = new AES256JNCryptor();

    /**
     * 用于存储公钥以及服务器公钥
     */
    private PbKeyStore() {
    }


    private static PbKeyStore ourInstance = new PbKeyStore();

    public static PbKeyStore getInstance() {
        return ourInstance;
    }

    public KeyHolder getBaseKeyHolder() {
        return baseKeyHolder;
    }

    public void setBaseKeyHolder(KeyHolder baseKeyHolder) {
        this.baseKeyHolder = baseKeyHolder;
    }

    @Override
    public byte[] getAuthorPk() {
        String hPublicKey = baseKeyHolder.getClientPubKey();
        // The stored public key is Base64 text; decoding it yields the raw bytes that are then
        // encrypted.
        byte[] base64Decoded = Base64.decode(hPublicKey.getBytes());
        return encryptMessage(base64Decoded, "AUTH_KEY_PLACEHOLDER".getBytes());

    }

    @Override
    public byte[] getEncrypt(byte[] data) {
        String secret = baseKeyHolder.getAesKey();
        // The key string is turned into bytes with the default charset before it is passed to the
        // codec.
        return encryptMessage(data, secret.getBytes());

    }

    @Override
    public byte[] getAuthorEncrypt(byte[] data) {

        String hSecret = baseKeyHolder.getAesKey();
        // Authentication data uses the same AES key as normal data in this store.
        return encryptMessage(data, hSecret.getBytes());

    }

    @Override
    public byte[] getDecryptAuthor(byte[] data) {

        String hSecret = baseKeyHolder.getAesKey();
        return decryptMessage(data, hSecret.getBytes());


    }

    @Override
    public byte[] getDecryptNormalData(byte[] data) {
        String secret1 = baseKeyHolder.getAesKey();

        return decryptMessage(data, secret1.getBytes());
    }


    private String downAesKey;

    @Override
    public void setDownAesKey(String downAesKey) {
        this.downAesKey = downAesKey;
    }

    @Override
    public void reset() {
        if (baseKeyHolder != null) {
            baseKeyHolder = new KeyHolder();
            aes256JNCryptor = new AES256JNCryptor();
        }
    }

    @Override
    public void setRpublicKey(String publicKey, String clientSEQ) {
        baseKeyHolder.setRpublicKey(publicKey, clientSEQ);
    }

    /**
     * 解密resposne 内容
     *
     * @param buf 原始数据
     * @param key aes key
     * @return 返回解密后的byte数据
     */
    public byte[] decryptMessage(byte[] buf, byte[] key) {
        // The same sizing call is made with 2 here and 1 in encryptMessage; the buffer takes that
        // length and aesDecode returns how many bytes it actually filled.
        int maxDecodeLength = Coded.getInstance().computeOutputLength(buf.length, 2);
        byte[] bufdec = new byte[maxDecodeLength];
        int decodeLength = Coded.getInstance().aesDecode(buf, buf.length, key, key.length, bufdec);

        // Trims the result to the reported length, e.g. 37 bytes written into a 48-byte buffer
        // returns a 37-byte array; a negative length would throw NegativeArraySizeException.
        byte[] decodeBufout = new byte[decodeLength];
        for (int i = 0; i < decodeLength; i++) {
            decodeBufout[i] = bufdec[i];
        }

        return decodeBufout;
    }

    /**
     * 加密request
     *
     * @param buf 原始数据
     * @param key aes key
     * @return 返回加密后的byte数据
     */
    public byte[] encryptMessage(byte[] buf, byte[] key) {
        int maxEncodeLength = Coded.getInstance().computeOutputLength(buf.length, 1);
        byte[] bufenc = new byte[maxEncodeLength];
        int encodeLength = Coded.getInstance().aesEncode(buf, buf.length, key, key.length, bufenc);

        // Same trimming as decryptMessage: only the first encodeLength bytes of the oversized
        // buffer are returned.
        byte[] encodeBufout = new byte[encodeLength];
        for (int i = 0; i < encodeLength; i++) {
            encodeBufout[i] = bufenc[i];
        }

        return encodeBufout;
    }


}

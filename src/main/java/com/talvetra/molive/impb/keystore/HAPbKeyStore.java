/*
 * Singleton key store that encrypts and decrypts payloads with AES256JNCryptor, taking its
 * passphrases from a BaseKeyHolder. Normal data uses the holder's secret, authentication data uses
 * its HSecret, and the client public key is encrypted under a constant passphrase. reset swaps in
 * a new holder and cryptor, so keys stored earlier through setRpublicKey are gone afterwards.
 */
package com.talvetra.molive.impb.keystore;

import com.talvetra.im.client.keystore.IKeyStore;
import com.talvetra.molive.im.BaseKeyHolder;
import com.talvetra.momo.util.encaes.AES256JNCryptor;
import com.talvetra.momo.util.encaes.CryptorException;

/**
 * @description HA模块 key存储模块以及已抽离到HA模块中的 aes 加密解密方式
 */
public class HAPbKeyStore implements IKeyStore {

    /**
     * reset replaces this holder rather than clearing it, so a reference taken earlier from
     * getBaseKeyHolder keeps the old keys.
     */
    private BaseKeyHolder baseKeyHolder=new BaseKeyHolder();
    AES256JNCryptor aes256JNCryptor = new AES256JNCryptor();

    /**
     * 用于存储公钥以及服务器公钥
     */
    private HAPbKeyStore() {
    }


    /**
     * Created when the class loads; with the private constructor this is the only instance.
     */
    private static HAPbKeyStore ourInstance = new HAPbKeyStore();

    public static HAPbKeyStore getInstance() {
        return ourInstance;
    }

    public BaseKeyHolder getBaseKeyHolder() {
        return baseKeyHolder;
    }

    @Override
    public byte[] getAuthorPk() throws CryptorException {
        // getInstance returns this same object, so the holder read here is the current field.
        String hPublicKey = getInstance().getBaseKeyHolder().getHPublicKey();
        return aes256JNCryptor.encryptData(hPublicKey.getBytes(), "AUTH_KEY_PLACEHOLDER".toCharArray());

    }

    @Override
    public byte[] getEncrypt(byte[] data) throws CryptorException {
        String secret = getInstance().getBaseKeyHolder().getSecret();
        // toCharArray is called directly on the secret, so a null secret from the holder throws
        // NullPointerException.
        return aes256JNCryptor.encryptData(data, secret.toCharArray());

    }

    @Override
    public byte[] getAuthorEncrypt(byte[] data) throws CryptorException {

        String hSecret = getInstance().getBaseKeyHolder().getHSecret();
        return aes256JNCryptor.encryptData(data, hSecret.toCharArray());

    }

    @Override
    public byte[] getDecryptAuthor(byte[] data) throws CryptorException {

        String hSecret = getInstance().getBaseKeyHolder().getHSecret();
        System.out.println(">>>>>>>>>>>>>:" + data);
        // Pairs with getAuthorEncrypt: both use HSecret, so data encrypted there decrypts here
        // only while the holder is unchanged.
        return aes256JNCryptor.decryptData(data, hSecret.toCharArray());


    }

    @Override
    public byte[] getDecryptNormalData(byte[] data) throws CryptorException {
        String secret1 = getInstance().getBaseKeyHolder().getSecret();
        return aes256JNCryptor.decryptData(data, secret1.toCharArray());
    }


    private String downAesKey;

    @Override
    public void setDownAesKey(String downAesKey) {
        this.downAesKey = downAesKey;
    }

    @Override
    public void reset() {
        if (baseKeyHolder != null) {
            baseKeyHolder = new BaseKeyHolder();
            // The cryptor is recreated together with the holder.
            aes256JNCryptor   =    new AES256JNCryptor();

        }
    }

    @Override
    public void setRpublicKey(String publicKey, String clientSEQ) {
        baseKeyHolder.setRpublicKey(publicKey, clientSEQ);
    }
}

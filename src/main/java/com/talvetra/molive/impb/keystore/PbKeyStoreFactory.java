/*
 * Singleton factory that picks the key store from PbConfig's type: 1 selects PbKeyStore, while 2
 * or any other value selects HAPbKeyStore. The type is read on each call, so a config change
 * alters which store and holder are returned afterwards.
 */
package com.talvetra.molive.impb.keystore;

import com.talvetra.im.client.keystore.IKeyStore;
import com.talvetra.im.client.keystore.KeyStoreFactory;
import com.talvetra.molive.im.BaseKeyHolder;
import com.talvetra.molive.impb.PbConfig;

/**
 * @description 钥匙保存工厂类，方便选择不同的加密方式
 */
public class PbKeyStoreFactory extends KeyStoreFactory {

    private static PbKeyStoreFactory instance = new PbKeyStoreFactory();

    private PbKeyStoreFactory() {
    }

    public static PbKeyStoreFactory createFactory() {
        return instance;
    }

    /**
     * 创建一个对象keystore
     */
    @Override
    public IKeyStore createKeyStore() {
        // Keep this mapping in step with getBaseKeyHolder so the store and the holder always come
        // from the same class.
        switch (PbConfig.obtain().getType()) {
            case 1:
                return PbKeyStore.getInstance();
            case 2:
                return HAPbKeyStore.getInstance();
            default:
                return HAPbKeyStore.getInstance();

        }

    }

    /**
     * 获取当前类型keystore对应的key holder
     */
    public BaseKeyHolder getBaseKeyHolder() {
        // Type 1 returns PbKeyStore's KeyHolder as a BaseKeyHolder, so KeyHolder must be
        // assignable to BaseKeyHolder for this to compile.
        switch (PbConfig.obtain().getType()) {
            case 1:
                return PbKeyStore.getInstance().getBaseKeyHolder();
            case 2:
                return HAPbKeyStore.getInstance().getBaseKeyHolder();
            default:
                return HAPbKeyStore.getInstance().getBaseKeyHolder();

        }
    }

}

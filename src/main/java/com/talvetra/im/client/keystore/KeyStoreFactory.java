/*
 * Abstract factory whose subclasses choose which IKeyStore implementation createKeyStore returns.
 */
package com.talvetra.im.client.keystore;

public abstract class KeyStoreFactory {

    /**
     * 生成一个keystore实例
     */
    public abstract IKeyStore createKeyStore();
}

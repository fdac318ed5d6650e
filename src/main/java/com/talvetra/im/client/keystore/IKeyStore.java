/*
 * Declares a key store contract: setters that take key material and a timestamp as strings,
 * byte-array encrypt and decrypt operations plus getAuthorPk that may throw CryptorException, and
 * reset.
 */
package com.talvetra.im.client.keystore;

import com.talvetra.momo.util.encaes.CryptorException;

public interface IKeyStore {
	
	public void setDownAesKey(String data);
	
	public void setRpublicKey(String key,String timestamp);
 

	
	public byte [] getEncrypt(byte[] data) throws CryptorException;
	
	public byte[] getDecryptAuthor(byte[] data) throws CryptorException;
	
	public byte[] getAuthorEncrypt(byte[] data) throws CryptorException;
    
	public byte[] getAuthorPk() throws CryptorException;

	
	public byte[] getDecryptNormalData(byte[] data) throws CryptorException;
	
	public void reset();
}

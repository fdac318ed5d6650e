/*
 * Common view of a packet: its id, its type, raw data, and a body that getBody may decrypt.
 */
package com.talvetra.im.client.packet;

import com.talvetra.momo.util.encaes.CryptorException;

public interface Packet  {

	/**
	 * 将包内容进行解密，将消息主体直接返回
	 */
	public byte[] getBody() throws CryptorException;
	
	public byte[] getData() ;
	
	/**
	 * 获取包的id
	 */
	public String getId();
	
	/**
	 * 获取包的类型
	 */
	public String getPacketType();
	
}

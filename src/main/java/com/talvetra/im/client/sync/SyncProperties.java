/*
 * Holds client sync settings: a 15000-millisecond sync timeout constant, a file path read through
 * getFilePath, a File and a Type token.
 */
package com.talvetra.im.client.sync;

import java.io.File;
import java.lang.reflect.Type;

public class SyncProperties {
	
	//协议同步超时等待时间(15秒)
	public static final int TIMEOUT_SYNC = 15 * 1000;
	
	private String filePath = null;
	
	private File file = null;
	
	Type typeToken;
	
	public SyncProperties(String filePath) {
	}
	
	public String getFilePath() {
		return filePath;
	}
}

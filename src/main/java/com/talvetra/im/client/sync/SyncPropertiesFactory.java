/*
 * Hands out SyncProperties per path, caching one in a static field that every factory object
 * shares.
 */
package com.talvetra.im.client.sync;

import java.io.File;

public class SyncPropertiesFactory {

	private static SyncProperties instance;
	
	/**
	 * 获取客户端数据同步配置，路径相同时复用已有实例
	 */
	public final SyncProperties getSyncProperties(String path){
		// Rebuilds when nothing is cached, the cached path is null, or it differs from path.
		if(null ==instance || instance.getFilePath() == null || !instance.getFilePath().equals(path)){
			instance = buildSyncProperties(path);
		}
		
		return  instance;
	}
	
	protected SyncProperties buildSyncProperties(String path){
		try{
			
			return new SyncProperties(path);
		}catch(Exception e){
			// If construction throws, the file at path is deleted and construction is tried once
			// more; a second failure propagates.
			new File(path).delete();
			return new SyncProperties(path);
		}
	}
	
	public SyncNetWorkMonitor getSyncNetWorkMonitor(){
		SyncNetWorkMonitor networkmonitor = new SyncNetWorkMonitor();
		return networkmonitor;
	}
}

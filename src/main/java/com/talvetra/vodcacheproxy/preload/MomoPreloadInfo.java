/*
 * Gates preload setup on AppContext.DEBUGGABLE. In a build that is not debuggable, isOpen returns
 * false and updateConfig, install and unInstall return at once.
 */
package com.talvetra.vodcacheproxy.preload;

import android.app.ActivityManager;
import android.content.Context;

import com.talvetra.mmutil.app.AppContext;

public class MomoPreloadInfo {

	
	public static boolean isOpen() {
		if (!AppContext.DEBUGGABLE) {
			return false;
		}
		return true;
	}
	
	public static void updateConfig(boolean open) {
		if (!AppContext.DEBUGGABLE) {
			return;
		}
	}
	
	public static void install(Context context) {
		if (!AppContext.DEBUGGABLE) {
			return;
		}
		// Finds this process's name by matching its pid among the running app processes. It stops
		// when no entry matches, or when the name has no ":", the separator Android puts in the
		// names of an app's secondary processes.
		int pid = android.os.Process.myPid();
		String process = null;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				process = appProcess.processName;
				break;
			}
		}
		if (process == null) {
			return;
		}
		if (!process.contains(":")) {
			return;
		}
	}

	private static void performInit(Context context) {
	}

	public static void unInstall() {
		if (!AppContext.DEBUGGABLE) {
			return;
		}
	}
	
}

/*
 * Names each share target; the WeChat callback looks up its handlers and platform settings by
 * these values.
 */
package com.talvetra.molive.share;

public enum PlatformType {

	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA_WB, COPY_URL
	
}

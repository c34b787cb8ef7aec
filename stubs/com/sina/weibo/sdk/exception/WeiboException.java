/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service that no registry serves and
 * that is not rebuilt here; it reaches no network.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}

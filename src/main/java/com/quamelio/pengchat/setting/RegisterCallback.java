/*
 * Receives each registration outcome from DeviceRegistrar; errorInfo carries a short message on
 * success and on failure.
 */
package com.quamelio.pengchat.setting;

public interface RegisterCallback {
	public void onRegisterResult(boolean success, String errorInfo);
}

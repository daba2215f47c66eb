package com.quamelio.pengchat.upload;

public interface UploadCallback {
	
	/**
	 * message holds the response body when resultCode is 1, and the failure otherwise.
	 */
	public void onUploadResult(int resultCode, String message);
}

package com.quamelio.pengchat.upload;

public interface UploadCallback {
	
	/**
	 * Despite the name, failMsg holds the response body when resultCode is 1.
	 */
	public void onUploadResult(int resultCode, String failMsg);
}

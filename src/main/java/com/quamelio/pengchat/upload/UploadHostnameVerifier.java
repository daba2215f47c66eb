/*
 * Checks HTTPS hostnames for uploads by asking HttpsURLConnection for its current default verifier
 * on each call, so a default installed later also applies.
 */
package com.quamelio.pengchat.upload;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class UploadHostnameVerifier implements HostnameVerifier {
	
	final FileUploader uploader;
	
	UploadHostnameVerifier(FileUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}

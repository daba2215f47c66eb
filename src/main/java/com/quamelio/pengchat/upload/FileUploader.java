/*
 * Posts one file, plus optional text fields, to a URL as a multipart/form-data request on a new
 * background thread, and reports the outcome through a single UploadCallback. uploadFile and
 * uploadFilePath check the input. doUpload then writes each field part, the file part and the
 * closing boundary. It reads the status and, on HTTP 200, reads the body as UTF-8. Result codes
 * are 1 for success with the body, 2 when the file is missing and 3 for HTTP or I/O failure.
 */
package com.quamelio.pengchat.upload;

import com.quamelio.pengchat.util.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class FileUploader {
	
	/**
	 * Static, so one random boundary is shared by every request in the process; by the multipart
	 * format it must not occur inside any part's content.
	 */
	private final static String boundary = UUID.randomUUID().toString();

	private int connectTimeout = 10000;
	private int readTimeout = 10000;

	private UploadCallback callback;

	private FileUploader() {
		// do nothing
	}
	
	private static int uploadSeconds = 0;
	
	private static FileUploader instance;
	public static FileUploader getInstance() {
		if (instance == null) {
			instance = new FileUploader();
		}
		return instance;
	}

	private void notifyCallback(int resultCode, String message) {
		if (callback != null) {
			callback.onUploadResult(resultCode, message);
		}
	}
	
	/**
	 * Runs on the caller's thread and blocks until the response is read; uploadFile is what moves
	 * it off the calling thread.
	 */
	final void doUpload(File file,String fileKey,String url,Map<String, String> params){
		uploadSeconds=0;
		int fileBytes = 0;
		long startTm = System.currentTimeMillis();
		// post请求的url
		URL urlObj;
		try {
			urlObj = new URL(url);
			HttpURLConnection con;
			if (urlObj.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection connHttps = (HttpsURLConnection) urlObj.openConnection();
				// Only HTTPS connections get the custom hostname verifier; plain HTTP needs none.
				connHttps.setHostnameVerifier(new UploadHostnameVerifier(this));
				con = connHttps;
			} else {
				con = (HttpURLConnection) urlObj.openConnection();
			}

			// 设置通用的请求属性
			con.setReadTimeout(readTimeout);
			con.setConnectTimeout(connectTimeout);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Charset", "utf-8"); // 设置编码;
			con.setRequestProperty("connection", "keep-alive");
			con.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary); // 设置内容类型;
			
			con.getOutputStream();
			DataOutputStream os = new DataOutputStream(con.getOutputStream());
			
			// params可以封装一些别的参数在这里面
			// Last boundary includes an additional "--" after boundary.
			if (params != null && params.size() > 0) {
				Iterator<String> iter = params.keySet().iterator();
				while (iter.hasNext()) {
					StringBuffer strBuf = new StringBuffer();
					String inputName = iter.next();
					String inputValue = params.get(inputName);
					
					// Each field becomes a part: a dash-dash boundary line, a Content-Disposition
					// header, a blank line, the value and CRLF. Fields go in the map's key
					// iteration order.
					strBuf.append("--").append(boundary).append("\r\n");
					strBuf.append("Content-Disposition: form-data; name=\"").append(inputName).append("\"").append("\r\n");
					strBuf.append("\r\n");
					strBuf.append(inputValue).append("\r\n");
					String param = strBuf.toString();
					
					Logger.info("UploadUtil", inputName+"="+param+"##");
					
					os.write(param.getBytes());
				}
			}
			
			
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("--").append(boundary).append("\r\n");
			strBuf.append("Content-Disposition:form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"\r\n");
			// The file part always declares image/pjpeg, whatever the file actually contains.
			strBuf.append("Content-Type:image/pjpeg\r\n");
			strBuf.append("\r\n");
			
			String fileHead = strBuf.toString();
			Logger.info("UploadUtil", file.getName()+"="+fileHead+"##");
			os.write(fileHead.getBytes());
			InputStream is = new FileInputStream(file);
			byte[] bufferOut = new byte[1024];
			int bytes = 0;
    		
			try {
				while ((bytes = is.read(bufferOut)) != -1) {
					fileBytes += bytes;
					os.write(bufferOut, 0, bytes);
				}
			} finally {
				is.close();
			}
			
			os.write("\r\n".getBytes());
			// The closing delimiter, the boundary with a trailing "--", is what multipart parsers
			// expect to end the body after the last part.
			byte[] ends = ("--" + boundary + "--" + "\r\n").getBytes();
			os.write(ends);
			os.flush();
			os.close();
			
			// 获取响应码和响应内容
			int responseCode = con.getResponseCode();
			String responseMsg = con.getResponseMessage();

			// Whole seconds, truncated: a 2,700 ms upload records 2.
			uploadSeconds = (int)((System.currentTimeMillis() - startTm)/1000);
						
			Logger.debug("UploadUtil", "response code:" + responseCode+" response msg:"+responseMsg);

			// Only 200 counts as success; any other code, including other 2xx codes, reports 3
			// with the code in the message.
			if (responseCode == HttpURLConnection.HTTP_OK) { // 正常响应
				InputStream inbuf = con.getInputStream();
				InputStreamReader reader = new InputStreamReader(inbuf, "UTF-8");
				char[] buf = new char[1024];
				StringBuilder retBuf = new StringBuilder();
				int read;
				// 响应内容为空时read为-1
				while ((read = reader.read(buf)) != -1) {
					retBuf.append(buf, 0, read);
				}
				String ret = retBuf.toString();
				reader.close();

				Logger.debug("UploadUtil", "result : " + ret);
				notifyCallback(1, ret);
			} else {
				Logger.error("UploadUtil", "request error");
				notifyCallback(3, "upload file err(" + responseCode + ")");
			}
			con.disconnect();
		} catch (MalformedURLException e) {
			notifyCallback(3, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			notifyCallback(3, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The callback is read when each result is reported, not when an upload starts, so setting a
	 * new one also redirects uploads still running. For codes 1 and 3 it is called on the upload
	 * thread.
	 */
	public void setCallback(UploadCallback callback) {
		this.callback = callback;
	}

	public void uploadFile(final File file,final String fileKey,final String uploadUrl,final Map<String, String> params) {
		if (file == null || !file.exists()) {
			notifyCallback(2, "file not exist");
			return;
		}
		Logger.info("UploadUtil","request URL="+uploadUrl);
		Logger.info("UploadUtil","request fileName="+file.getName());
		Logger.info("UploadUtil","request fileKey="+fileKey);
		
		// Starts a new thread per call; concurrent uploads share this instance and its callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doUpload(file,fileKey,uploadUrl,params);
			}
		}).start();
	}

	public void uploadFilePath(String filePath, String fileKey,String uploadUrl,Map<String, String> params) {
		// Only null is rejected here; whether the path exists is checked by uploadFile.
		if (filePath == null) {
			notifyCallback(2, "file not exist");
			return;
		}
		try {
			File file = new File(filePath);
			uploadFile(file,fileKey,uploadUrl,params);
		} catch (Exception e) {
			notifyCallback(2, "file not exist");
			e.printStackTrace();
		}
	}
}

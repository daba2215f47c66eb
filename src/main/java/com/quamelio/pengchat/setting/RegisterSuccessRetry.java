/*
 * Posted by RegisterSuccessListener after an unparseable response; re-sends the request and keeps
 * the shared retry count.
 */
package com.quamelio.pengchat.setting;

class RegisterSuccessRetry implements Runnable{
	final RegisterSuccessListener listener;
	
	RegisterSuccessRetry(RegisterSuccessListener listener){
		this.listener=listener;
	}
	@Override
	public void run() {
		listener.registrar.requestRegister();
	}
}

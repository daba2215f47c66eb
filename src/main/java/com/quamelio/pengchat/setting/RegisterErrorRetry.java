/*
 * Posted by RegisterErrorListener; re-sends the registration request without resetting the shared
 * retry count.
 */
package com.quamelio.pengchat.setting;

class RegisterErrorRetry implements Runnable{
	
	final RegisterErrorListener listener;
	
	RegisterErrorRetry(RegisterErrorListener listener){
		this.listener=listener;
	}
	@Override
	public void run()
	{
		listener.registrar.requestRegister();
	}
	
}

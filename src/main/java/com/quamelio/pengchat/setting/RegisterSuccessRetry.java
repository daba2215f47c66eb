package com.quamelio.pengchat.setting;

/**
 * Runs on the registrar's Handler 500 ms after a failed parse and re-sends the request.
 */
class RegisterSuccessRetry implements Runnable{
	final RegisterSuccessListener outer;
	
	RegisterSuccessRetry(RegisterSuccessListener o){
		outer=o;
	}
	@Override
	public void run() {
		outer.outer.requestRegister();
	}
}

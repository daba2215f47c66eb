package com.quamelio.pengchat.setting;

/**
 * Delayed task that re-sends registration after a network error.
 */
class RegisterErrorRetry implements Runnable{
	
	final RegisterErrorListener outer;
	
	RegisterErrorRetry(RegisterErrorListener o){
		outer=o;
	}
	@Override
	public void run()
	{
		outer.outer.requestRegister();
	}
	
}

/*
 * Runs a task while tying a ProgressDialog to a CropTask's show, hide and complete events. The
 * constructor registers this object as a listener. When run finishes, finishRunnable is posted to
 * the handler to unregister and dismiss. If the CropTask reports completion first, finishRunnable
 * runs at once instead.
 */
package com.quamelio.pengchat.activity;

import android.app.ProgressDialog;
import android.os.Handler;

import com.quamelio.pengchat.custom.cropimage.CropTask;
import com.quamelio.pengchat.custom.cropimage.CropTaskListener;

class ProgressRunnable extends CropTaskListener implements Runnable {
	final CropTask cropTask;
	final ProgressDialog progressDialog;
	private final Handler handler;
	private final Runnable task;
	private final Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			cropTask.removeListener(ProgressRunnable.this);
			// The dialog is dismissed only while it still has a window.
			if (progressDialog.getWindow() != null) {
				progressDialog.dismiss();
			}
		}
	};

	public ProgressRunnable(CropTask cropTask, Runnable task,
			ProgressDialog progressDialog, Handler handler) {
		this.cropTask = cropTask;
		this.progressDialog = progressDialog;
		this.task = task;
		this.cropTask.addListener(this);
		this.handler = handler;
	}

	@Override
	public void onTaskComplete(CropTask cropTask) {
		finishRunnable.run();
		// Drops any pending post so the finish steps are not repeated after completion.
		handler.removeCallbacks(finishRunnable);
	}

	@Override
	public void onTaskHidden(CropTask cropTask) {
		progressDialog.hide();
	}

	@Override
	public void onTaskShown(CropTask cropTask) {
		progressDialog.show();
	}

	@Override
	public void run() {
		try {
			task.run();
		} finally {
			handler.post(finishRunnable);
		}
	}
}

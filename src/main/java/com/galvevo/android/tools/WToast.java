/*
 * Shows a toast from any thread. show starts this thread, which posts a Runnable to the activity's
 * UI thread, and that Runnable builds and displays the toast.
 */
package com.galvevo.android.tools;

import android.app.Activity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class WToast extends Thread {
	/**
	 * The activity is held weakly, so a pending toast does not keep it alive. If the activity has
	 * been collected by the time run executes, nothing is shown.
	 */
	private WeakReference<Activity> mActivity;

	private String sMessage;
	private int duration;

	/**
	 * Passed straight to Toast.makeText; they match Toast's short and long durations.
	 */
	public static int LENGTH_SHORT = 0;
	public static int LENGTH_LONG = 1;

	private WToast() {
	}

	private WToast(Activity activity, String sMessage) {
		mActivity = new WeakReference<Activity>(activity);
		this.sMessage = sMessage;
	}

	public void show() {
		// A Thread can be started only once, so each instance can show its message at most once.
		this.start();
	}

	public static WToast makeText(Activity activity, String sMessage, int duration) {
		WToast wToast = new WToast(activity, sMessage);
		wToast.duration = duration;
		return wToast;
	}

	@Override
	public void run() {
		Activity activity = mActivity.get();
		if (activity != null) {
			activity.runOnUiThread(new MessageRunnable(activity, sMessage, duration));
		}
	}

	class MessageRunnable implements Runnable {
		private String sMessage = null;
		private int duration;
		private Activity aActivity = null;

		@SuppressWarnings("unused")
		private MessageRunnable() {
		}

		public MessageRunnable(Activity activity, String sMessage, int duration) {
			this.sMessage = sMessage;
			this.aActivity = activity;
			this.duration = duration;
		}

		@Override
		public void run() {
			Toast.makeText(aActivity, sMessage, duration).show();
		}
	}

}

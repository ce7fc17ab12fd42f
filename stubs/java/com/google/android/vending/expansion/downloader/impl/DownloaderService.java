/*
 * Stand-in for the expansion downloader's DownloaderService. A download needs the licence server's
 * consent first, and the licence server here always refuses, so the service never downloads: it
 * tells each client that updates through its messenger STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
	private static final String TAG = "DownloaderService";
	private int mState;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE && msg.replyTo != null) {
				Log.i(TAG, "licence refused: no download; client told state " + mState);
				Message state = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0);
				try {
					msg.replyTo.send(state);
				} catch (RemoteException e) {
					Log.w(TAG, "client gone", e);
				}
			}
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();
		// The licence server refuses this app, so no download is started.
		mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}
}

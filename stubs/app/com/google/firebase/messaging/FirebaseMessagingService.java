// Stand-in for Firebase Cloud Messaging's service (its SDK is not served here): as the push service
// would, it hands a delivered message intent to onMessageReceived and a new token to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import messaging.PushMessage;

public abstract class FirebaseMessagingService extends Service {
	/** A push message; its extras are the message Bundle. */
	public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
	/** A new push token, in the extra "token". */
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	/**
	 * Abstract here, while Firebase gives both callbacks empty defaults and passes a
	 * RemoteMessage.
	 */
	public abstract void onMessageReceived(PushMessage message);

	public abstract void onNewToken(String token);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
			onNewToken(intent.getStringExtra("token"));
		} else if (intent != null && ACTION_MESSAGE.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			onMessageReceived(new PushMessage(extras != null ? extras : new Bundle()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

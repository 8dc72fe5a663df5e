package com.ralredex.samm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;

import messaging.PushMessage;

import prefs.AppPrefs;

import push.NotificationInfo;

import app.session.BitmapLoader;

import setup.AppSetup;

import kotlin.jvm.internal.Intrinsics;

import threads.WorkerThread;

/**
 * Firebase Cloud Messaging service: shows a notification for each incoming message that carries
 * one, opening the sign-in screen with the message's "url" as "push_url", and passes new tokens
 * to a background task while signed in.
 */
public final class PushService extends FirebaseMessagingService {
	@Override
	public final void onMessageReceived(PushMessage message) {
		// Without a notification block, build one from the data bundle when it carries one
		NotificationInfo notification = message.notification;
		Bundle payload = message.bundle;
		if (notification == null && NotificationInfo.hasNotification(payload)) {
			message.notification = new NotificationInfo(payload);
		}
		NotificationInfo info = message.notification;
		// A message with neither a notification block nor one in its data bundle shows nothing.
		if (info == null) return;

		String title = info.title;
		if (title == null) {
			title = "SAMM";
		}
		String body = info.body;
		if (body == null) body = "";
		// The filtered map is stored on the message, so later reads reuse it.
		if (message.data == null) {
			// Keep only the string values that are not reserved messaging keys
			ArrayMap dataMap = new ArrayMap();
			for (String key : payload.keySet()) {
				Object value = payload.get(key);
				if (value instanceof String) {
					String stringValue = (String) value;
					if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
							&& !key.equals("message_type") && !key.equals("collapse_key")) {
						dataMap.put(key, stringValue);
					}
				}
			}
			message.data = dataMap;
		}
		String pushUrl = (String) message.data.getOrDefault("url", null);
		String tag = info.tag;
		AppSetup.initialize(this);
		// A missing "url" is passed as an empty "push_url".
		Intent intent = new Intent(this, LoginActivity.class).addFlags(0x14000000).putExtra("push_url", pushUrl != null ? pushUrl : "");
		Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");

		int intentFlag = 0xC000000; // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
		// Request codes range from 0 to 99999, for example 1,700,000,123,456 ms gives 23456;
		// distinct codes keep FLAG_UPDATE_CURRENT from rewriting an earlier notification's extras,
		// though codes repeat every 100 seconds.
		PendingIntent pi = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() % 100000), intent, intentFlag);

		// Big-text notification with the launcher image as large icon
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "samm");
		builder.setSmallIcon(R.drawable.ic_notification);
		Resources resource = getResources();
		Bitmap largeIcon = BitmapFactory.decodeResource(resource, R.mipmap.ic_launcher);
		builder.setLargeIcon(largeIcon);
		int accent = getColor(R.color.accent);
		builder.setColor(accent);
		// The builder and the style limit the length of the title, text and big text.
		builder.setContentTitle(title);
		builder.setContentText(body);

		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.bigText(body);
		builder.setStyle(style);

		builder.setAutoCancel(true);
		builder.setPriority(1);
		builder.setContentIntent(pi);
		Notification note = builder.build();
		Intrinsics.checkNotNullExpressionValue(note, "build(...)");
		// A SecurityException while posting is ignored, and the notification is dropped.
		try {
			// The remainder is nonnegative and fits an int, so each message gets a new id and
			// notifications stack unless two arrive in the same millisecond.
			int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
			notificationManager.notify(tag, notificationId, note);
		} catch (SecurityException ignored) {
		}
	}

	@Override
	public final void onNewToken(String token) {
		Intrinsics.checkNotNullParameter(token, "token");
		AppPrefs prefs = new AppPrefs(this);

		// New tokens are handed on only while signed in; otherwise nothing is done with the token
		// here.
		if (prefs.isSignedIn()) {
			BitmapLoader tokenTask = new BitmapLoader(prefs, token);
			new WorkerThread(tokenTask).start();
		}
	}

	public static final int DEFAULT_FLAGS = 0;
}

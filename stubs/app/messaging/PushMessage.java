// Stand-in for a Firebase Cloud Messaging message (its SDK is not served here): the message Bundle,
// its notification part when it has one, and the data map that the receiver fills.
package messaging;

import android.os.Bundle;

import java.util.Map;

import push.NotificationInfo;

public final class PushMessage {
	public final Bundle bundle;
	/**
	 * Null until filled; RemoteMessage derives its data itself.
	 */
	public Map data;
	public NotificationInfo notification;

	public PushMessage(Bundle bundle) {
		this.bundle = bundle;
		this.notification = NotificationInfo.hasNotification(bundle) ? new NotificationInfo(bundle) : null;
	}
}

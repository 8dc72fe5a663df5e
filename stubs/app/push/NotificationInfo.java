// Stand-in for the notification part of a Firebase Cloud Messaging message (its SDK is not served
// here): title, body and tag read from the message Bundle's "gcm.notification." keys.
package push;

import android.os.Bundle;

public final class NotificationInfo {
	public static final String PREFIX = "gcm.notification.";

	public final String title;
	public final String body;
	public final String tag;

	public NotificationInfo(Bundle bundle) {
		this.title = bundle.getString(PREFIX + "title");
		this.body = bundle.getString(PREFIX + "body");
		this.tag = bundle.getString(PREFIX + "tag");
	}

	/** Whether the Bundle carries a notification: any key under the notification prefix. */
	public static boolean hasNotification(Bundle bundle) {
		for (String key : bundle.keySet()) {
			// Only this prefix counts; Firebase also counts gcm.n.e set to 1.
			if (key.startsWith(PREFIX)) {
				return true;
			}
		}
		return false;
	}
}

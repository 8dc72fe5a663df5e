/*
 * Registers the push notification channel before anything posts to it. Below API level 26 channels
 * do not exist, so initialize does nothing there.
 */
package setup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ralredex.samm.R;

public final class AppSetup {
	/** The channel that PushService posts to. */
	public static final String CHANNEL_ID = "samm";

	/** Creates the notification channel (API 26+); creating it again changes nothing. */
	public static void initialize(Context context) {
		if (Build.VERSION.SDK_INT >= 26) {
			// The channel's visible name is the app-name string, and high importance lets its
			// notifications appear as heads-up alerts.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_HIGH);
			context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}
	}
}

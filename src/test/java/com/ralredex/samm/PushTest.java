/*
 * Drives the push service through Robolectric, either with start intents shaped like Firebase
 * deliveries or by calling it directly. It checks two results. Push tokens reach the test server
 * only while a stored sign-in exists. A message becomes a notification whose tap opens the sign-in
 * screen carrying the message's link. The notification manager's shadow collects what was posted,
 * and WebServer records the tokens that were registered.
 */
package com.ralredex.samm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import app.session.SessionClient;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;
import java.util.Set;

import messaging.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Creates PushService and runs one start command; the service base routes the intent by its
	 * action to onNewToken or onMessageReceived and then stops itself.
	 */
	private static void deliver(Intent intent) {
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Every notification posted to the app's NotificationManager during this test, as its
	 * Robolectric shadow recorded them.
	 */
	private static List<Notification> shown() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void tokensAreRegisteredWhileSignedIn() throws Exception {
		try (WebServer server = WebServer.start()) {
			// With no stored sign-in, registration returns false before any request goes out, so
			// the server's request log stays empty.
			assertFalse(SessionClient.INSTANCE.registerPushToken(server.base(), "customer", "t0", false));
			assertTrue(server.requests.isEmpty());

			SessionClient.login(server.base(), "customer", "alice", "secret", 0);
			// Removing the stored password leaves the app not signed in, so the token delivered
			// next must not reach the server.
			Fixtures.signedIn(server.base(), "customer", "alice", "secret").store.edit().remove("password").commit();
			// The same intent is reused for both deliveries; putExtra replaces the token extra, so
			// each delivery carries only its own token.
			Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN);
			deliver(newToken.putExtra("token", "signed-out"));
			// Storing the sign-in again restores the password; opening the main screen then
			// registers the current Firebase token.
			Fixtures.signedIn(server.base(), "customer", "alice", "secret");
			Robolectric.buildActivity(MainActivity.class).setup();
			String token = FirebaseMessaging.getInstance().getToken().getResult();
			Fixtures.until(() -> server.pushTokens.contains(token));
			deliver(newToken.putExtra("token", "new"));
			// Equality rather than containment proves that the token delivered while signed out
			// was never registered.
			Fixtures.until(() -> server.pushTokens.equals(Set.of(token, "new")));
		}
	}

	@Test
	public void aNotificationOpensSignInWithItsUrl() {
		// A Bundle in Firebase's message form: the gcm.notification. keys make the notification
		// part, and url stays an ordinary data key.
		Bundle message = new Bundle();
		message.putString("gcm.notification.title", "Order 7");
		message.putString("gcm.notification.body", "Your order has shipped.");
		message.putString("url", "https://shop.example.com/orders/7");
		deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtras(message));
		// The test expects the app's own channel, the title, the body as both text and big text, a
		// color taken from a resource, and auto-cancel.
		Notification note = shown().get(0);
		assertEquals("samm", note.getChannelId());
		assertEquals("Order 7", note.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your order has shipped.", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Your order has shipped.", note.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(RuntimeEnvironment.getApplication().getColor(2131034881), note.color);
		assertTrue((note.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// A tap goes to LoginActivity, not the main screen, with the message's url in push_url, so
		// the page can be opened once sign-in is done.
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("https://shop.example.com/orders/7", tap.getStringExtra("push_url"));
	}

	@Test
	public void reservedDataKeysAreDroppedAndDefaultsApply() {
		// setupService creates the service without a start intent, so onMessageReceived is called
		// directly with a hand-built message.
		PushService service = Robolectric.setupService(PushService.class);
		Bundle bundle = new Bundle();
		// Reserved and bookkeeping keys plus one ordinary key, order; none is under
		// gcm.notification., so this message has no notification part.
		for (String key : new String[] {"google.sent_time", "gcm.n.e", "from", "message_type", "collapse_key", "order"}) {
			bundle.putString(key, "1");
		}
		// count holds an int, not a string, and the check below expects it to be dropped along
		// with the reserved keys.
		bundle.putInt("count", 2);
		service.onMessageReceived(new PushMessage(bundle));
		// A message with data but no notification part posts nothing.
		assertTrue(shown().isEmpty());

		// A body alone is enough to give the message a notification part.
		bundle.putString("gcm.notification.body", "Hello");
		PushMessage message = new PushMessage(bundle);
		service.onMessageReceived(message);
		// The service filled the message's data map, keeping only the ordinary string key.
		assertEquals(Set.of("order"), message.data.keySet());
		Notification note = shown().get(0);
		// With no title the notification falls back to the app's default title, and with no url
		// the tap intent carries an empty push_url rather than none.
		assertEquals("SAMM", note.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("", shadowOf(note.contentIntent).getSavedIntent().getStringExtra("push_url"));
	}
}

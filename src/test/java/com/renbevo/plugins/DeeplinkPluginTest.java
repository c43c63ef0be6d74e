/*
 * Tests how DeeplinkPlugin turns launch and new intents into what the game polls: a pending action
 * as JSON, one-shot notification extras and a referrer. Each test launches the activity and reads
 * the singleton. deliver imitates a later intent reaching the running activity, which is where a
 * pending action must be kept and an intent already read must be skipped.
 */
package com.renbevo.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.applinks.AppLinkData;
import com.fenvidor.pets.android.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class DeeplinkPluginTest extends GameTestBase {

	private static Intent view(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/** As Android hands a new intent to the running activity: paused, onNewIntent, resumed. */
	private void deliver(Intent intent) {
		controller.pause().newIntent(intent).resume();
	}

	/**
	 * Builds the string DeeplinkAction.getAsJson produces; org.json escapes each slash as
	 * backslash-slash, so every slash in the URL is replaced the same way here.
	 */
	private static String json(String type, String url) {
		return "{\"type\":\"" + type + "\",\"url\":\"" + url.replace("/", "\\/") + "\"}";
	}

	@Test
	public void viewIntentGivesActionAndExtrasOnce() {
		launch(view("pets://shop/1").putExtra("gameData", "gift=5")
				.putExtra("notification_type", "daily").putExtra("referrer", "friend"));
		DeeplinkPlugin plugin = DeeplinkPlugin.instance();

		// getAction reports the pending link until notifyConsumed is called with its type, and
		// after that answers an empty string. The notification data and type extras each answer
		// once and then null.
		assertEquals(json("native", "pets://shop/1"), plugin.getAction());
		plugin.notifyConsumed("native");
		assertEquals("", plugin.getAction());
		assertEquals("gift=5", plugin.getNotificationData());
		assertNull(plugin.getNotificationData());
		assertEquals("daily", plugin.getSwipedNotification());
		assertNull(plugin.getSwipedNotification());
		assertEquals("friend", plugin.getReferal());
		plugin.sendDeferredLinkToAdjust();
		// Adjust is started by the game's Unity side; unstarted, it says so of the call it got.
		assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.contains("appWillOpenUrl")));

		// With the first action consumed, the newly delivered intent's link becomes the next
		// action.
		deliver(view("pets://pet/2"));
		assertEquals(json("native", "pets://pet/2"), plugin.getAction());
	}

	@Test
	public void intentIsReadOnceAndPendingActionIsKept() {
		launch(view("pets://shop/1"));
		DeeplinkPlugin plugin = DeeplinkPlugin.instance();
		// Reading the launch intent tags it with a processed extra, which lets the later pause and
		// resume skip it.
		assertTrue(controller.get().getIntent().hasExtra("processed"));

		deliver(view("pets://pet/2"));
		// The second link does not replace an action the game has not yet consumed.
		assertEquals(json("native", "pets://shop/1"), plugin.getAction());

		plugin.notifyConsumed("native");
		controller.pause().resume();
		assertEquals("an intent already read was read again", "", plugin.getAction());

		// Deferred links overwrite each other: after a and then b, the action reports b.
		plugin.setDeferredLink(Uri.parse("pets://a"), "facebookDeferred");
		plugin.setDeferredLink(Uri.parse("pets://b"), "facebookDeferred");
		assertEquals(json("facebookDeferred", "pets://b"), plugin.getAction());
	}

	@Test
	public void referrerComesFromReferrerThenReferalThenInstallReferrerOnce() {
		// The install referrer is a static value set before launch. The referrer extra wins over
		// referal, and referal is used when referrer is absent. The stored install referrer serves
		// only when neither extra is given, and only once.
		DeeplinkPlugin.setInstallReferrer("store");
		launch(new Intent(Intent.ACTION_MAIN).putExtra("referrer", "r").putExtra("referal", "x"));
		DeeplinkPlugin plugin = DeeplinkPlugin.instance();
		assertEquals("r", plugin.getReferal());

		deliver(new Intent(Intent.ACTION_MAIN).putExtra("referal", "x"));
		assertEquals("x", plugin.getReferal());

		deliver(new Intent(Intent.ACTION_MAIN));
		assertEquals("store", plugin.getReferal());
		deliver(new Intent(Intent.ACTION_MAIN).putExtra("referrer", (String) null));
		assertNull("the install referrer is used once", plugin.getReferal());
	}

	@Test
	public void facebookAppLinksReachTheGame() {
		AppLinkData.setDeferredAppLinkData(new AppLinkData(Uri.parse("pets://fb/3")));
		Bundle appLink = new Bundle();
		appLink.putString("target_url", "pets://inbound/4");
		launch(new Intent(Intent.ACTION_MAIN).putExtra("al_applink_data", appLink));

		assertTrue(ShadowLog.getLogs().stream().anyMatch(
				l -> l.msg.equals("App Link Target URL: pets://inbound/4")));
		assertEquals(json("facebookDeferred", "pets://fb/3"), DeeplinkPlugin.instance().getAction());
		FacebookPlugin facebook = FacebookPlugin.instance();
		assertTrue(facebook.shareDialog("Share", "https://example.com/pets", "https://example.com/p.png"));
		assertFalse(facebook.messageDialog("Share", "https://example.com/pets", "https://example.com/pets"));
	}
}

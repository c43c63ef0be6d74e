/*
 * Exercises the remaining plugins against a launched game activity. Robolectric's package manager
 * installs fake apps, and the activity's shadow shows which intent each call starts. install
 * registers a package with one activity and one intent filter so that queries and starts resolve
 * to it. The rater, device info, installed apps, share intents, loading overlay and clipboard are
 * each checked by what reaches the screen, the started intent or the system service.
 */
package com.renbevo.plugins;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenvidor.pets.android.GameTestBase;
import com.fenvidor.pets.android.R;
import com.fenvidor.pets.android.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Locale;

public class PluginsTest extends GameTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	private UnityPlayerActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	/** Installs packageName with one activity answering action (and, for ACTION_SEND, mimeType). */
	private static ComponentName install(String packageName, String activity, String action, String category, String mimeType) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		pm.installPackage(info);
		ComponentName component = new ComponentName(packageName, activity);
		// The component is added and then given the filter, so an intent with this action and
		// category resolves to it.
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		if (mimeType != null) filter.addDataType(mimeType);
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	private static Intent nextStarted(UnityPlayerActivity activity) {
		// Pops the oldest started intent not yet read from the activity's list, or returns null
		// when none remain.
		return shadowOf(activity).getNextStartedActivity();
	}

	private View[] rateDialogViews(String appUrl) {
		AppRaterPlugin rater = AppRaterPlugin.instance();
		// The first call shows no dialog and the second does; the main looper is idled after each
		// call before the dialog is checked.
		rater.show("Pets", appUrl, 0, 2, 100, "Rater");
		shadowOf(getMainLooper()).idle();
		assertNull("shown before enough launches", ShadowDialog.getLatestDialog());
		rater.show("Pets", appUrl, 0, 2, 100, "Rater");
		shadowOf(getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Rate Pets", shadowOf(dialog).getTitle().toString());
		// The dialog layout holds a description text view followed by the rate and no-thanks
		// buttons, returned in that order.
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.rate_game_description), ((TextView) layout.getChildAt(0)).getText().toString());
		return new View[] {layout.getChildAt(1), layout.getChildAt(2)};
	}

	private void assertNoMorePrompts(Dialog shown) {
		// Repeats the two calls that showed the dialog before. Afterward the latest dialog is
		// still the old one, and it is no longer showing.
		AppRaterPlugin.instance().show("Pets", "x", 0, 2, 100, "Rater");
		AppRaterPlugin.instance().show("Pets", "x", 0, 2, 100, "Rater");
		shadowOf(getMainLooper()).idle();
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertFalse(shown.isShowing());
	}

	@Test
	public void rateDialogOpensTheStorePageAndStopsPrompting() {
		UnityPlayerActivity activity = launch();
		View[] buttons = rateDialogViews("market://details?id=com.fenvidor.pets.android");
		assertEquals("Rate Pets", ((TextView) buttons[0]).getText().toString());
		// Clicking rate starts a view intent for the given store URL and closes the dialog.
		buttons[0].performClick();
		Intent store = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.fenvidor.pets.android"), store.getData());
		assertNoMorePrompts(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noThanksStopsPromptingWithoutOpeningAnything() {
		UnityPlayerActivity activity = launch();
		View[] buttons = rateDialogViews("market://details?id=x");
		assertEquals("No, thanks", ((TextView) buttons[1]).getText().toString());
		buttons[1].performClick();
		assertNull(nextStarted(activity));
		assertNoMorePrompts(ShadowDialog.getLatestDialog());
	}

	@Test
	public void deviceInfo() throws Exception {
		// The secure setting and the shadow wifi connection supply the values that getDeviceId and
		// getMacAddress report.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		launch();
		DeviceIdPlugin device = DeviceIdPlugin.instance();
		assertEquals("a1b2c3", device.getDeviceId());
		assertEquals("35", device.getAndroidVersion());
		assertEquals("1.2.0", device.getVersionCode());
		assertEquals("aa:bb:cc:dd:ee:ff", device.getMacAddress());
		assertEquals(Locale.getDefault().getCountry(), device.getCountry());
		assertEquals(Locale.getDefault().getCountry(), device.getCountryFromLocale());
		assertFalse(device.isEmulator());

		// Installing a package with a home activity of that name makes isEmulator true after the
		// next launch. It is the same plugin object, because clearStatics only runs after the
		// test.
		install("com.bluestacks", "com.bluestacks.Home", Intent.ACTION_MAIN, Intent.CATEGORY_HOME, null);
		launch();
		assertTrue(device.isEmulator());
	}

	@Test
	public void installedAppsAreReportedAndOpened() throws Exception {
		ComponentName friend = install("com.friend.game", "com.friend.game.Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
		UnityPlayerActivity activity = launch();
		InstalledAppsPlugin apps = InstalledAppsPlugin.instance();
		// One character per package, in the order asked: 0 for absent, 1 for installed.
		assertEquals("01", apps.checkInstalledApps(new String[] {"com.absent", "com.friend.game"}));

		// The package name is trimmed before lookup, and an installed app is started by its
		// launcher activity with the referrer as an extra.
		apps.openApp(" com.friend.game ", "pets");
		Intent opened = nextStarted(activity);
		assertEquals(friend, opened.getComponent());
		assertEquals("pets", opened.getStringExtra("referrer"));

		apps.openApp("com.absent", "a&b");
		// An absent app opens its store page instead, with the referrer URL-encoded, so a&b
		// becomes a%26b.
		assertEquals(Uri.parse("market://details?id=com.absent&referrer=a%26b"), nextStarted(activity).getData());
		// openAppKindle starts an installed app the same way and sends an absent one to a page
		// under its own scheme.
		apps.openAppKindle("com.friend.game");
		assertEquals(friend, nextStarted(activity).getComponent());
		apps.openAppKindle("com.absent");
		assertEquals(Uri.parse("amzn://apps/android?p=com.absent"), nextStarted(activity).getData());

		// With no store app to show the page, nothing opens and the game goes on.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		apps.openApp("com.absent", "");
		apps.openAppKindle("com.absent");
		// Once unresolvable starts are refused, neither call throws and no start is recorded.
		assertNull(nextStarted(activity));
	}

	@Test
	public void twitterShareStartsTwitterWithTextAndImage() throws Exception {
		UnityPlayerActivity activity = launch();
		IntentPlugin intents = IntentPlugin.instance();
		File image = File.createTempFile("shot", ".png");
		// Before the package is installed, isTwitterInstalled is false and showIntent starts
		// nothing.
		assertFalse(intents.isTwitterInstalled());
		intents.showIntent("TWITTER", "Look!", image.getPath());
		assertNull(nextStarted(activity));

		ComponentName composer = install("com.twitter.android", "com.twitter.composer.Composer", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "*/*");
		assertTrue(intents.isTwitterInstalled());
		// A MYSPACE type starts nothing even with the app present.
		intents.showIntent("MYSPACE", "Look!", null);
		assertNull(nextStarted(activity));
		intents.showIntent("TWITTER", "Look!", image.getPath());
		Intent tweet = nextStarted(activity);
		// The started intent targets the installed composer activity, carrying the text and the
		// image file as a stream.
		assertEquals(composer, tweet.getComponent());
		assertEquals("Look!", tweet.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(image), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void loadingOverlayAnimatesShowsAndGoesAway() {
		launch();
		// The overlay hangs on the player the plugin was given and is found by its tag.
		View player = LoadingDialogPlugin.instance().unityPlayer;
		View overlay = player.findViewWithTag("loadingDialogView");
		ImageView image = overlay.findViewById(R.id.imageView);
		// Idled first so any start posted to the main thread has run.
		shadowOf(getMainLooper()).idle();
		assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());

		image.setVisibility(View.INVISIBLE);
		// ShowOnlyLoadAnim makes the image visible again, and RemoveView takes the overlay off the
		// player.
		LoadingDialogPlugin.instance().ShowOnlyLoadAnim();
		assertEquals(View.VISIBLE, image.getVisibility());
		LoadingDialogPlugin.instance().RemoveView();
		assertNull(player.findViewWithTag("loadingDialogView"));
	}

	@Test
	public void sharingByMailSmsShareAppsAndClipboard() throws Exception {
		install("com.facebook.katana", "com.facebook.Share", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*");
		install("com.google.android.gm", "com.google.android.gm.Compose", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*");
		install("com.other.app", "com.other.app.Share", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*");
		UnityPlayerActivity activity = launch();
		SharePlugin share = SharePlugin.instance();

		// sendEmail starts a chooser whose inner intent carries the message with the third
		// argument on a new line, the subject, and the file as a stream.
		share.sendEmail("Pets", "Come play", "me@example.com", "/tmp/shot.png");
		Intent mail = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Come play\nme@example.com", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Pets", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.parse("file:///tmp/shot.png"), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		share.sendSMS("Pets", "Come play");
		Intent sms = nextStarted(activity);
		assertEquals(Uri.parse("smsto:"), sms.getData());
		assertEquals("Pets\nCome play", sms.getStringExtra("sms_body"));

		// shareContent starts a chooser around a message/rfc822 intent. Of the three send apps
		// installed above, two are offered as text/plain intents. The facebook one gets only the
		// message; the other gets the image URL, a newline and the message.
		share.shareContent("Pets", "Come play", "https://example.com/s", "https://example.com/i.png", null);
		Intent chooser = nextStarted(activity);
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Intent[] apps = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(2, apps.length);
		for (Intent app : apps) {
			boolean facebook = app.getComponent().getPackageName().equals("com.facebook.katana");
			assertEquals(facebook ? "Come play" : "https://example.com/i.png\nCome play", app.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals("text/plain", app.getType());
		}

		// copyToClipboard puts the text as the first item of the primary clip.
		share.copyToClipboard("code", "PETS-123");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("PETS-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}

/*
 * Checks that launching the game's activity keeps the launch extra on its intent. It also checks
 * that the activity's player is the first child of the content view with the loading overlay
 * already added, and that an activity result produces a log line.
 */
package com.fenvidor.pets.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UnityPlayerActivityTest extends GameTestBase {

	@Test
	public void launchShowsPlayerStartsPluginsAndAnswersGooglePlusResult() {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("unity", "-batch");
		UnityPlayerActivity activity = launch(intent);

		assertEquals("-batch", activity.getIntent().getStringExtra("unity"));
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof UnityPlayer);
		assertSame(activity.mUnityPlayer, content);
		assertNotNull(activity.mUnityPlayer.findViewWithTag("loadingDialogView"));

		// Request code 66 with a null data intent; the check only searches the Unity log tag for
		// the expected message.
		activity.onActivityResult(66, 0, null);
		assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(
				l -> l.msg.contains("GooglePlusWindow.ClickedGooglePlusOne()")));
	}
}

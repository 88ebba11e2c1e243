/*
 * Tests the alert screen under Robolectric. Each test stores settings and runs the monitoring
 * service through ServiceTest.Driver until it schedules an alarm. It then builds
 * BatteryChargedAlertReceiver from that alarm's Intent and checks the screen's text, sound,
 * vibration, blink colour, password gate and banners. Before each test, the ringtone URI is
 * registered with the shadow MediaPlayer and every player created afterwards is captured. Playback
 * and vibration may start after setup returns, so tests idle the main looper and poll the vibrator
 * before asserting.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import static com.appspot.sohguanh.BatteryChargedAlertAd.MainScreenTest.RINGTONE;
import static com.appspot.sohguanh.BatteryChargedAlertAd.MainScreenTest.answerPasswordDialog;
import static com.appspot.sohguanh.BatteryChargedAlertAd.MainScreenTest.latestDialogMessage;
import static com.appspot.sohguanh.BatteryChargedAlertAd.MainScreenTest.store;
import static com.appspot.sohguanh.BatteryChargedAlertAd.MainScreenTest.string;
import static com.appspot.sohguanh.BatteryChargedAlertAd.MainScreenTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {

	/**
	 * Set by the create listener each time a MediaPlayer is constructed, so it holds the last
	 * player made during the test and stays null if none was.
	 */
	private MediaPlayer m_player;

	@Before
	public void ringtoneAndPlayer() {
		// Gives the shadow player a 3000 ms clip with no preparation delay for the ringtone URI,
		// so the alert can set it as a data source and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Registered again before every test, so it never points at a player from an earlier test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> m_player = player);
	}

	/** Has the service schedule the alert, charging or not, and opens it from the alarm's Intent. */
	private static ActivityController<BatteryChargedAlertReceiver> alarm(boolean charging) {
		// Monitoring on plus the no-charging alert means a full reading schedules an alert whether
		// or not power is connected: msgCode 1 when charging and msgCode 2 when not, as
		// ServiceTest shows.
		store().putMonitor(1);
		store().putNoChargingAlert(1);
		ServiceTest.Driver service = new ServiceTest.Driver();
		if (charging) {
			// The connect broadcast makes the service store the connected flag and the connect
			// time, which the started-at line reads.
			service.broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		}
		// 100 of 100 is at or above any stored threshold, so this reading triggers the alarm.
		service.battery(100, 100);
		// nextAlert removes the scheduled alarm and returns its Intent, so each call to this
		// helper opens the alert from a fresh schedule.
		return Robolectric.buildActivity(BatteryChargedAlertReceiver.class, ServiceTest.nextAlert()).setup();
	}

	private static Vibrator vibrator() {
		return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Waits at most 250 rounds of 20 ms, about 5 s, idling the main looper each round so posted
	 * work can start the vibration. It returns silently on timeout and leaves the failure to the
	 * assertions.
	 */
	private static void awaitVibration() throws InterruptedException {
		for (int i = 0; i < 250 && !shadowOf(vibrator()).isVibrating(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void alertShowsMessagePlaysVibratesAndBlinks() throws Exception {
		// Arguments are threshold 90 %, ringtone, no-charging alert on, vibrate on, blink on,
		// blink colour red.
		store().putToStore(new StoreNode(90, RINGTONE, 1, true, true, Color.RED));
		// The time is captured before and after setup, so the shown hh:mm a matches one of them
		// even if the minute turns during setup.
		String before = new SimpleDateFormat("hh:mm a").format(new Date());
		BatteryChargedAlertReceiver alert = alarm(true).get();
		String after = new SimpleDateFormat("hh:mm a").format(new Date());
		shadowOf(Looper.getMainLooper()).idle();
		awaitVibration();

		assertEquals(string(R.string.notfn_text), text(alert, R.id.txtName));
		assertTrue(text(alert, R.id.txtTime).equals(before) || text(alert, R.id.txtTime).equals(after));
		assertEquals(string(R.string.notfn_text_started), text(alert, R.id.txtNameStarted));
		assertEquals(State.STARTED, shadowOf(m_player).getState());
		assertTrue(shadowOf(vibrator()).isVibrating());
		// A 1000 ms pause, then 3000 ms of vibration. Repeat index 0 loops the whole pattern until
		// it is cancelled.
		assertArrayEquals(new long[]{1000, 3000}, shadowOf(vibrator()).getPattern());
		assertEquals(0, shadowOf(vibrator()).getRepeat());
		// The first child of the content frame is the layout root. Its background carries the
		// blink colour.
		View root = ((ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.RED, ((ColorDrawable) root.getBackground()).getColor());
		// An attached animation shows that blinking was started on the root.
		assertNotNull(root.getAnimation());
	}

	@Test
	public void alertWithoutPasswordClosesAtOnceAndStopsSoundAndVibration() throws Exception {
		// Vibrate on and blink off, with no password flag stored. alarm(false) takes the
		// not-charging path.
		store().putToStore(new StoreNode(90, RINGTONE, 1, true, false, 0));
		BatteryChargedAlertReceiver alert = alarm(false).get();
		shadowOf(Looper.getMainLooper()).idle();
		awaitVibration();

		// With no password flag, Close finishes at once and must also stop playback and vibration.
		alert.findViewById(R.id.btnClose).performClick();
		assertTrue(alert.isFinishing());
		// Checks only that the player is no longer STARTED, since stopping and releasing leave it
		// in different states.
		assertFalse(State.STARTED == shadowOf(m_player).getState());
		assertFalse(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void passwordClosesTheAlertOnlyWhenRight() {
		store().putToStore(new StoreNode(90, RINGTONE, 1, false, false, 0));
		// The password flag plus an encrypted stored password put the gate in front of both Back
		// and Close.
		store().putChkPassword(1);
		BatteryChargedAlertStore.putPassword(RuntimeEnvironment.getApplication(), PasswordUtil.encrypt("secret".getBytes()));
		BatteryChargedAlertReceiver alert = alarm(true).get();
		View close = alert.findViewById(R.id.btnClose);

		// Back does not finish. It opens the same password prompt as Close.
		alert.onBackPressed();
		assertEquals(string(R.string.enterPassword), latestDialogMessage().toString());
		// An empty answer gives error2 and a wrong answer gives error3; neither finishes the
		// activity. "Secret" fails against "secret", so the check is case-sensitive.
		answerPasswordDialog("");
		assertEquals(string(R.string.error2), latestDialogMessage().toString());
		assertFalse(alert.isFinishing());

		close.performClick();
		answerPasswordDialog("Secret");
		assertEquals(string(R.string.error3), latestDialogMessage().toString());
		assertFalse(alert.isFinishing());

		close.performClick();
		answerPasswordDialog("secret");
		assertTrue(alert.isFinishing());
	}

	@Test
	public void startedAtLineFollowsThePowerConnection() {
		store().putToStore(new StoreNode(90, RINGTONE, 1, false, false, 0));
		BatteryChargedAlertReceiver alert = alarm(true).get();
		assertEquals(View.VISIBLE, alert.findViewById(R.id.txtTimeStarted).getVisibility());
		// The started-at line shows the stored power-connect time in hh:mm a.
		assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(store().getPowerConnectStart())), text(alert, R.id.txtTimeStarted));

		// Disconnecting clears the stored connect time to 0, as ServiceTest checks.
		new ServiceTest.Driver().broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		// A fresh activity built from the same Intent lays the screen out again, now with no
		// stored connect time, so the line is hidden.
		alert = Robolectric.buildActivity(BatteryChargedAlertReceiver.class, alert.getIntent()).setup().get();
		assertEquals(View.GONE, alert.findViewById(R.id.txtTimeStarted).getVisibility());
	}

	@Test
	public void turningTheScreenKeepsTheNotChargingAlertAndBannersSwapEvery10Seconds() {
		store().putToStore(new StoreNode(90, RINGTONE, 1, false, false, 0));
		ActivityController<BatteryChargedAlertReceiver> controller = alarm(false);
		// recreate() simulates turning the screen. The not-charging text notfn_text_2 must survive
		// it.
		BatteryChargedAlertReceiver alert = controller.recreate().get();
		assertEquals(string(R.string.notfn_text_2), text(alert, R.id.txtName));

		View admob = alert.findViewById(R.id.adView);
		View smaato = alert.findViewById(R.id.adView2);
		// At 10 s neither of the two looked-up banners is shown. At 20 s the first (R.id.adView)
		// is shown again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.GONE, admob.getVisibility());
		assertEquals(View.GONE, smaato.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.VISIBLE, admob.getVisibility());
	}
}

/*
 * Tests BatteryChargedAlert, the settings screen, and holds helpers shared with the other tests.
 * store wraps the private preferences named by BatteryChargedAlertStore.TAG. Tests seed settings
 * there before opening the activity and read back what clicks saved. Dialog helpers act on the
 * latest AlertDialog, and field reads private members by reflection to check banner and
 * interstitial state. The tests cover monitoring status, mapping the percentage spinner, picking a
 * ringtone, the encrypted password, handing the no-charging flag to the service, the colour
 * chooser, the panels, the menu, rotation, and timed ads.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Used as the picked ringtone here and as the media source registered for the shadow player in
	 * AlertTest.
	 */
	static final String RINGTONE = "content://media/internal/audio/media/7";

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(BatteryChargedAlertStore.TAG, Context.MODE_PRIVATE);
	}

	static BatteryChargedAlertStore store() {
		// A new wrapper each call over the same preferences, so a value written through one call
		// is read by the next.
		return new BatteryChargedAlertStore(prefs());
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static CharSequence latestDialogMessage() {
		// Reads whatever dialog was shown last, so callers use it right after the action that
		// opens the dialog they expect.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	static void answerPasswordDialog(String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs work posted by the OK handler, such as an error dialog shown after a bad
		// answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object field(Object target, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, not its superclasses. A renamed field
		// throws NoSuchFieldException.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	static int colorOf(ImageView view) {
		// Only ColorDrawable images are supported. Any other drawable throws ClassCastException.
		return ((ColorDrawable) view.getDrawable()).getColor();
	}

	/**
	 * The unchecked generic cast lets callers assign to any View subtype. A wrong type fails at
	 * the assignment.
	 */
	private static <T extends View> T view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ActivityController<BatteryChargedAlert> open() {
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(BatteryChargedAlert.class).setup();
	}

	private static void assertServiceIntent(Intent intent) {
		// The service is addressed both by its explicit component and by CUSTOM_ACTION.
		assertEquals(BatteryChargedAlertService.CUSTOM_ACTION, intent.getAction());
		assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), BatteryChargedAlertService.class), intent.getComponent());
	}

	private static void pickRingtone(BatteryChargedAlert activity) {
		view(activity, R.id.btnRingtone).performClick();
		// The ringtone button starts the system picker for a result. The test answers it with
		// RESULT_OK and the picked URI extra.
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(RINGTONE));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
	}

	@Test
	public void openShowsStoredStatusAndSettings() {
		store().putMonitor(1);
		store().putChkPassword(1);
		store().putToStore(new StoreNode(90, RINGTONE, 1, true, true, Color.RED));
		BatteryChargedAlert activity = open().get();

		assertEquals(string(R.string.monStarted), text(activity, R.id.txtMonStatus));
		// The spinner lists 100 % down in steps of 5, so position = (100 - pct) / 5. For 90 %:
		// (100 - 90) / 5 = 2.
		assertEquals(2, ((Spinner) view(activity, R.id.spinnerPct)).getSelectedItemPosition());
		assertEquals(RINGTONE, text(activity, R.id.txtRingtone));
		assertTrue(((CheckBox) view(activity, R.id.chkPassword)).isChecked());
		assertTrue(((CheckBox) view(activity, R.id.chkNoChargingAlert)).isChecked());
		assertTrue(((CheckBox) view(activity, R.id.chkVibrate)).isChecked());
		assertTrue(((CheckBox) view(activity, R.id.chkBlinkColor)).isChecked());
		assertEquals(Color.RED, colorOf(view(activity, R.id.imgBlinkColor)));
		assertEquals(View.GONE, view(activity, R.id.llInfo).getVisibility());
		assertEquals(View.GONE, view(activity, R.id.llHelp).getVisibility());
	}

	@Test
	public void startAndStopMonitoring() {
		BatteryChargedAlert activity = open().get();
		TextView status = view(activity, R.id.txtMonStatus);
		assertEquals(string(R.string.monStopped), status.getText().toString());

		view(activity, R.id.btnStartMon).performClick();
		assertEquals(1, store().getMonitor());
		// Starting monitoring stores 1 and starts the service. Stopping stores 0 and stops it.
		assertServiceIntent(shadowOf(activity).getNextStartedService());
		assertEquals(string(R.string.monStarted), status.getText().toString());

		view(activity, R.id.btnStopMon).performClick();
		assertEquals(0, store().getMonitor());
		assertServiceIntent(shadowOf(activity).getNextStoppedService());
		assertEquals(string(R.string.monStopped), status.getText().toString());
	}

	@Test
	public void saveStoresTheSettings() {
		BatteryChargedAlert activity = open().get();
		pickRingtone(activity);
		((Spinner) view(activity, R.id.spinnerPct)).setSelection(3);
		// Lets the spinner's selection listener run before Save reads the choice.
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing was stored, so both boxes start unchecked and one click checks each. Blink is
		// never touched, so it is saved as off.
		view(activity, R.id.chkVibrate).performClick();
		view(activity, R.id.chkNoChargingAlert).performClick();
		view(activity, R.id.btnSave).performClick();

		assertEquals(string(R.string.saveSuccess), latestDialogMessage().toString());
		StoreNode node = store().getFromStore();
		assertEquals(85, node.m_chargedPct);
		assertEquals(RINGTONE, node.m_selectedRingtone);
		assertEquals(1, node.m_noChargingAlert);
		assertTrue(node.m_vibrate);
		assertFalse(node.m_blinkOn);
	}

	@Test
	public void saveWithoutRingtoneShowsError1AndStoresNothing() {
		BatteryChargedAlert activity = open().get();
		view(activity, R.id.btnSave).performClick();
		assertEquals(string(R.string.error1), latestDialogMessage().toString());
		// Save with no ringtone wrote nothing: the chargedPct key never appears in the
		// preferences.
		assertFalse(prefs().contains("chargedPct"));
	}

	@Test
	public void spinnerMapsEachPercentageToItsPositionAndBack() {
		// Covers all 20 positions, from 100 % at position 0 down to 5 % at position 19.
		for (int position = 0; position < 20; position++) {
			int percent = 100 - 5 * position;
			store().putToStore(new StoreNode(percent, RINGTONE, 0, false, false, 0));
			BatteryChargedAlert activity = open().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(percent + "%", position, ((Spinner) view(activity, R.id.spinnerPct)).getSelectedItemPosition());
			// Resets the stored percentage to 0 before Save, so reading the value back proves Save
			// wrote the spinner's value. The ringtone stays stored, so Save passes the error1
			// check.
			store().putToStore(new StoreNode(0, RINGTONE, 0, false, false, 0));
			view(activity, R.id.btnSave).performClick();
			assertEquals(percent, store().getFromStore().m_chargedPct);
		}
	}

	@Test
	public void chosenRingtoneIsShownAndKept() {
		BatteryChargedAlert activity = open().get();
		pickRingtone(activity);
		assertEquals(RINGTONE, text(activity, R.id.txtRingtone));
		view(activity, R.id.btnSave).performClick();
		assertEquals(RINGTONE, store().getFromStore().m_selectedRingtone);
	}

	@Test
	public void passwordIsStoredEncrypted() {
		BatteryChargedAlert activity = open().get();
		view(activity, R.id.chkPassword).performClick();
		assertEquals(string(R.string.enterPassword), latestDialogMessage().toString());
		answerPasswordDialog("secret");

		assertEquals(1, store().getChkPassword());
		byte[] stored = BatteryChargedAlertStore.getPassword(activity);
		// The stored bytes differ from the plain password but decrypt back to it.
		assertFalse(PasswordUtil.compareBytes("secret".getBytes(), stored));
		assertTrue(PasswordUtil.compareBytes("secret".getBytes(), PasswordUtil.decrypt(stored)));

		// Unchecking clears the flag without a prompt.
		view(activity, R.id.chkPassword).performClick();
		assertEquals(0, store().getChkPassword());
	}

	@Test
	public void emptyOrCancelledPasswordClearsTheFlagAndTheBox() {
		store().putChkPassword(1);
		BatteryChargedAlert activity = open().get();
		CheckBox box = (CheckBox) view(activity, R.id.chkPassword);
		// Forced unchecked first, so the click checks it and opens the prompt despite the stored
		// flag of 1.
		box.setChecked(false);
		box.performClick();
		answerPasswordDialog("");
		assertEquals(string(R.string.error2), latestDialogMessage().toString());
		assertEquals(0, store().getChkPassword());
		assertFalse(box.isChecked());

		box.performClick();
		// Cancelling the prompt also leaves the box unchecked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(box.isChecked());
	}

	@Test
	public void noChargingAlertIsStoredAndReadAgainByTheService() {
		store().putMonitor(1);
		store().putToStore(new StoreNode(50, RINGTONE, 0, false, false, 0));
		BatteryChargedAlert activity = open().get();
		// Toggling the box stores the flag and starts the service again, so a running service
		// picks up the change.
		view(activity, R.id.chkNoChargingAlert).performClick();
		assertEquals(1, store().getNoChargingAlert());
		Intent intent = shadowOf(activity).getNextStartedService();
		assertServiceIntent(intent);

		ServiceTest.Driver service = new ServiceTest.Driver(intent);
		// Threshold 50 and 60 % with no power connected take the no-charging path, msgCode 2.
		service.battery(60, 100);
		assertEquals(2, ServiceTest.nextAlert().getIntExtra("msgCode", 0));

		view(activity, R.id.chkNoChargingAlert).performClick();
		assertEquals(0, store().getNoChargingAlert());
		service.deliver(shadowOf(activity).getNextStartedService());
		// The dip to 40 % re-arms the threshold, so an alert could only be missing at 60 % because
		// the flag is now off. nextAlert already removed the earlier alarm, so null means nothing
		// new was scheduled.
		service.battery(40, 100);
		service.battery(60, 100);
		assertNull(ServiceTest.nextAlert());
	}

	@Test
	public void blinkColourComesBackFromTheChooser() {
		BatteryChargedAlert activity = open().get();
		ImageView preview = view(activity, R.id.imgBlinkColor);

		view(activity, R.id.chkBlinkColor).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyColorChooser.class.getName(), request.getComponent().getClassName());
		MyColorChooser chooser = Robolectric.buildActivity(MyColorChooser.class, request).setup().get();
		// 24 grid swatches plus the preview.
		assertEquals(24, ColorChooserTest.swatches(chooser).size() - 1);
		ColorChooserTest.swatch(chooser, Color.RED).performClick();
		assertEquals(Color.RED, colorOf(chooser.m_selectedColorView));
		ColorChooserTest.button(chooser, string(R.string.ok)).performClick();
		// Hands the chooser's result back as the result of the original request.
		shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(Color.RED, colorOf(preview));

		MyColorChooser cancelled = Robolectric.buildActivity(MyColorChooser.class, request).setup().get();
		ColorChooserTest.swatch(cancelled, Color.BLUE).performClick();
		ColorChooserTest.button(cancelled, string(R.string.cancel)).performClick();
		shadowOf(activity).receiveResult(request, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
		// Cancel returns a result that leaves the preview at red.
		assertEquals(Color.RED, colorOf(preview));

		view(activity, R.id.chkBlinkColor).performClick();
		// Unchecking blink resets the preview colour to 0.
		assertEquals(0, colorOf(preview));
	}

	@Test
	public void infoAndHelpPanelsSlideInAndOut() {
		BatteryChargedAlert activity = open().get();
		View main = view(activity, R.id.llMain);
		View info = view(activity, R.id.llInfo);
		View help = view(activity, R.id.llHelp);

		view(activity, R.id.imgInfo).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.GONE, main.getVisibility());
		assertTrue(text(activity, R.id.txtInfo).contains(string(R.string.info_1)));

		view(activity, R.id.imgHelp).performClick();
		assertEquals(View.GONE, info.getVisibility());
		assertEquals(View.VISIBLE, help.getVisibility());
		assertTrue(text(activity, R.id.txtHelp).contains(string(R.string.help_4)));

		// Close is looked up inside the help panel, since other layouts may use the same id.
		help.findViewById(R.id.btnClose).performClick();
		assertEquals(View.GONE, help.getVisibility());
		assertEquals(View.VISIBLE, main.getVisibility());
	}

	@Test
	public void optionsMenuShowsAboutAndExits() {
		BatteryChargedAlert activity = open().get();
		// Clicks menu item ids 0 (About) and 1 (exit).
		shadowOf(activity).clickMenuItem(0);
		assertEquals(string(R.string.aboutMsg), latestDialogMessage().toString());
		assertFalse(activity.isFinishing());
		shadowOf(activity).clickMenuItem(1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void turningTheScreenKeepsUnsavedChoices() {
		ActivityController<BatteryChargedAlert> controller = open();
		BatteryChargedAlert activity = controller.get();
		pickRingtone(activity);
		((Spinner) view(activity, R.id.spinnerPct)).setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		view(activity, R.id.chkVibrate).performClick();
		view(activity, R.id.chkBlinkColor).performClick();
		// Fakes the chooser's answer: green as the result code and cancel false in the extras.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Color.GREEN, new Intent().putExtra("cancel", false));

		// Rotation keeps the unsaved ringtone, position 4 (80 %), vibrate and green. Only Save
		// writes them, which gives 80.
		activity = controller.recreate().get();
		assertEquals(4, ((Spinner) view(activity, R.id.spinnerPct)).getSelectedItemPosition());
		assertEquals(RINGTONE, text(activity, R.id.txtRingtone));
		assertTrue(((CheckBox) view(activity, R.id.chkVibrate)).isChecked());
		assertEquals(Color.GREEN, colorOf(view(activity, R.id.imgBlinkColor)));
		view(activity, R.id.btnSave).performClick();
		assertEquals(80, store().getFromStore().m_chargedPct);
	}

	@Test
	public void bannersSwapEvery15SecondsAndTheFirstInterstitialLoadsAtOnce() throws Exception {
		BatteryChargedAlert activity = open().get();
		View admob = (View) field(activity, "adView");
		View adcash = (View) field(activity, "adView5");
		assertEquals(View.VISIBLE, admob.getVisibility());
		assertEquals(View.GONE, adcash.getVisibility());
		// Every 15 s the visible banner swaps between the first view and the one in adView5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(View.GONE, admob.getVisibility());
		assertEquals(View.VISIBLE, adcash.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(View.VISIBLE, admob.getVisibility());

		// The first interstitial exists as soon as the screen opens. The second kind is not
		// created yet.
		assertNotNull(field(activity, "interstitial"));
		assertNull(field(activity, "smaatoInterstitial"));
	}

	@Test
	@Config(instrumentedPackages = "com.appspot.sohguanh.BatteryChargedAlertAd")
	public void interstitialsAreRationedOverTime() throws Exception {
		ActivityController<BatteryChargedAlert> controller = open();
		BatteryChargedAlert activity = controller.get();
		// One load happens when the screen opens. Restarting 14 minutes later adds none.
		assertEquals(1, field(activity, "loadAdCnt"));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(14));
		// pause() is needed only here because the activity starts out resumed. restart() leaves it
		// started, so later cycles go straight to stop().
		controller.pause().stop().restart();
		assertEquals(1, field(activity, "loadAdCnt"));

		// At 15 minutes a restart loads again, count 2, and creates the second interstitial.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		controller.stop().restart();
		assertEquals(2, field(activity, "loadAdCnt"));
		assertNotNull(field(activity, "smaatoInterstitial"));

		// Five more 15-minute restarts would reach 7 without a limit. The count stops at 5.
		for (int i = 0; i < 5; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
			controller.stop().restart();
		}
		assertEquals(5, field(activity, "loadAdCnt"));
	}
}

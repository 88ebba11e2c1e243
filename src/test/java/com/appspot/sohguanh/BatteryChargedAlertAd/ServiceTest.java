/*
 * Tests BatteryChargedAlertService without a device. Driver builds the service with a start
 * Intent. After each broadcast it idles the main looper and feeds every service start the app
 * issued back into the same instance, each as a new onStartCommand. nextAlert takes the next alarm
 * from the shadow AlarmManager and returns the Intent saved in its PendingIntent. The tests cover
 * crossing the threshold, re-arming after a dip, monitoring off, a restart with a null Intent, and
 * tracking the power connection.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import static com.appspot.sohguanh.BatteryChargedAlertAd.MainScreenTest.RINGTONE;
import static com.appspot.sohguanh.BatteryChargedAlertAd.MainScreenTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/** Runs BatteryChargedAlertService and hands it the Intents that it and the system send. */
	static class Driver {
		private final ServiceController<BatteryChargedAlertService> m_controller;
		private final Application m_app = RuntimeEnvironment.getApplication();
		/**
		 * Start ids rise from 1 with each delivery, as the system's would.
		 */
		private int m_startId = 1;

		Driver(Intent start) {
			m_controller = Robolectric.buildService(BatteryChargedAlertService.class, start).create().startCommand(0, m_startId);
			// Drains starts the service issued while it was created.
			deliverPending();
		}

		Driver() {
			// An explicit component plus CUSTOM_ACTION, the same Intent the main screen sends.
			this(new Intent(BatteryChargedAlertService.CUSTOM_ACTION, null, RuntimeEnvironment.getApplication(), BatteryChargedAlertService.class));
		}

		void deliver(Intent intent) {
			m_controller.withIntent(intent).startCommand(0, ++m_startId);
		}

		void deliverPending() {
			// Idles first so posted work issues its starts. The loop then runs until the queue is
			// empty, including starts issued by delivered ones.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(m_app).getNextStartedService()) != null) {
				deliver(next);
			}
		}

		void broadcast(Intent intent) {
			m_app.sendBroadcast(intent);
			deliverPending();
		}

		void battery(int level, int scale) {
			// The service is given level and scale, not a percentage.
			broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
		}
	}

	/** The Intent of the next alert that the service scheduled, or null. */
	static Intent nextAlert() {
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// getNextScheduledAlarm removes the alarm it returns, so each alarm is seen once.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void batteryReadingSchedulesTheAlertOncePerCrossing() {
		store().putMonitor(1);
		store().putToStore(new StoreNode(90, RINGTONE, 0, true, true, Color.RED));
		Driver service = new Driver();
		service.broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));

		// 45 of 50 is 90 %, exactly the stored threshold, so it alerts.
		service.battery(45, 50);
		Intent alert = nextAlert();
		assertNotNull(alert);
		assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), BatteryChargedAlertReceiver.class), alert.getComponent());
		// msgCode 1 is the charged alert. The ringtone, vibrate and blink settings travel as
		// extras.
		assertEquals(1, alert.getIntExtra("msgCode", 0));
		assertEquals(RINGTONE, alert.getStringExtra("ringtone"));
		assertTrue(alert.getBooleanExtra("vibrate", false));
		assertEquals(Color.RED, alert.getIntExtra("blinkColor", 0));
	}

	@Test
	public void thresholdAlertsAtOrAboveTheLevelAndAgainOnlyAfterADip() {
		store().putMonitor(1);
		store().putConnect(1);
		store().putToStore(new StoreNode(90, RINGTONE, 0, false, false, 0));
		Driver service = new Driver();

		// 89 % gives nothing, 90 % alerts, and 100 % does not alert again. After a dip to 89 %,
		// the next reading of 95 % alerts again.
		service.battery(89, 100);
		assertNull(nextAlert());
		service.battery(90, 100);
		assertNotNull(nextAlert());
		service.battery(100, 100);
		assertNull(nextAlert());
		service.battery(89, 100);
		service.battery(95, 100);
		assertNotNull(nextAlert());
	}

	@Test
	public void nothingIsScheduledWhileMonitoringIsOff() {
		// The connected flag and no-charging alert are set, but monitoring was never turned on.
		store().putConnect(1);
		store().putNoChargingAlert(1);
		store().putToStore(new StoreNode(50, RINGTONE, 1, false, false, 0));
		new Driver().battery(100, 100);
		assertNull(nextAlert());
	}

	@Test
	public void serviceRestartedWithoutAnIntentKeepsTheNoChargingAlert() {
		store().putMonitor(1);
		store().putToStore(new StoreNode(50, RINGTONE, 1, false, false, 0));
		// A null start Intent, as after a restart by the system. The no-charging flag is still
		// read from the store: threshold 50 with a 60 % reading and no power gives msgCode 2.
		new Driver(null).battery(60, 100);
		assertEquals(2, nextAlert().getIntExtra("msgCode", 0));
	}

	@Test
	public void powerConnectedStoresItsTimeAndDisconnectedClearsIt() {
		Driver service = new Driver();
		service.broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals(1, store().getConnect());
		// The stored connect time must be within 1000 ms of now.
		assertEquals(System.currentTimeMillis(), store().getPowerConnectStart(), 1000);

		service.broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertEquals(0, store().getConnect());
		assertEquals(0, store().getPowerConnectStart());
	}
}

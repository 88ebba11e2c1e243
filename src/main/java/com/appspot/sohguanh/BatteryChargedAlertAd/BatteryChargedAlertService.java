/*
 * Background service that watches power-connect, power-disconnect and battery-level broadcasts and
 * decides when to raise the charged alert. A receiver registered in onCreate turns each broadcast
 * into an intent to this service with its own action name, copying the battery level and scale.
 * onStartCommand keeps the connection state in preferences and passes battery changes to process,
 * which schedules the alert activity one second later. A static AtomicBoolean makes one alert fire
 * per rise to the threshold. Monitoring flags are cached from preferences and refreshed only on
 * CUSTOM_ACTION.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class BatteryChargedAlertService extends Service {
	public static String TAG = "BatteryChargedAlertService";
	public static String ACTION_POWER_CONNECTED = "com.appspot.sohguanh.BatteryChargedAlertAd.ACTION_POWER_CONNECTED";
	public static String ACTION_POWER_DISCONNECTED = "com.appspot.sohguanh.BatteryChargedAlertAd.ACTION_POWER_DISCONNECTED";
	public static String ACTION_BATTERY_CHANGED = "com.appspot.sohguanh.BatteryChargedAlertAd.ACTION_BATTERY_CHANGED";
	public static String CUSTOM_ACTION = "com.appspot.sohguanh.BatteryChargedAlertAd.CUSTOM_ACTION";
	
	/**
	 * Flags hold 1 or 0: whether monitoring is on, and whether power is connected.
	 */
	private int m_needToMonitor;
	private int m_connectAC;
	/**
	 * Loaded in onCreate and again on CUSTOM_ACTION.
	 */
	private int m_noCharginAlert;
	private AlarmManager m_alarmManager;
	private BroadcastReceiver m_broadcastReceiver;
	private BatteryChargedAlertStore m_prefs;
	/**
	 * Static and shared. It becomes true once an alert is scheduled, returns to false when a
	 * reading falls below the threshold, and is reset to false on each onCreate.
	 */
	protected static AtomicBoolean m_sendAlertAlready;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		m_alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		m_prefs = new BatteryChargedAlertStore(getSharedPreferences(BatteryChargedAlertStore.TAG, MODE_PRIVATE));
		m_needToMonitor = m_prefs.getMonitor();
		m_connectAC = m_prefs.getConnect();
		m_noCharginAlert = m_prefs.getNoChargingAlert();
		m_sendAlertAlready = new AtomicBoolean(false);
		

		IntentFilter filter = new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED");
		filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
		filter.addAction("android.intent.action.BATTERY_CHANGED");
		// Only the three filtered actions are forwarded; anything else, or a null intent, is
		// ignored.
		m_broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = null;
				if (intent != null)
					action = intent.getAction();
				if (action != null) {
					if (action.equalsIgnoreCase("android.intent.action.ACTION_POWER_CONNECTED")) {
						context.startService(new Intent(ACTION_POWER_CONNECTED, null, context, BatteryChargedAlertService.class));
					} else if (action.equalsIgnoreCase("android.intent.action.ACTION_POWER_DISCONNECTED")) {
						context.startService(new Intent(ACTION_POWER_DISCONNECTED, null, context, BatteryChargedAlertService.class));
					} else if (action.equalsIgnoreCase("android.intent.action.BATTERY_CHANGED")) {
				    	// The system's "scale" is passed on as "max_level", and a missing value
				    	// defaults to 0.
				    	Intent newIntent = new Intent(ACTION_BATTERY_CHANGED, null, context, BatteryChargedAlertService.class);
				    	newIntent.putExtra("level", intent.getIntExtra("level", 0));
				    	newIntent.putExtra("max_level", intent.getIntExtra("scale", 0));				    	
						context.startService(newIntent);						
					}
				}
			}
		};
		registerReceiver(m_broadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(m_broadcastReceiver);
	}	
  	
	private void process(Intent intent, int msgCode) {
		int level = intent.getIntExtra("level", 0);
		int max_level = intent.getIntExtra("max_level", 0);		

        StoreNode node = m_prefs.getFromStore();
        // Percentage of full charge, e.g. level 45 of scale 50 gives 90.0, which is then compared
        // with the stored target.
        float res = (((float)level/(float)max_level)*100);
        if ( (res) >= node.m_chargedPct)     {
        	// Only the first reading at or above the target schedules an alert. Later readings do
        	// nothing until one falls below the target and clears the flag.
        	if (BatteryChargedAlertService.m_sendAlertAlready.compareAndSet(false, true)) {   	         	
				Calendar cal = Calendar.getInstance();
				// Calendar is lenient, so second 59 plus 1 rolls over into the next minute.
				cal.set(Calendar.SECOND, cal.get(Calendar.SECOND)+1); // fire the alert one second from now
				
				Intent intentRcvr = new Intent(this, BatteryChargedAlertReceiver.class);
				intentRcvr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentRcvr.setAction("BatteryChargedAlertReceiver");
				Bundle extras = new Bundle();
				extras.putString("ringtone", node.m_selectedRingtone);
				extras.putBoolean("vibrate", node.m_vibrate);
				extras.putBoolean("blinkOn", node.m_blinkOn);
				extras.putInt("blinkColor", node.m_blinkColor);
				extras.putInt("msgCode", msgCode);				
				intentRcvr.putExtras(extras);
				// Fixed request code with FLAG_CANCEL_CURRENT: any earlier pending alert for this
				// activity is cancelled and replaced by this one.
				PendingIntent sender = PendingIntent.getActivity(this, 192837, intentRcvr, PendingIntent.FLAG_CANCEL_CURRENT);	
				m_alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);				                    			
            }
        } else
        	m_sendAlertAlready.set(false);
	}
		
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {	
		String action = null;
		if (intent != null)
			action = intent.getAction();			
		if (action != null) {
			// The connect time stored here is what the alert shows as the charging start for
			// message code 1.
			if (action.equalsIgnoreCase(ACTION_POWER_CONNECTED)) {
				m_connectAC = 1;  // yes connected to AC
				m_prefs.putConnect(1);
				m_prefs.putPowerConnectStart(Calendar.getInstance().getTimeInMillis());
			} else if (action.equalsIgnoreCase(ACTION_POWER_DISCONNECTED)) {
				m_connectAC = 0;  // no not connected to AC
				m_prefs.putConnect(0);
				m_prefs.putPowerConnectStart(0); // 0 indicates power is not connected
			} else if (action.equalsIgnoreCase(ACTION_BATTERY_CHANGED)) {
				// Message code 1 means the battery reached the target while charging. Code 2 fires
				// only when not connected and the no-charging alert is enabled.
				if (m_needToMonitor == 1 && m_connectAC == 1) { // battery is being charged
					process(intent, 1);
				} else if (m_needToMonitor == 1 && m_noCharginAlert == 1) { // nobody charging the battery, but need alert nevertheless
					process(intent, 2);					
				}
			} else if (action.equalsIgnoreCase(CUSTOM_ACTION)) { // custom action to update flags from preference
				m_needToMonitor = m_prefs.getMonitor();
				m_connectAC = m_prefs.getConnect();
				m_noCharginAlert = m_prefs.getNoChargingAlert();
			}
		}
		// START_STICKY lets the system restart the service with a null intent, which the null
		// check above ignores.
		return Service.START_STICKY;
    }	
}

/*
 * Wraps one SharedPreferences instance so the app's alert settings are read with fixed defaults
 * and written through a single shared editor. Every put is committed right away. Single values
 * each have a get/put pair keyed by the public tag constants, and six settings travel together as
 * a StoreNode. Password bytes do not go into preferences: static methods write and read them in a
 * private app file. Change listeners are passed straight to the preferences, so callers are told
 * about writes made by any put here.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BatteryChargedAlertStore
{
	public static String TAG="BatteryChargedAlertStore";
	private SharedPreferences m_appInfo;
	/**
	 * Created once in the constructor and reused by every put, so edits pile up on the same editor
	 * until writeToDisk commits them.
	 */
	private SharedPreferences.Editor m_appInfoEditor;
	private Map<String, ?> m_mapAppInfo;
	
	//Constant
	public static String PREF_TAG="monitor";
	public static String CONNECT_TAG="connect";
	public static String CHECK_PASSWORD_TAG="checkPassword";
	public static String PASSWORD_FILENAME="pw";
	public static String NO_CHARGE_ALERT_TAG="noChargingAlert";
	public static String POWER_CONNECT_TAG="powerConnect";
	
	public BatteryChargedAlertStore(SharedPreferences prefs) {
		m_appInfo=prefs;
		m_appInfoEditor = prefs.edit();
	}

	public void writeToDisk() {
		
	    // commit writes synchronously on the calling thread, so each put has reached storage
	    // before it returns.
	    m_appInfoEditor.commit();
	}
	
	public void putMonitor(int needMonitor) {
		m_appInfoEditor.putInt(PREF_TAG, needMonitor);
		writeToDisk();
	}
	
	public int getMonitor() {
		return m_appInfo.getInt(PREF_TAG, 0);
	}
	
	public void putConnect(int connect) {
		m_appInfoEditor.putInt(CONNECT_TAG, connect);
		writeToDisk();
	}
	
	public int getConnect() {
		return m_appInfo.getInt(CONNECT_TAG, 0);
	}

	/**
	 * Stages all six fields and then commits once. The no-charge alert shares NO_CHARGE_ALERT_TAG
	 * with putNoChargingAlert, so whichever runs last decides the stored value.
	 */
	public void putToStore(StoreNode node) {
		m_appInfoEditor.putInt("chargedPct", node.m_chargedPct);
		m_appInfoEditor.putString("selectedRingtone", node.m_selectedRingtone);
		m_appInfoEditor.putInt(NO_CHARGE_ALERT_TAG, node.m_noChargingAlert);
		m_appInfoEditor.putBoolean("vibrate", node.m_vibrate);
		m_appInfoEditor.putBoolean("blinkOn", node.m_blinkOn);
		m_appInfoEditor.putInt("blinkColor", node.m_blinkColor);
		writeToDisk();
		
	}
		
	public StoreNode getFromStore() {
		
		// Each key falls back on its own default when absent, so a fresh install gives a charged
		// percentage of 100, no vibration, no blinking and zero ints.
		int chargedPct=m_appInfo.getInt("chargedPct", 100);
		String selectedRingtone=m_appInfo.getString("selectedRingtone", "");
		int noChargingAlert=m_appInfo.getInt(NO_CHARGE_ALERT_TAG, 0);
		boolean vibrate=m_appInfo.getBoolean("vibrate", false);
		boolean blinkOn=m_appInfo.getBoolean("blinkOn", false);
		int blinkColor=m_appInfo.getInt("blinkColor", 0);
		

		return new StoreNode(chargedPct, selectedRingtone, noChargingAlert, vibrate, blinkOn, blinkColor);
	}
	
	public void putNoChargingAlert(int noChargingAlert) {
		m_appInfoEditor.putInt(NO_CHARGE_ALERT_TAG, noChargingAlert);
		writeToDisk();
	}
	
	public int getNoChargingAlert() {
		return m_appInfo.getInt(NO_CHARGE_ALERT_TAG, 0);
	}

	public void putChkPassword(int setPassword) {
		m_appInfoEditor.putInt(CHECK_PASSWORD_TAG, setPassword);
		writeToDisk();
	}
	
	public int getChkPassword() {
		return m_appInfo.getInt(CHECK_PASSWORD_TAG, 0);
	}
	
	/**
	 * Returns 0 when no start time has been stored yet.
	 */
	public long getPowerConnectStart() {
		return m_appInfo.getLong(POWER_CONNECT_TAG, 0);
	}
	
	public void putPowerConnectStart(long startTime) {
		m_appInfoEditor.putLong(POWER_CONNECT_TAG, startTime);
		writeToDisk();
	}
	
	public static void putPassword(Context context, byte[] password) {
		try {
		    // MODE_PRIVATE replaces any earlier file content, so the file holds exactly the bytes
		    // of the last call.
		    FileOutputStream fos = context.openFileOutput(PASSWORD_FILENAME, Context.MODE_PRIVATE);			
			fos.write(password);
			fos.close();
		  } catch (FileNotFoundException e) {
			  // Failures are only printed and never rethrown, so a caller cannot tell whether the
			  // write happened.
			  System.out.println(e.getMessage());
		  } catch (IOException e) {
			  System.out.println(e.getMessage());
		  } catch (Exception e) {
			  System.out.println(e.getMessage());
		  }
	}
	
	public static byte[] getPassword(Context context) {
		try {
			FileInputStream fis = context.openFileInput(PASSWORD_FILENAME);
			// Reads in 1024-byte chunks into a boxed list and then copies it out, so the result is
			// exactly the file's length. For example, a 1500-byte file arrives as chunks of 1024
			// and 476 bytes.
			byte[] buffer = new byte[1024];
			List<Byte> aryBytes=new ArrayList<Byte>();
			int numRead=0;
			while(((numRead=fis.read(buffer,0,buffer.length))!=-1)) {
				for(int ii=0; ii<numRead; ii++) {
					aryBytes.add(buffer[ii]);
				}
			}
			fis.close();
			// An empty file and every read error both return the one-byte array {0}, the same as a
			// stored single zero byte.
			if (aryBytes.isEmpty()==true) {
				//Empty file
				return new byte[]{0};
			} else {
				byte[] tgt=new byte[aryBytes.size()];
				for(int ii=0; ii<tgt.length; ii++) {
					tgt[ii]=aryBytes.get(ii);
				}
				return tgt;
			}
		  } catch (FileNotFoundException e) {
			  System.out.println(e.getMessage());
		  } catch (IOException e) {
			  System.out.println(e.getMessage());
		  } catch (Exception e) {
			  System.out.println(e.getMessage());
		  }
		//Error getting
		return new byte[]{0};
	}
	
	/**
	 * Pass-through to the preferences. Any put in this class triggers registered listeners for its
	 * key.
	 */
	public void registerOnSharedPreferenceChangeListener (SharedPreferences.OnSharedPreferenceChangeListener listener) {
		m_appInfo.registerOnSharedPreferenceChangeListener(listener);
	}
	
	
	public void unregisterOnSharedPreferenceChangeListener (SharedPreferences.OnSharedPreferenceChangeListener listener) {
		m_appInfo.unregisterOnSharedPreferenceChangeListener(listener);
	}

}

/*
 * Plain holder for the six alert settings that BatteryChargedAlertStore writes and reads together.
 * Its fields are public and mutable, and it checks no values.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

class StoreNode {
	
	public int m_chargedPct;
	public String m_selectedRingtone;
	public int m_noChargingAlert;
	public boolean m_vibrate;
	public boolean m_blinkOn;
	public int m_blinkColor;
	
	public StoreNode(int chargedPct, String selectedRingtone, int noChargingAlert, boolean vibrate, boolean blinkOn, int blinkColor) {
		m_chargedPct=chargedPct;
		m_selectedRingtone=selectedRingtone;
		m_noChargingAlert=noChargingAlert;
		m_vibrate=vibrate;
		m_blinkOn=blinkOn;
		m_blinkColor=blinkColor;
	}

}

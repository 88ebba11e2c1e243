/*
 * Drives the settings screen for a battery-level alert. It loads saved settings from a
 * BatteryChargedAlertStore backed by private SharedPreferences and shows them in a spinner,
 * checkboxes and labels, then writes them back when Save is tapped; the monitor buttons start or
 * stop BatteryChargedAlertService and record a monitor flag. onCreate inflates the layout and
 * calls init, which wires every listener and restores each widget either from the rotation Bundle
 * written by onSaveInstanceState or, on a fresh start, from the stored StoreNode. The ringtone and
 * blink-color pickers return through onActivityResult, keyed by two request codes. Banner views
 * are swapped in pairs every 15 seconds by a Handler loop, and onStart rations interstitials by
 * count and elapsed time.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.adcash.mobileads.AdcashBannerView;
import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smaato.soma.BannerView;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

public class BatteryChargedAlert extends Activity {
	
	public static String TAG = "BatteryChargedAlert";
	/**
	 * Request codes matched in onActivityResult: 1 marks a ringtone-picker result, 2 a
	 * color-chooser result.
	 */
	private static final int ALERT_USER_REQUEST = 1;
	private static final int COLOR_REQUEST = 2;
	private Resources m_resources;
	/**
	 * Wraps the preferences file named by BatteryChargedAlertStore.TAG; reads and writes of the
	 * settings node, monitor flag, no-charging flag and password flag all go through it.
	 */
	private BatteryChargedAlertStore m_prefs;
	
	private Button m_btnSave;
	private Button m_ringtone;
	private Button m_btnStartMon;
	private Button m_btnStopMon;
	private Spinner m_spinnerPct;
	private TextView m_txtRingtone;
	private TextView m_txtMonStatus;
	private CheckBox m_chkPassword;
	private CheckBox m_chkVibrate;
	private CheckBox m_chkBlinkColor;
	private CheckBox m_chkNoChargingAlert;
	private ImageView m_imgBlinkColor;
	/**
	 * ARGB color shown in m_imgBlinkColor and saved in the StoreNode; 0 draws as fully transparent
	 * and is also the value when neither a Bundle nor a stored node supplies one.
	 */
	private int m_blinkColor;
	private boolean m_noChargingAlert;
	private boolean m_vibrate;
	private String m_selectedRingtone;
	/**
	 * One-based spinner index (1 = 100%, 20 = 5%), set by SelectedDropDown as position + 1; it is
	 * not a percentage, and Save converts it.
	 */
	private int m_selectedBattPct;

	private ScrollView m_scrollview;
	private LinearLayout m_llMain;
	private LinearLayout m_llInfo;
	private LinearLayout m_llHelp;
	private ImageView m_imgInfo;
	private ImageView m_imgHelp;

	private Animation m_animSlideInLeft;
	private Animation m_animSlideOutLeft;
	private Animation m_animSlideInRight;
	private Animation m_animSlideOutRight;
	
    /**
     * Self-reposting banner swap task; m_handler is created in init during onCreate, so it posts
     * to the main thread.
     */
    private Runnable m_runnable;
	private Handler m_handler;
	
	// ads
	private AdView adView;
	/**
	 * adView and adView2 come from the layout and start visible; adView5 and adView4 are built in
	 * code, added to the top and bottom RelativeLayouts and start hidden, and the Handler loop
	 * swaps each pair.
	 */
	private BannerView adView2;
	private AppBrainBanner adView3;
	private com.facebook.ads.AdView adView4;
	private AdcashBannerView adView5;
	
	private InterstitialAd interstitial;
	private Interstitial smaatoInterstitial;
	
	// interstitial ad
	private long loadAdTime;
	/**
	 * loadAdTime holds the wall-clock millis of the last approved interstitial and loadAdCnt how
	 * many were approved; both are instance fields, so a recreated activity starts again at zero.
	 */
	private int loadAdCnt;
	/**
	 * At most 5 interstitials per activity instance, at least 15 whole minutes apart.
	 */
	private static int INTERSTITIAL_AD_MAX = 5; 
	private static int INTERSTITIAL_AD_SPAN = 15;

	/**
	 * Decides whether onStart may show an interstitial and records the approval. The first call
	 * approves and stamps the time; later calls approve only when the integer minutes since the
	 * stamp reach INTERSTITIAL_AD_SPAN. Example: stamp at 0, a call at 14 min 59 s gives 14, so
	 * false; a call at 16 min gives 16, so the count becomes 2 and the stamp moves to 16 min. Once
	 * the count reaches 5 every later call returns false.
	 */
	private boolean showInterstitialAd(){
		boolean showAd = false;
		if(loadAdCnt < INTERSTITIAL_AD_MAX){
			if(loadAdCnt == 0){
				loadAdTime = System.currentTimeMillis();
				loadAdCnt++;
				showAd = true;
			}else{
				long currentTime = System.currentTimeMillis();
				// net loadAdTime in minutes
				long netLoadAdTime = ((currentTime - loadAdTime) / 60000);
				if(netLoadAdTime >= INTERSTITIAL_AD_SPAN){
					loadAdTime = currentTime;
					loadAdCnt++;
					showAd = true;
				}
			}
		}
		return showAd;
	}
	
	/**
	 * Picks a network by the count just incremented in showInterstitialAd: odd counts 1, 3 and 5
	 * use InterstitialAd, even counts 2 and 4 use Interstitial; a false argument does nothing.
	 */
	private void showAd(boolean showAd){
		
		if(showAd == true){
			if(loadAdCnt % 2 == 1){
				
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				AdRequest adRequest = new AdRequest.Builder().build();
		        // Loading is asynchronous; the ad is shown only from onAdLoaded, so nothing
		        // appears when loading fails, because onAdFailedToLoad is empty.
		        interstitial.loadAd(adRequest);
		        interstitial.setAdListener(new AdListener() {
		        	
		        	@Override
					public void onAdLoaded() {
						if (interstitial.isLoaded()) {
			              interstitial.show();
			            }
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode) {
					}
					
					@Override
					public void onAdOpened() {
					}
					
					@Override
					public void onAdLeftApplication() {
					}
					
					@Override
					public void onAdClosed() {
					}
				});
		        
				
			}else{

				smaatoInterstitial = new Interstitial(this);
				smaatoInterstitial.getAdSettings().setPublisherId(0);
				smaatoInterstitial.getAdSettings().setAdspaceId(0);
				// Same pattern: the banner loads in the background and onReadyToShow shows it once
				// isInterstitialReady confirms it.
				smaatoInterstitial.asyncLoadNewBanner();
				smaatoInterstitial.setInterstitialAdListener(new InterstitialAdListener() {
					
					@Override
					public void onWillShow() {
					}
					
					@Override
					public void onWillOpenLandingPage() {
					}
					
					@Override
					public void onWillClose() {
					}
					
					@Override
					public void onReadyToShow() {
						
						if(smaatoInterstitial.isInterstitialReady()){
							smaatoInterstitial.show();
						}
					}
					
					@Override
					public void onFailedToLoadAd() {
					}
				});
			
			}
		}		
	}
	
	/**
	 * Builds the whole screen and must run after setContentView, because every findViewById here
	 * assumes the main layout. When node is null and there is no saved Bundle, most widgets keep
	 * their layout defaults. Setting a checkbox with setChecked does not fire its OnClickListener,
	 * so restoring state never reopens a dialog or restarts the service.
	 */
	private void init(Bundle savedInstanceState) {
		
		m_prefs = new BatteryChargedAlertStore(getSharedPreferences(BatteryChargedAlertStore.TAG, MODE_PRIVATE));
		StoreNode node = m_prefs.getFromStore();
		m_resources = getResources();
		
		m_scrollview = (ScrollView) findViewById(R.id.scrollView);
		
		// start/stop service
		m_txtMonStatus = (TextView) findViewById(R.id.txtMonStatus);
		// The status label reflects the stored monitor flag, 1 meaning started, rather than
		// querying the service itself.
		int started = m_prefs.getMonitor();
		if(started == 1){
			m_txtMonStatus.setText(m_resources.getString(R.string.monStarted));
		} else {
			m_txtMonStatus.setText(m_resources.getString(R.string.monStopped));
		}		
		m_btnStartMon = (Button) findViewById(R.id.btnStartMon);
		m_btnStartMon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The flag is persisted so the next init shows the started label; the stop handler
				// writes 0 the same way.
				m_prefs.putMonitor(1);
				
				// An explicit intent: the action string and the service class both target
				// BatteryChargedAlertService; stopping below uses the same form.
				Intent intent = new Intent(BatteryChargedAlertService.CUSTOM_ACTION, null, BatteryChargedAlert.this, BatteryChargedAlertService.class);
				startService(intent);
				m_txtMonStatus.setText(m_resources.getString(R.string.monStarted));
			}
		});
		
		m_btnStopMon = (Button) findViewById(R.id.btnStopMon);
		m_btnStopMon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				m_prefs.putMonitor(0);
				
				Intent intent = new Intent(BatteryChargedAlertService.CUSTOM_ACTION, null, BatteryChargedAlert.this, BatteryChargedAlertService.class);
				stopService(intent);
				m_txtMonStatus.setText(m_resources.getString(R.string.monStopped));
			}
		});

		//setup spinner
		m_spinnerPct = (Spinner) findViewById(R.id.spinnerPct);
        // Entries run from 100% down to 5% in steps of 5, so position p means 100 - 5p percent;
        // both if-chains that convert between percent and index depend on this order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_view,
        		new String[]{"100%", "95%", "90%", "85%", "80%", "75%", "70%", "65%", "60%", "55%", "50%", "45%", "40%", "35%", "30%", "25%", "20%", "15%", "10%", "5%"});
        adapter.setDropDownViewResource(R.layout.spinner_view_dropdown);
        m_spinnerPct.setAdapter(adapter);
        // Mode 0 makes the listener record position + 1 into m_selectedBattPct.
        m_spinnerPct.setOnItemSelectedListener(new SelectedDropDown(this, 0));     
        
        if (savedInstanceState != null) {
        	
        	// on screen rotation
			// The saved value is the 1-based index, so subtract 1 to get the spinner position.
			m_spinnerPct.setSelection(savedInstanceState.getInt("battPct") - 1);
        	
		} else {
			
			// Maps the stored percentage to a one-based index equal to (105 - pct) / 5; for
			// example 90 gives 3 and then setSelection(2). A value not in the list, such as 42,
			// keeps 1 and shows 100%.
			if ( 	(node != null)	){
				
				// data exist in saved store, so go and get it and display it
				int selectedBattPct = 1;
				if (node.m_chargedPct == 100) {
					selectedBattPct = 1;
				} else if (node.m_chargedPct == 95) {
					selectedBattPct = 2;
				} else if (node.m_chargedPct == 90) {
					selectedBattPct = 3;
				} else if (node.m_chargedPct == 85) {
					selectedBattPct = 4;
				} else if (node.m_chargedPct == 80) {
					selectedBattPct = 5;
				} else if (node.m_chargedPct == 75) {
					selectedBattPct = 6;
				} else if (node.m_chargedPct == 70) {
					selectedBattPct = 7;
				} else if (node.m_chargedPct == 65) {
					selectedBattPct = 8;
				} else if (node.m_chargedPct == 60) {
					selectedBattPct = 9;
				} else if (node.m_chargedPct == 55) {
					selectedBattPct = 10;
				} else if (node.m_chargedPct == 50) {
					selectedBattPct = 11;
				} else if (node.m_chargedPct == 45) {
					selectedBattPct = 12;
				} else if (node.m_chargedPct == 40) {
					selectedBattPct = 13;
				} else if (node.m_chargedPct == 35) {
					selectedBattPct = 14;
				} else if (node.m_chargedPct == 30) {
					selectedBattPct = 15;
				} else if (node.m_chargedPct == 25) {
					selectedBattPct = 16;
				} else if (node.m_chargedPct == 20) {
					selectedBattPct = 17;
				} else if (node.m_chargedPct == 15) {
					selectedBattPct = 18;
				} else if (node.m_chargedPct == 10) {
					selectedBattPct = 19;
				} else if (node.m_chargedPct == 5) {
					selectedBattPct = 20;
				}
				
				m_spinnerPct.setSelection(selectedBattPct - 1);
				
			}
		}
        
        
        
		m_chkPassword = (CheckBox) findViewById(R.id.chkPassword);
		m_chkPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CheckBox chkBox = (CheckBox) v;
				// Ticking opens a password prompt, and the box stays ticked only if OK is pressed
				// with text entered. Unticking clears the stored flag straight away.
				if(chkBox.isChecked()){
					final EditText txtPassword = new EditText(BatteryChargedAlert.this);
					txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					AlertDialog.Builder builder = new AlertDialog.Builder(BatteryChargedAlert.this);
					builder.setTitle(m_resources.getString(R.string.app_name));
					builder.setMessage(m_resources.getString(R.string.enterPassword));
					builder.setView(txtPassword);
					builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							String password = txtPassword.getText().toString();
							// An empty entry clears the stored password flag, unticks the box and
							// shows the error2 dialog instead of saving.
							if ( 	(password == null) 	||
									("".equalsIgnoreCase(password)) ){
								// user click Okay button without entering in the password, so uncheck it
								m_prefs.putChkPassword(0);
								m_chkPassword.setChecked(false);
								AlertDialog.Builder builder = new AlertDialog.Builder(BatteryChargedAlert.this);
								builder.setTitle(m_resources.getString(R.string.app_name));
								builder.setMessage(m_resources.getString(R.string.error2));
								builder.setCancelable(false);
								builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							} else {
								// The password bytes go through PasswordUtil.encrypt and are
								// stored by the static putPassword, separately from the StoreNode;
								// flag 1 is written only after that.
								byte[] encPassword = PasswordUtil.encrypt(password.getBytes());
								BatteryChargedAlertStore.putPassword(BatteryChargedAlert.this, encPassword);
								m_prefs.putChkPassword(1);
							}
						}
					});
					// Cancel only unticks the box; the stored flag keeps whatever value it had
					// before.
					builder.setNegativeButton(m_resources.getString(R.string.cancel),	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// no password was set, so uncheck it
							m_chkPassword.setChecked(false);
						}
					});
					// Dismissing with the back key counts as a cancel and is handled the same way
					// as the Cancel button.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							m_chkPassword.setChecked(false);
						}
					});
					builder.show();
				} else {
					m_prefs.putChkPassword(0);
				}
			}
		});
		// After rotation the tick comes from the Bundle; otherwise it comes from the stored flag,
		// read only when a StoreNode exists.
		if (savedInstanceState != null) {
			
			// on screen rotation
			m_chkPassword.setChecked(savedInstanceState.getBoolean("password"));
			
		} else {
			
			if ( 	(node != null)	){
				
				m_chkPassword.setChecked(m_prefs.getChkPassword() == 1);
				
			}
		}
		
		// Save requires a non-empty ringtone; without one it shows error1 and writes nothing.
		m_btnSave = (Button) findViewById(R.id.btnSave);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// create a store node for persistence
				if ( m_selectedRingtone != null && ! "".equalsIgnoreCase(m_selectedRingtone) ){
					
					// ringtone set
					int selectedBattPct = 100;
					// Converts the one-based index back to a percentage, 100 - 5 × (index - 1);
					// index 4 gives 85. Any index outside 1..20 leaves 100.
					if ( m_selectedBattPct == 1 ){
						selectedBattPct = 100;
					} else if (m_selectedBattPct == 2 ){
						selectedBattPct = 95;
					} else if (m_selectedBattPct == 3 ){
						selectedBattPct = 90;
					} else if (m_selectedBattPct == 4 ){
						selectedBattPct = 85;
					} else if (m_selectedBattPct == 5 ){
						selectedBattPct = 80;
					} else if (m_selectedBattPct == 6 ){
						selectedBattPct = 75;
					} else if (m_selectedBattPct == 7 ){
						selectedBattPct = 70;
					} else if (m_selectedBattPct == 8 ){
						selectedBattPct = 65;
					} else if (m_selectedBattPct == 9 ){
						selectedBattPct = 60;
					} else if (m_selectedBattPct == 10 ){
						selectedBattPct = 55;
					} else if (m_selectedBattPct == 11 ){
						selectedBattPct = 50;
					} else if (m_selectedBattPct == 12 ){
						selectedBattPct = 45;
					} else if (m_selectedBattPct == 13 ){
						selectedBattPct = 40;
					} else if (m_selectedBattPct == 14 ){
						selectedBattPct = 35;
					} else if (m_selectedBattPct == 15 ){
						selectedBattPct = 30;
					} else if (m_selectedBattPct == 16 ){
						selectedBattPct = 25;
					} else if (m_selectedBattPct == 17 ){
						selectedBattPct = 20;
					} else if (m_selectedBattPct == 18 ){
						selectedBattPct = 15;
					} else if (m_selectedBattPct == 19 ){
						selectedBattPct = 10;
					} else if (m_selectedBattPct == 20 ){
						selectedBattPct = 5;
					}
					// Persists percentage, ringtone, the no-charging flag as 0 or 1, vibrate,
					// blink-on and color together; the password and monitor flags are kept by
					// their own store calls and are not part of this node.
					StoreNode node = new StoreNode(	selectedBattPct, 
												   	m_selectedRingtone, m_chkNoChargingAlert.isChecked()?1:0, 
												   	m_chkVibrate.isChecked(), 
												   	m_chkBlinkColor.isChecked(),
												   	m_blinkColor);
					m_prefs.putToStore(node);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(BatteryChargedAlert.this);
					builder.setTitle(m_resources.getString(R.string.app_name));
					builder.setMessage(m_resources.getString(R.string.saveSuccess));
					builder.setCancelable(false);
					builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(BatteryChargedAlert.this);
					builder.setTitle(m_resources.getString(R.string.app_name));
					builder.setMessage(m_resources.getString(R.string.error1));
					builder.setCancelable(false);
					builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		});
		
		m_ringtone = (Button) findViewById(R.id.btnRingtone);
		m_ringtone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Silent is hidden from the picker, and the result arrives in onActivityResult
				// under ALERT_USER_REQUEST.
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, m_resources.getString(R.string.selectRingtone));
				startActivityForResult(intent, ALERT_USER_REQUEST);
			}
		});		
		m_txtRingtone = (TextView) findViewById(R.id.txtRingtone);
		// The label shows the raw URI string, both when restored here and when newly picked.
		if (savedInstanceState != null) {
			
			// on screen rotation
			m_selectedRingtone = savedInstanceState.getString("ringtone");
			m_txtRingtone.setText(m_selectedRingtone);
			
		} else {
			
			if ( 	(node != null)	){
				
				// data exist in saved store, so go and get it and display it
				m_selectedRingtone = node.m_selectedRingtone;
				m_txtRingtone.setText(m_selectedRingtone);
				
			}
		}
		
		m_chkNoChargingAlert = (CheckBox) findViewById(R.id.chkNoChargingAlert);
		m_chkNoChargingAlert.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CheckBox chkBox = (CheckBox) v;
				// Unlike the other options, this flag is stored on every click without waiting for
				// Save, and both branches send the same start intent. Save also copies the box's
				// state into the StoreNode.
				if(chkBox.isChecked()){
					
					m_prefs.putNoChargingAlert(1);
					// start the service so it can read the noChargingAlert settings
					Intent intent = new Intent(BatteryChargedAlertService.CUSTOM_ACTION, null, BatteryChargedAlert.this, BatteryChargedAlertService.class);
					startService(intent);
					
				} else {
					
					m_prefs.putNoChargingAlert(0);
					// start the service so it can read the noChargingAlert settings
					Intent intent = new Intent(BatteryChargedAlertService.CUSTOM_ACTION, null, BatteryChargedAlert.this, BatteryChargedAlertService.class);
					startService(intent);
					
				}
			}
		});
		if (savedInstanceState != null) {
			
			// on screen rotation
			m_noChargingAlert = savedInstanceState.getBoolean("chkNoChargingAlert");
			m_chkNoChargingAlert.setChecked(m_noChargingAlert);
			
		} else {
			
			if ( 	(node != null)	){
				
				// data exist in saved store, so go and get it and display it
				m_noChargingAlert = (node.m_noChargingAlert == 1);
				m_chkNoChargingAlert.setChecked(m_noChargingAlert);
				
			}
		}


		// Vibrate has no listener; its box is read only by Save and by onSaveInstanceState.
		m_chkVibrate = (CheckBox) findViewById(R.id.chkVibrate);
		if (savedInstanceState != null) {
			
			// on screen rotation
			m_vibrate = savedInstanceState.getBoolean("vibrate");
			m_chkVibrate.setChecked(m_vibrate);
			
		} else {
			
			if ( 	(node != null)	){
				
				// data exist in saved store, so go and get it and display it
				m_vibrate = node.m_vibrate;
				m_chkVibrate.setChecked(m_vibrate);
				
			}
		}
		
		m_chkBlinkColor = (CheckBox) findViewById(R.id.chkBlinkColor);
		m_imgBlinkColor = (ImageView) findViewById(R.id.imgBlinkColor);
		// The layout height is set to 50 in raw pixels, not density-independent units.
		m_imgBlinkColor.getLayoutParams().height = 50;
		if (savedInstanceState != null) {
			
			// on screen rotation
			m_chkBlinkColor.setChecked(savedInstanceState.getBoolean("blinkOn"));
			m_blinkColor = savedInstanceState.getInt("blinkColor");

		} else {
			
			if ( 	(node != null)	){
				
				// data exist in saved store, so go and get it and display it
				m_chkBlinkColor.setChecked(node.m_blinkOn);
				m_blinkColor = node.m_blinkColor;
				
			}
		}
		// Runs on every path, so with no saved data the swatch shows color 0, which is
		// transparent.
		m_imgBlinkColor.setImageDrawable(new ColorDrawable(m_blinkColor));
		m_chkBlinkColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CheckBox chkBox = (CheckBox) v;
				// Ticking opens MyColorChooser seeded with the current color, and the pick is
				// applied in onActivityResult. Unticking resets the color to 0 and blanks the
				// swatch.
				if(chkBox.isChecked()){
					// Launch the color picker
					Intent i = new Intent();
					i.putExtra("default_color", m_blinkColor);
					i.setClass(BatteryChargedAlert.this, MyColorChooser.class);
					startActivityForResult(i, COLOR_REQUEST);
				} else {
					m_blinkColor = 0;
					m_imgBlinkColor.setImageDrawable(new ColorDrawable(m_blinkColor));
				}
			}
		});
		
		m_llMain = (LinearLayout) findViewById(R.id.llMain);
		// Info slides in and out on the left, help on the right; the four animations are loaded
		// once and reused for every open and close.
		m_animSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		m_animSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		m_animSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		m_animSlideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		
		// loading info screen
		// load layout for info, but hide it. When the info icon is tapped, then it will slide into view
		m_llInfo = (LinearLayout) findViewById(R.id.llInfo);
		Button btnCloseInfo = (Button) m_llInfo.findViewById(R.id.btnClose);
		btnCloseInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The slide-out animation starts and the view is set GONE at once, then the main
				// panel is shown again.
				m_llInfo.startAnimation(m_animSlideOutLeft);
				m_llInfo.setVisibility(View.GONE);
				m_llMain.setVisibility(View.VISIBLE);
			}
		});
		TextView txtInfo = (TextView) m_llInfo.findViewById(R.id.txtInfo);
		txtInfo.setText(getInfo());
		// Linkify turns URLs, email addresses and phone numbers in the info text into links; the
		// help text is not linkified.
		Linkify.addLinks(txtInfo, Linkify.ALL);
		
		// loading help screen
		// load layout for help, but hide it. When the help icon is tapped, then it will slide into view
		m_llHelp = (LinearLayout) findViewById(R.id.llHelp);
		Button btnCloseHelp = (Button) m_llHelp.findViewById(R.id.btnClose);
		btnCloseHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_llHelp.startAnimation(m_animSlideOutRight);
				m_llHelp.setVisibility(View.GONE);
				m_llMain.setVisibility(View.VISIBLE);
			}
		});
		TextView txtHelp = (TextView) m_llHelp.findViewById(R.id.txtHelp);
		txtHelp.setText(getHelp());

		m_imgInfo = (ImageView) findViewById(R.id.imgInfo);
		// Opening info first runs the help close handler, which makes the main panel visible, and
		// then hides main again, so only one overlay is shown at a time. The help icon mirrors
		// this with the info close handler.
		m_imgInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// close help screen
				btnCloseHelp.performClick();
				
				// show info screen
				m_llInfo.startAnimation(m_animSlideInLeft);
				m_llInfo.setVisibility(View.VISIBLE);
				m_llMain.setVisibility(View.GONE);
			}
		});		
		m_imgHelp = (ImageView) findViewById(R.id.imgHelp);
		m_imgHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// close info screen
				btnCloseInfo.performClick();
				
				// show help screen
				m_llHelp.startAnimation(m_animSlideInRight);
				m_llHelp.setVisibility(View.VISIBLE);
				m_llMain.setVisibility(View.GONE);
			}
		});
		
		adView = (AdView) findViewById(R.id.adView);
		adView2 = (BannerView) findViewById(R.id.adView2);
		
		adView3 = new AppBrainBanner(this);
		
		adView4 = new com.facebook.ads.AdView(this, "YOUR_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		
		// Inflated without a parent, so its layout params come from adView5Params when it is added
		// to rlTop.
		adView5 = (AdcashBannerView) getLayoutInflater().inflate(R.layout.adcash, null);
    	adView5.setAdUnitId("YOUR_AD_UNIT_ID");
    	
    	RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.rlTop);
		RelativeLayout.LayoutParams adView5Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adView5Params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlTop.addView(adView5, adView5Params);
		
		RelativeLayout rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
		RelativeLayout.LayoutParams adView4Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adView4Params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlBottom.addView(adView4, adView4Params);
		
		// Starting state for the rotation: the layout banners are visible and the code-built ones
		// hidden; the runnable checks the first member of each pair and flips it.
		adView.setVisibility(View.VISIBLE);
		adView5.setVisibility(View.GONE);
		
		adView2.setVisibility(View.VISIBLE);
		adView4.setVisibility(View.GONE);
		
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Views
        adView.loadAd(adRequest);
        
        adView2.asyncLoadNewBanner();
        adView4.loadAd();
        adView5.loadAd();
        
		m_handler = new Handler();
		// Every 15000 ms it swaps adView with adView5 and adView2 with adView4, then posts itself
		// again. If both members of a pair are hidden, neither branch matches and that pair stays
		// hidden.
		m_runnable = new Runnable() {
			
			public void run() {
				
				try {
					
					if (adView.getVisibility() == View.VISIBLE) {
						adView.setVisibility(View.GONE);
						adView5.setVisibility(View.VISIBLE);
					} else if (adView5.getVisibility() == View.VISIBLE) {
						adView5.setVisibility(View.GONE);
						adView.setVisibility(View.VISIBLE);
					}
					
					if (adView2.getVisibility() == View.VISIBLE) {
						adView2.setVisibility(View.GONE);
						adView4.setVisibility(View.VISIBLE);
					} else if (adView4.getVisibility() == View.VISIBLE) {
						adView4.setVisibility(View.GONE);
						adView2.setVisibility(View.VISIBLE);
															
					}
					
					// The repost is inside the try, so a NullPointerException skips it and the
					// rotation stops.
					m_handler.postDelayed(m_runnable, 15000);
					
				} catch(NullPointerException ne){
					// ignore errors while toggling the banner visibility
				}
			}
		};
		// The first swap happens 15 seconds after init; the loop then runs until onDestroy removes
		// the callback.
		m_handler.postDelayed(m_runnable, 15000);

		AppBrain.init(this);
				
	}

	/**
	 * Joins the info header and two paragraphs with <p> tags and parses the result as HTML, so
	 * markup in the string resources is rendered.
	 */
	private Spanned getInfo(){
		StringBuffer bufferInfo = new StringBuffer();
		bufferInfo.append(m_resources.getString(R.string.info_sub_header));
		bufferInfo.append("<p>");
		bufferInfo.append(m_resources.getString(R.string.info_1));
		bufferInfo.append("<p>");
		bufferInfo.append(m_resources.getString(R.string.info_2));
		return Html.fromHtml(bufferInfo.toString());
	}

	/**
	 * Same as getInfo, with the help header and four help paragraphs.
	 */
	private Spanned getHelp(){
		StringBuffer bufferInfo = new StringBuffer();
		bufferInfo.append(m_resources.getString(R.string.help_sub_header));
		bufferInfo.append("<p>");
		bufferInfo.append(m_resources.getString(R.string.help_1));
		bufferInfo.append("<p>");
		bufferInfo.append(m_resources.getString(R.string.help_2));
		bufferInfo.append("<p>");
		bufferInfo.append(m_resources.getString(R.string.help_3));
		bufferInfo.append("<p>");
		bufferInfo.append(m_resources.getString(R.string.help_4));
		return Html.fromHtml(bufferInfo.toString());
	}

	/**
	 * Only mode 0 does anything; any other mode ignores selections. m_context must be this
	 * activity because it is cast to BatteryChargedAlert.
	 */
	class SelectedDropDown implements 	
	AdapterView.OnItemSelectedListener {
	
		private int m_mode;
		private Context m_context;
	
		public SelectedDropDown(Context context, int mode){
			m_context = context;
			m_mode = mode;
		}
	
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if ( m_mode == 0 ){
				((BatteryChargedAlert)m_context).m_selectedBattPct = position + 1;
			}
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Routes picker results. A ringtone result is used only with RESULT_OK and a non-null URI, so
	 * choosing nothing keeps the old ringtone. The color chooser returns the picked color as
	 * resultCode itself and reports a cancel through the boolean extra "cancel"; a null data
	 * intent is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ALERT_USER_REQUEST && resultCode == RESULT_OK) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				m_selectedRingtone = uri.toString();
				m_txtRingtone.setText(m_selectedRingtone);
			}
		} else if (requestCode == COLOR_REQUEST && data != null) {
			final boolean cancelled = data.getBooleanExtra("cancel", false);
			if (!cancelled) {
				m_blinkColor = resultCode;
				m_imgBlinkColor.setImageDrawable(new ColorDrawable(m_blinkColor));
			}
		}
	}

	/**
	 * setContentView must precede init, which looks up views in the main layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		init(savedInstanceState);
	}

	/**
	 * The keys written here must match the ones init reads back on rotation; battPct holds the
	 * one-based index, not a percentage.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("battPct", m_selectedBattPct);
		outState.putString("ringtone", m_selectedRingtone);
		outState.putBoolean("password", m_chkPassword.isChecked());
		outState.putBoolean("vibrate", m_chkVibrate.isChecked());
		outState.putBoolean("blinkOn", m_chkBlinkColor.isChecked());
		outState.putInt("blinkColor", m_blinkColor);
		outState.putBoolean("chkNoChargingAlert", m_chkNoChargingAlert.isChecked());
	}

	/**
	 * Runs the interstitial check each time the activity is started, so returning from another
	 * activity counts too, subject to the count and 15-minute limits.
	 */
	@Override
	public void onStart() {
		super.onStart();
		showAd(showInterstitialAd());
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
		
	/**
	 * Only adView receives pause, resume and destroy; the other banners get no lifecycle calls
	 * here.
	 */
	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	/**
	 * Removing the callback ends the banner loop, so it no longer touches views of a destroyed
	 * activity.
	 */
	@Override
	public void onDestroy() {
		
		if ( m_handler != null ){
			m_handler.removeCallbacks(m_runnable);
		}

		adView.destroy();
				
		super.onDestroy();
	}

	/**
	 * Adds About with id 0 and Exit with id 1; onOptionsItemSelected matches these ids.
	 */
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, m_resources.getString(R.string.about));	
		menu.add(0, 1, 0, m_resources.getString(R.string.exit));	
		return res;
	}

	/**
	 * About shows a dialog. Exit calls finish, which closes only this activity and leaves the
	 * started service running.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = super.onOptionsItemSelected(item);
		if (item.getItemId() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BatteryChargedAlert.this);
			builder.setTitle(m_resources.getString(R.string.app_name));
			builder.setMessage(m_resources.getString(R.string.aboutMsg));
			builder.setCancelable(false);
			builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} else if (item.getItemId() == 1) {
			finish();
		}
		return res;
	}
	
}

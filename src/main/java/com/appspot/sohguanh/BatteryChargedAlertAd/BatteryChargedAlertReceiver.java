/*
 * Full-screen alert activity that the battery service starts when the charge target is reached. It
 * takes the alert settings from the launching intent's extras, or from saved state after
 * recreation. It then builds the layout, shows message 1 (charging, with the connect time) or
 * message 2, and can loop a ringtone, vibrate and blink the background. It also loads five banners
 * and swaps two pairs of them every 10 seconds. Closing goes through the close button, which the
 * back key also clicks; it may ask for the stored password first. closeAlert stops sound and
 * vibration, and onDestroy stops the banner cycle and releases the player.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smaato.soma.BannerView;
import com.smaato.soma.interstitial.Interstitial;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BatteryChargedAlertReceiver extends Activity {
	
	private static String TAG = "BatteryChargedAlertReceiver";
	
	/**
	 * Created on first use by getMediaPlayer and shared by the play, stop and release helpers.
	 */
	private MediaPlayer m_player;

	private Vibrator m_vibrator;

	private String m_selectedRingtone;

	private boolean m_vibrate;
	private boolean m_blinkOn;
	private int m_blinkColor;
	private Button m_btnClose;
	private Resources m_resources;
	private Handler m_handler;
	private Runnable m_runnable;
    private AdView adView;
    private com.adcash.mobileads.AdcashBannerView adView5;
    private com.facebook.ads.AdView adView4;
    private AppBrainBanner adView3;
    private BannerView adView2;  	
    private InterstitialAd interstitial;
    private Interstitial smaatoInterstitial;
    private long loadAdTime;
    private int loadAdCnt;
    private AsyncTask<Void, Void, Void> m_task;
    private int m_msgCode;
    private static int INTERSTITIAL_AD_MAX = 5;
    private static int INTERSTITIAL_AD_SPAN = 15;
	
	/**
	 * Builds the player on first call and wires two listeners. The prepared listener starts
	 * playback once prepareAsync finishes, and the completion listener restarts it, so the
	 * ringtone loops until stopped.
	 */
	private MediaPlayer getMediaPlayer() {
		if (m_player == null) {
			m_player = new MediaPlayer();
			m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	     		 @Override
	   	         public void onCompletion(MediaPlayer mp) {
	   	        	 m_player.start();
	   	         }
		    });	  
			m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
				   	 m_player.start();						
				}
			});      
        }
        return m_player;
    }	
	
	/*
	 * Play the selected ringtone in a loop */
	private void playRingtone() {
		try {
			// Stream type and data source are set while the player is idle, before prepareAsync,
			// so this method returns before any sound starts.
			getMediaPlayer().setAudioStreamType(AudioManager.STREAM_RING);
			getMediaPlayer().setDataSource(getApplicationContext(),
					Uri.parse(m_selectedRingtone));
			getMediaPlayer().prepareAsync();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException:" + e.getMessage());
		} catch (IllegalStateException e) {
			System.out.println("IllegalStateException:" + e.getMessage());
		} catch (IOException e) {
			System.out.println("IOException:" + e.getMessage());
		} catch (Exception ee) {
			System.out.println("Exception:" + ee.getMessage());
		}
	}

	/**
	 * Stop followed by reset returns the player to its idle state without freeing it.
	 * getMediaPlayer creates the player if needed, so the null check passes and any error is
	 * swallowed.
	 */
	private void stopMediaPlayer() {
		try {
			if (getMediaPlayer() != null) {
				if (getMediaPlayer().isPlaying()) {
					getMediaPlayer().stop();
				}
				getMediaPlayer().reset();				
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Frees the player's resources; onDestroy calls this as the activity goes away.
	 */
	private void releaseMediaPlayer() {
		try {
			if (getMediaPlayer() != null) {
				if (getMediaPlayer().isPlaying()) {
					getMediaPlayer().stop();
				}
				getMediaPlayer().release();				
			}
		} catch (Exception e) {
		}
	}	
	
	/**
	 * The vibration task is cancelled first, so a task that has not run yet cannot start vibrating
	 * after the alert closes. Sound and vibrator are then stopped before finish().
	 */
	private void closeAlert() {
		if (m_task != null) {
			m_task.cancel(true);
		}		
		
		stopMediaPlayer();
        if (m_vibrate) {
			m_vibrator.cancel();
		}  	
        finish();
	}
	
	/**
	 * Saved state wins over the intent so that a recreated activity repeats the same alert. Intent
	 * defaults are: no vibration, no blink, colour 0 and message code 1.
	 */
	private void init(Bundle savedInstanceState) {
		m_vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (savedInstanceState != null) {
			m_selectedRingtone = savedInstanceState.getString("ringtone");
			m_vibrate = savedInstanceState.getBoolean("vibrate");
			m_blinkOn = savedInstanceState.getBoolean("blinkOn");
			m_blinkColor = savedInstanceState.getInt("blinkColor");
			m_msgCode = savedInstanceState.getInt("msgCode");			
		} else {
			Intent intent = this.getIntent();
			Bundle extras = intent.getExtras();
			m_selectedRingtone = extras.getString("ringtone");
			m_vibrate = extras.getBoolean("vibrate", false);
			m_blinkOn = extras.getBoolean("blinkOn", false);
			m_blinkColor = extras.getInt("blinkColor", 0);
			m_msgCode = extras.getInt("msgCode", 1);
		}

		m_resources = getResources();		
		RelativeLayout rl = (RelativeLayout)getLayoutInflater().inflate(R.layout.receiver, null);		
		TextView txtViewStarted = (TextView)rl.findViewById(R.id.txtNameStarted);
		txtViewStarted.setTypeface(Typeface.DEFAULT_BOLD);
		TextView txtView2Started = (TextView)rl.findViewById(R.id.txtTimeStarted);
		txtView2Started.setTypeface(Typeface.DEFAULT_BOLD);		
		TextView txtView = (TextView)rl.findViewById(R.id.txtName);
		txtView.setTypeface(Typeface.DEFAULT_BOLD);		
		// Code 1 is the charging alert: the connect time shows only when the store holds a
		// non-zero start time, and the service writes 0 on disconnect. Code 2 uses the other text,
		// and any other code keeps the layout's default text.
		if (m_msgCode == 1) {
			BatteryChargedAlertStore s = new BatteryChargedAlertStore(getSharedPreferences(BatteryChargedAlertStore.TAG, MODE_PRIVATE));
			if (s.getPowerConnectStart() > 0) {
				txtViewStarted.setVisibility(View.VISIBLE);
				txtView2Started.setVisibility(View.VISIBLE);
				txtViewStarted.setText(m_resources.getString(R.string.notfn_text_started));
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(s.getPowerConnectStart());
				// 12-hour format with a marker, e.g. 14:05 shows as "02:05 PM".
				txtView2Started.setText(new SimpleDateFormat("hh:mm a").format(c.getTime()));
			}					
	        txtView.setText(m_resources.getString(R.string.notfn_text));
		} else if (m_msgCode == 2) {
			txtView.setText(m_resources.getString(R.string.notfn_text_2));
		}
	    TextView txtView2 = (TextView)rl.findViewById(R.id.txtTime);
	    txtView2.setTypeface(Typeface.DEFAULT_BOLD);
	    txtView2.setText(new SimpleDateFormat("hh:mm a").format(Calendar.getInstance().getTime()));
		m_btnClose = (Button) rl.findViewById(R.id.btnClose);
		m_btnClose.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The password setting is read at each click, so a change made in settings applies
				// without restarting the alert. A value of 0 means no password is required.
				BatteryChargedAlertStore prefs = new BatteryChargedAlertStore(getSharedPreferences(BatteryChargedAlertStore.TAG, MODE_PRIVATE));				
				int setPassword = prefs.getChkPassword();
				if (setPassword == 0) {
					closeAlert();					
				} else {
					// close the alert only if correct password is entered
	                final EditText txtPassword = new EditText(BatteryChargedAlertReceiver.this);
	                txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
	                
					new AlertDialog.Builder(BatteryChargedAlertReceiver.this)
	                .setTitle(m_resources.getString(R.string.app_name))
	                .setMessage(m_resources.getString(R.string.enterPassword))
	                .setView(txtPassword)
	                .setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        String password = txtPassword.getText().toString();
	                        // An empty entry shows an error and leaves the alert open; the user
	                        // must press close again to retry.
	                        if (password == null || "".equalsIgnoreCase(password)) {
	            				 AlertDialog.Builder builder = new AlertDialog.Builder(BatteryChargedAlertReceiver.this);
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
	        	                // The stored encrypted password is decrypted and compared byte by
	        	                // byte with the typed text's bytes; only a match closes the alert.
	        	                byte[] encPassword = BatteryChargedAlertStore.getPassword(BatteryChargedAlertReceiver.this);
		                        byte[] decPassword = PasswordUtil.decrypt(encPassword);
		                        boolean res = PasswordUtil.compareBytes(password.getBytes(), decPassword);
	                        	if (res) {
	                        		closeAlert();
	                        	} else {
	                        		 AlertDialog.Builder builder = new AlertDialog.Builder(BatteryChargedAlertReceiver.this);
	                        		 builder.setTitle(m_resources.getString(R.string.app_name));
	                        		 builder.setMessage(m_resources.getString(R.string.error3));
	                        		 builder.setCancelable(false);
	                        		 builder.setPositiveButton(m_resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
	                        			  public void onClick(DialogInterface dialog, int which) {
	                        				  dialog.dismiss();
	                        			  }
	                        		 });
	                        		 builder.show();	                        		
	                        	}
	                        }	                    	
	                    }
	                }).show();					
				}
			}
		});
		// The chosen colour becomes the background, and the blink animation runs on the whole
		// layout.
		if (m_blinkOn) {
			rl.setBackgroundDrawable(new ColorDrawable(m_blinkColor));			
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
			rl.startAnimation(animation);
		}

        // Two banners come from the layout and three are created here. The top and bottom
        // containers each receive one created banner, centred.
        adView = (AdView)rl.findViewById(R.id.adView);    
        adView2 = (BannerView)rl.findViewById(R.id.adView2);
        adView3 = new AppBrainBanner(this);
        adView4 = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        adView5 = (com.adcash.mobileads.AdcashBannerView)getLayoutInflater().inflate(R.layout.adcash, null);
        adView5.setAdUnitId("YOUR_ADCASH_AD_UNIT_ID");
        
        RelativeLayout rlTop = (RelativeLayout)rl.findViewById(R.id.rlTop);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlTop.addView(adView5, params);
        RelativeLayout rlBottom = (RelativeLayout)rl.findViewById(R.id.rlBottom);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlBottom.addView(adView4, params1);    
                
        // One banner of each pair starts visible: adView with adView5, and adView2 with adView4.
        // The runnable below swaps within these pairs.
        adView.setVisibility(View.VISIBLE);
        adView5.setVisibility(View.GONE);
        adView2.setVisibility(View.VISIBLE);
        adView4.setVisibility(View.GONE);
        
        // Every banner starts loading now, including those that start hidden.
        AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);	
		adView2.asyncLoadNewBanner();
		adView4.loadAd();
		adView5.loadAd();
		          
		setContentView(rl);
		
		// A null or empty ringtone means silent, so the player is never prepared.
		if (m_selectedRingtone != null
				&& !"".equalsIgnoreCase(m_selectedRingtone)) {
			playRingtone();
		}

		if (m_vibrate) {
	        // Pattern {1000,3000} with repeat index 0 means wait 1 s, vibrate 3 s, and repeat
	        // until the vibrator is cancelled.
	        m_task = new AsyncTask<Void, Void, Void>()
	        {
	            @Override
	            protected Void doInBackground(Void... uris)
	            {     	
	            	m_vibrator.cancel();
	            	m_vibrator.vibrate(new long[]{1000,3000},0);	  
	                return null;
	            }
	        };
	        m_task.execute();        
		}     
		
	    // swap the visible banners every 10 seconds
	    m_handler = new Handler();
	    // Each run swaps the visible banner in both pairs and reposts itself after 10 s. If a
	    // NullPointerException is caught, the repost is skipped and the cycle stops.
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
	    		m_handler.postDelayed(m_runnable, 10000);
	    	} catch (NullPointerException e) {		    		
	    	}
	      }
	    };
	    // Starts the cycle; onDestroy removes this callback.
	    m_handler.postDelayed(m_runnable, 10000);  
	    
		AppBrain.init(this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Window flags are added before init calls setContentView. They let the alert appear over
		// the lock screen, wake the display and keep it on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
	                         WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
	                         WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
	                         WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);		    		
		init(savedInstanceState);
    }    
    
	/**
	 * The keys match those read in init, so recreation restores the same alert; init then starts
	 * the ringtone and vibration again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ringtone", m_selectedRingtone);
		outState.putBoolean("vibrate", m_vibrate);
		outState.putBoolean("blinkOn", m_blinkOn);
		outState.putInt("blinkColor", m_blinkColor);
		outState.putInt("msgCode", m_msgCode);		
	}    
    
    @Override
    public void onBackPressed() {
        // The back key closes the alert the close button's way, asking for a set password first.
        m_btnClose.performClick();
    }

    @Override
    public void onStart() {
        super.onStart();
    }	
    
    @Override
    public void onStop() {
        super.onStop();
    }    

  	/**
  	 * Only the AdMob banner is paused and resumed with the activity.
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
  	 * The banner runnable is removed first so it no longer touches views of a destroyed activity.
  	 * Vibration and the player are then stopped and freed.
  	 */
  	@Override
  	public void onDestroy() {
        if (m_handler != null) m_handler.removeCallbacks(m_runnable);
         
    	adView.destroy();
    	super.onDestroy();
  		if (m_vibrate) {
  			m_vibrator.cancel();        	    
  		} 
  		releaseMediaPlayer();  		
  	}    
}

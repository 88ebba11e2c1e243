/*
 * Activity that builds its whole screen in code: a scrollable grid of colour swatches, a preview
 * strip, and OK and Cancel buttons that return the choice to the caller. The starting colour comes
 * from the "default_color" intent extra, or from saved state after recreation. Swatch clicks go
 * through MyClickListener, which writes m_selectedColor and the preview view directly. OK returns
 * the colour itself as the result code; Cancel returns RESULT_CANCELED. Both add a "cancel"
 * boolean extra, which callers can check to tell the two apart.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MyColorChooser extends Activity {
	
	public static int DEFAULT_DRAW_COLOR=Color.BLACK;
	/**
	 * Order sets grid position, four per row. The 24 entries make six full rows.
	 */
	private static int COLOR_LIST[]={
									Color.BLACK,
									Color.BLUE,
									Color.CYAN,
									Color.GRAY,
									Color.GREEN,
									Color.LTGRAY,
									Color.MAGENTA,
									Color.RED,
									Color.WHITE,
									Color.YELLOW,
									MyColor.LIGHT_PINK,
									MyColor.LIGHT_GREEN,
									MyColor.LIGHT_PURPLE,
									MyColor.BROWN,
									MyColor.ORANGE,
									MyColor.DARK_GREEN,
									MyColor.LIGHT_BLUE,
									MyColor.PURPLE,
									MyColor.OLIVE,
									MyColor.MAROON,
									MyColor.ANTIQUE_WHITE,
									MyColor.GOLDEN,
									MyColor.PALE_GREEN,
									MyColor.BIEGE
									};					
	

	/**
	 * Protected so MyClickListener in the same package can update the selection and its preview.
	 */
	protected ImageView m_selectedColorView;
	protected int m_selectedColor=DEFAULT_DRAW_COLOR;
	protected Resources m_resources;
	
	/**
	 * Needs to run after requestWindowFeature, because it ends in setContentView.
	 */
	public void init(Bundle savedInstanceState) {
		m_resources=getResources();
		
		TextView titleview=new TextView(this);
		// Ids 1 and 2 are what the RelativeLayout rules below use to place the scroll view between
		// the title and the bottom panel.
		titleview.setId(1);
		titleview.setPadding(10, 5, 10,5);
		titleview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		titleview.setText(m_resources.getString(R.string.selectedColor));
		titleview.setTypeface(Typeface.DEFAULT_BOLD);
		
		//This is to ensure whatever size, the color area will always be the same
		DisplayMetrics metrics = new  DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Four columns, with 10 px per swatch reserved for its 5 px side margins. A 720 px wide
		// screen gives (720-40)/4 = 170 px per swatch.
		int colorWidth=(metrics.widthPixels-4*10)/4;
		
		LinearLayout tlayout = new LinearLayout(this);
		tlayout.setOrientation(LinearLayout.VERTICAL);
		// Full rows and leftover count. With 24 colours this gives 6 rows and 0 left over, so the
		// partial-row block is skipped; 26 colours would add a final row of 2.
		int rows=COLOR_LIST.length/4;
		int lastRowNoOfColumn=COLOR_LIST.length%4;
		// One LayoutParams object is shared by every swatch, fixing each at colorWidth by 64 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(colorWidth, 64);
		layoutParams.setMargins(5, 5, 5, 5);
		
		for (int i=0; i<rows; i++) {
			LinearLayout lrow=new LinearLayout(this);
			for (int j=0; j<4; j++) {
				ImageView colorView=new ImageView(this);
				colorView.setImageDrawable(new ColorDrawable(COLOR_LIST[i*4+j]));
				colorView.setOnClickListener(new MyClickListener(this, COLOR_LIST[i*4+j]));
				colorView.setLayoutParams(layoutParams);
				lrow.addView(colorView);
			}
			tlayout.addView(lrow);
		}
		
		// Fills a final, shorter row starting at index rows*4, right after the last full row.
		if (lastRowNoOfColumn>0) {
			LinearLayout lrow=new LinearLayout(this);
			for (int i=0; i<lastRowNoOfColumn; i++) {
				ImageView colorView=new ImageView(this);
				colorView.setImageDrawable(new ColorDrawable(COLOR_LIST[rows*4+i]));
				colorView.setOnClickListener(new MyClickListener(this, COLOR_LIST[rows*4+i]));
				colorView.setLayoutParams(layoutParams);
				lrow.addView(colorView);
			}		
			tlayout.addView(lrow);
		}
		ScrollView scrollview = new ScrollView(this);
		scrollview.setSmoothScrollingEnabled(true);
		
		scrollview.addView(tlayout);
		
		LinearLayout llMain= new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setId(2);
		
		TextView selectedView = new TextView(MyColorChooser.this);
		selectedView.setText(m_resources.getString(R.string.selectedColor));
		selectedView.setGravity(Gravity.CENTER_HORIZONTAL);
		llMain.addView(selectedView);
		
		// A saved value of 0, which getInt also returns when the key is missing, is ignored and
		// keeps DEFAULT_DRAW_COLOR. Opaque black (0xFF000000) is nonzero, so a black choice
		// survives restoration.
		if (savedInstanceState!=null) {
			int selectedColor=savedInstanceState.getInt("selectedColor");
			if (selectedColor!=0) {
				m_selectedColor=selectedColor;
			}
		} else {
			// On first launch the caller's extra sets the start colour, falling back to white when
			// none is given.
			m_selectedColor=getIntent().getIntExtra("default_color",Color.WHITE);
		}
		
		m_selectedColorView = new ImageView(MyColorChooser.this);
		m_selectedColorView.setImageDrawable(new ColorDrawable(m_selectedColor));
		m_selectedColorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64));
		llMain.addView(m_selectedColorView);
		
		
		LinearLayout ll = new LinearLayout(this);
		
		Button okBtn=new Button(this);
		okBtn.setText(m_resources.getString(R.string.ok));
		okBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent();
				i.putExtra("cancel", false);
				// The chosen colour int becomes the result code, so the caller reads the colour
				// from resultCode rather than from the Intent.
				setResult(m_selectedColor, i);
				finish();
			}
		});
		
		Button cancelBtn=new Button(this);
		cancelBtn.setText(m_resources.getString(R.string.cancel));
		cancelBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent();
				i.putExtra("cancel", true);
				setResult(Activity.RESULT_CANCELED, i);
				finish();
			}
		});

		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Equal weights split the row evenly between the two buttons.
		llparams.weight=0.5f;
		ll.setGravity(Gravity.CENTER);
		ll.addView(okBtn,llparams);
		ll.addView(cancelBtn,llparams);
		llMain.addView(ll);
		
		RelativeLayout mainView = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainView.addView(titleview,lp);	
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Pinned between the title and the bottom panel, the swatch grid shrinks and scrolls
		// instead of covering the buttons.
		lp1.addRule(RelativeLayout.ABOVE, llMain.getId());
		lp1.addRule(RelativeLayout.BELOW, titleview.getId());
		mainView.addView(scrollview, lp1);
		
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainView.addView(llMain, lp2);
		
		setContentView(mainView);
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The window feature has to be requested before init calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init(savedInstanceState);
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current pick under the key that init reads back after recreation, for example
		// after rotation.
		outState.putInt("selectedColor", m_selectedColor);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}

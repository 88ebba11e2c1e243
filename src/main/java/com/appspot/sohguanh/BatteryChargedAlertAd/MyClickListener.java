/*
 * Click handler for one colour swatch. On click it casts its context to MyColorChooser, so it only
 * works there, stores its colour as the selection and repaints the preview.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

class MyClickListener implements View.OnClickListener {
	private Context m_context;
	private int m_color;
	
	public MyClickListener(Context context, int color) {
		m_context=context;
		m_color=color;
	}

	@Override
	public void onClick(View v) {
		((MyColorChooser)m_context).m_selectedColor=m_color;
		((MyColorChooser)m_context).m_selectedColorView.setImageDrawable(new ColorDrawable(m_color));
	}

}

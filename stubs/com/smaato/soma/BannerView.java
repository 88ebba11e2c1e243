// Stand-in for the Smaato SDK's banner view, which no registry here serves: a plain empty View;
// loading serves no ad.
package com.smaato.soma;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BannerView extends View {

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void asyncLoadNewBanner() {
	}
}

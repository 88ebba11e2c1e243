// Stand-in for the AppBrain SDK's banner: a plain empty View that serves no ad.
package com.appbrain;

import android.content.Context;
import android.view.View;

public class AppBrainBanner extends View {

	public AppBrainBanner(Context context) {
		super(context);
	}
}

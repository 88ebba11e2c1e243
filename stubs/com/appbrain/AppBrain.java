// Stand-in for the AppBrain SDK, which no registry here serves: initialising it does nothing.
package com.appbrain;

import android.content.Context;

public class AppBrain {

	public static void init(Context context) {
	}
}

// Stand-in for the Facebook Audience Network SDK's banner size.
package com.facebook.ads;

public enum AdSize {
	BANNER_HEIGHT_50
}

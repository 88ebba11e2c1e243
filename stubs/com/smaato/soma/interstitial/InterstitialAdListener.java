// Stand-in for the Smaato SDK's interstitial listener: the callbacks that the app implements.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
	void onWillShow();

	void onWillOpenLandingPage();

	void onWillClose();

	void onReadyToShow();

	void onFailedToLoadAd();
}

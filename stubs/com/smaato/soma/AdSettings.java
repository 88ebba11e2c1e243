// Stand-in for the Smaato SDK's ad settings: the ids it is given go nowhere, as no ad is served.
package com.smaato.soma;

public class AdSettings {

	public void setPublisherId(long publisherId) {
	}

	public void setAdspaceId(long adspaceId) {
	}
}

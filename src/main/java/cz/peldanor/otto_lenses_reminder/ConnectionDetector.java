/*
 * Asks the connectivity service for the active network and answers true only when one exists and
 * is already connected, so a network that is still connecting counts as none.
 */
package cz.peldanor.otto_lenses_reminder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
}

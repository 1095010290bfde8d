/*
 * Passes a scan-results broadcast, with its original context and intent, to the scanner activity's
 * static wifiReceiver. It does nothing when that receiver is not set.
 */
package org.soltetec.wifiscanner;

import android.content.Context;
import android.content.Intent;

final class ReceiverRunnable implements Runnable {

	final ServiceWifiResultsReceiver receiver;
	final Context context;
	final Intent intent;

	ReceiverRunnable(ServiceWifiResultsReceiver serviceWifiResultsReceiver, Context ctx, Intent intent) {
		this.receiver = serviceWifiResultsReceiver;
		this.context = ctx;
		this.intent = intent;
	}

	@Override
	public final void run() {
		// Hand the results on to the scanner's receiver
		if (WifiScanner.wifiReceiver != null) {
			WifiScanner.wifiReceiver.onReceive(context, intent);
		}
	}
}

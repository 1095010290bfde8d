/*
 * Hands each finished-scan broadcast, with its context and intent, to ScannerService by posting a
 * ReceiverRunnable to the service's handler, so the work runs on that handler's thread.
 */
package org.soltetec.wifiscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceWifiResultsReceiver extends BroadcastReceiver
{
    final ScannerService service;


    public ServiceWifiResultsReceiver(ScannerService scannerservice)
    {
        super();
        service=scannerservice;
    }

    /**
     * Receiver for finished Wi-Fi scans
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
    	// forward the scan results to the service's message queue 
    	service.handler.post(new ReceiverRunnable(this, context, intent));
    }
}

package org.soltetec.wifiscanner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.Timer;

import org.soltetec.common.log.WifiScanLog;

/**
 * Runs the periodic Wi-Fi scan and shows its ongoing notification. The handler and the other
 * shared members are only set in onStart, so startScanning, stopScanning and sendUpdate need a
 * start command to have run first.
 */
public class ScannerService extends Service {
	
    public static WifiScanLog logService;
    private Timer timer = null;
    SharedPreferences preferences=null;
    /**
     * Set at the end of onStart and cleared in onDestroy. It is null while no started instance
     * exists.
     */
    public static ScannerService instance=null;
    static ServiceWifiResultsReceiver resultsReceiver;
    static Notification notification;       
    Handler handler;
    boolean started=false;
    static PowerManager powerManager;
    private NotificationManager notificationManager;
    PowerManager.WakeLock wakeLock;
    
    ServiceConnection connection = new ScannerServiceConnection(this);


    /**
     * Service interface
     */
    public IBinder onBind(final Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    /**
     * Service starting
     */
    public void onCreate() {
    	super.onCreate();
    	                 
    	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	// The Torque app's service augments the GPS; without Torque the bind fails and nothing changes.
    	bindService(new Intent().setComponent(new ComponentName("org.soltetec.plugin", "org.soltetec.plugin.remote.TorqueService")), connection, BIND_AUTO_CREATE);
    }

    /**
     * Asks the Wi-Fi manager for a scan; its results come back as a broadcast.
     */
    public final void requestScan() {
    	((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).startScan();
    }
    
    public final void startScanning(){
    	// Cancelling the old timer keeps a single ScanTask running when scanning is restarted.
    	if (timer != null)
			timer.cancel();
		// Create new timer for scan task
		timer = new Timer();
		// Start the scan task
		timer.schedule(new ScanTask(this), 100, 1000);
		
		// Display a notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, WifiScanner.class), PendingIntent.FLAG_UPDATE_CURRENT);
		notification=new Notification.Builder(this)
			.setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle("WiFi Tracker")
			.setContentIntent(contentIntent)
			.setContentText("Scanning for wifi accesspoints")
			.build(); 

		// Posting again under the same id does not alert the user again, and the ongoing flag
		// stops the user from clearing the notification.
		notification.flags|= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.flags|= Notification.FLAG_ONGOING_EVENT;
		// Send the notification..
		notificationManager.notify(5, notification);
		
		// Let the user know we are scanning now..
		handler.post(new ServiceStarter(this));
    }
         
    /**
	 * Update the UI
	 * @param title The title of the dialog box
	 * @param msg The message to put in the dialog box
	 */
	public final void sendUpdate (String title, String msg) {

		// send a message to the UI - needs to be on the UI thread
		handler.post(new TextDialogRunnable(this, msg, title));
	}
	
	public final void stopScanning() {
		// Stop any scan jobs
    	if (timer != null)
			timer.cancel();
    	
		// remove the notification
		notificationManager.cancelAll();
		
		// leave the foreground state
		stopForeground(true);   
		
		// Let the user know we have stopped..
		handler.post(new ServiceStopper(this));
		
		 
    } 

    public void onDestroy() {
    	super.onDestroy();
    	instance=null;

    }

    /**
     * Service start command
     */
    public void onStart(Intent intent, int flags) {
    	super.onStart(intent, flags);
    	try {
			 preferences=getSharedPreferences("WifiScanner", Context.MODE_PRIVATE);
	                                   
	    	 resultsReceiver=new ServiceWifiResultsReceiver(this);
	    	 powerManager=(PowerManager) getSystemService(POWER_SERVICE);
	    	 
	    	 // Created on the thread running onStart, which is the main thread, so posted
	    	 // runnables execute there.
	    	 handler = new Handler();
	    	 instance=this;       
    	} catch (Throwable e) {
    		Log.e("WifiTracker", e.getMessage(), e);
    	}      
    }


}

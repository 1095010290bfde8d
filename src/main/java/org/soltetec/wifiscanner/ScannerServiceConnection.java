/*
 * Binding callbacks for the Torque logging service. On connect, the remote interface is published
 * through the static ScannerService.logService, and the user is warned if the reported version is
 * below 12. On disconnect, the field is cleared so callers see null.
 */
package org.soltetec.wifiscanner;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import org.soltetec.plugin.remote.TorqueServiceStub;

final class ScannerServiceConnection implements ServiceConnection {
	final ScannerService service;

	ScannerServiceConnection(ScannerService scannerService) {
		this.service = scannerService;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		ScannerService.logService = TorqueServiceStub.asInterface(binder);
		// A RemoteException from getVersion is ignored, so logService stays set and no warning is
		// shown.
		try {
			if (ScannerService.logService.getVersion() < 12) {
				service.sendUpdate("Incorrect version", "You are using an old version of Torque with this plugin.\n\n" +
					"The plugin needs the latest version of Torque to run correctly.\n\n" +
					"Please upgrade Torque from the Android Market / Google Play");
			}
		} catch (RemoteException e) {
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		ScannerService.logService = null;
	}
}

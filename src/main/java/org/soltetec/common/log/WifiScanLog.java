package org.soltetec.common.log;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Torque app's logging service, as the binder interface that this app calls.
 */
public interface WifiScanLog extends IInterface {

	/** The Torque app's version. */
	int getVersion() throws RemoteException;

	/** The current values of the given fields, in the same order. */
	float[] readValues(String[] fields) throws RemoteException;
}

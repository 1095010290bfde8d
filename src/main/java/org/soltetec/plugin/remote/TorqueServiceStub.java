/*
 * Gives WifiScanLog a binder transport: the service side subclasses this stub and implements
 * getVersion and readValues, and asInterface hands clients either that same in-process object or a
 * Proxy over a remote IBinder. Each Proxy call writes the interface token and arguments into a
 * Parcel, transacts with a numbered code, then reads the exception status and the result. On the
 * receiving side, onTransact checks the token, dispatches on the same code and writes the reply in
 * the matching order. Both sides must agree on DESCRIPTOR, the codes and the order of values.
 */
package org.soltetec.plugin.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.soltetec.common.log.WifiScanLog;

/**
 * Binder stub of WifiScanLog in the AIDL manner: the service side extends it, and asInterface
 * gives callers the local object or a proxy that transacts.
 */
public abstract class TorqueServiceStub extends Binder implements WifiScanLog {

	/**
	 * Every proxy call writes this token and enforceInterface checks it; on a mismatch the
	 * receiving side throws instead of dispatching.
	 */
	private static final String DESCRIPTOR = "org.soltetec.common.log.WifiScanLog";

	/**
	 * Proxy and onTransact must use the same codes; renumbering one side alone sends calls to the
	 * wrong method.
	 */
	static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION;

	static final int TRANSACTION_readValues = IBinder.FIRST_CALL_TRANSACTION + 1;

	public TorqueServiceStub() {
		// Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this object
		// to callers in the same process.
		attachInterface(this, DESCRIPTOR);
	}

	public static WifiScanLog asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		// A same-process binder yields the stub itself, so calls skip parceling; any other binder
		// is wrapped in a Proxy.
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local instanceof WifiScanLog) {
			return (WifiScanLog) local;
		}
		return new Proxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case TRANSACTION_getVersion:
			data.enforceInterface(DESCRIPTOR);
			int version = getVersion();
			reply.writeNoException();
			reply.writeInt(version);
			return true;
		case TRANSACTION_readValues:
			data.enforceInterface(DESCRIPTOR);
			float[] values = readValues(data.createStringArray());
			reply.writeNoException();
			reply.writeFloatArray(values);
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}

	private static final class Proxy implements WifiScanLog {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		@Override
		public int getVersion() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				remote.transact(TRANSACTION_getVersion, data, reply, 0);
				reply.readException();
				return reply.readInt();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public float[] readValues(String[] fields) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeStringArray(fields);
				remote.transact(TRANSACTION_readValues, data, reply, 0);
				reply.readException();
				return reply.createFloatArray();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}
}

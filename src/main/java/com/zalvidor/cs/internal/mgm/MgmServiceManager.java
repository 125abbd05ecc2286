package com.zalvidor.cs.internal.mgm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.cs.internal.mgm.builder.MgmControllerImpl;

import java.lang.ref.WeakReference;

/**
 * The MgmServiceManager takes care of connecting the client to MGM service and
 * exposing the IMgmController interface of it.
 * 
 */
public class MgmServiceManager implements IBinder.DeathRecipient {

	/**
	 * Class name for tagging <code>Log</code> messages
	 */
	private static final String TAG = "MgmServiceManager";

	/**
	 * The package name of the MgmService
	 */
	public static final String MGM_SERVICE_PACKAGE_NAME = "com.zalvidor.nsc.android";

	/**
	 * Action string for connecting to MGM service
	 */
	public static final String MGM_BIND_SERVICE_ACTION = "com.zalvidor.mgm.MGM_BIND_SERVICE_ACTION";

	/**
	 * Key for adding specific-API version to request to MGM service on bind
	 */
	public static final String MGM_BIND_REQUEST_SERVICE_API_VERSION_EXTRA = "com.zalvidor.mgm.MGM_BIND_REQUEST_SERVICE_API_VERSION_EXTRA";

	/**
	 * Static and shared by all instances, so it is configured only once, in the static block
	 * below.
	 */
	private static final Intent mMgmServiceConnectIntent = new Intent(
			MGM_BIND_SERVICE_ACTION);

	static {
		// Setting the package makes the intent explicit. Android 5.0 and later reject bindService
		// with an implicit intent.
		mMgmServiceConnectIntent.setPackage(MGM_SERVICE_PACKAGE_NAME);
		// Asks the service for API version 2 on every bind.
		mMgmServiceConnectIntent.putExtra(
				MGM_BIND_REQUEST_SERVICE_API_VERSION_EXTRA, 2);
	}

	private MgmControllerImpl mgmController;

	private boolean mBound = false;
	private IMgmService mMgmService;
	// True from bindService until unbindService, whether or not the service is connected.
	private boolean mBindRequested = false;
	private WeakReference<Context> mContextRef;
	private WeakReference<ConnectionListener> connectionListener = new WeakReference<ConnectionListener>(
			null);

	/**
	 * Connection to the MGM Service.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		/**
		 * Called when a connection to the MGM Service Stub has been
		 * established. Acquires service interface from Stub service proxy.
		 * 
		 * @param componentName
		 *            the component name of the service that has been connected
		 *            to
		 * @param iBinder
		 *            the service object
		 */
		@Override
		public void onServiceConnected(final ComponentName componentName,
				final IBinder iBinder) {
			Log.d(TAG, "mgm service connected");
			// Must be assigned before the call below, which does nothing when this is null.
			mMgmService = IMgmService.Stub.asInterface(iBinder);
			MgmServiceManager.this.onServiceConnected(iBinder);
		}

		/**
		 * Called when a connection to the MGM Service Stub has been lost.
		 * 
		 * Please note: This is only called when the process hosting the service
		 * has crashed or been killed. This is not called if the application
		 * using the MgmServiceManager is crashing or stopping. You should call
		 * MgmServiceManager.unbindService when your application is
		 * stopping.
		 * 
		 * @param componentName
		 *            the component name of the service that has been connected
		 *            to
		 */
		@Override
		public void onServiceDisconnected(final ComponentName componentName) {
			Log.d(TAG, "mgm service disconnected");
			MgmServiceManager.this.onServiceDisconnected();
		}

	};

	private void onServiceConnected(final IBinder iBinder) {

		// asInterface returns null for a null binder; in that case state stays unbound and no
		// listener is notified.
		if (mMgmService != null) {

			// Marked bound before linkToDeath, so the flag is already set if the remote process
			// dies immediately afterwards.
			mBound = true;
			try {
				// Allow binder to detect if the process hosting the service
				// dies.
				iBinder.linkToDeath(this, 0);

				// after binding and set up death binder, get or update
				// controller and setup each time when connect service
				mgmController.setMgmService(mMgmService);
				// Reached only if linkToDeath and setMgmService did not throw. On RemoteException,
				// mBound stays true but the listener is never told about the connection.
				notifyServiceConnected();
			} catch (final RemoteException e) {
				Log.e(TAG, "service connection broken", e);
			}
		}
	}

	private void onServiceDisconnected() {
		// Clearing the service here and in the controller stops calls going to a dead binder. With
		// mBound false, bindService binds again; the binding stays registered until unbindService.
		mMgmService = null;
		mBound = false;

		// reset remote service to controller when binder not connected
		mgmController.setMgmService(null);

		notifyServiceDisconnected();
	}

	/**
	 * Synchronized with setConnectionListener so a listener swap cannot interleave with a
	 * callback. The listener is weakly held, so the caller must keep its own reference or
	 * callbacks silently stop.
	 */
	private synchronized void notifyServiceConnected() {
		final ConnectionListener cl = connectionListener.get();
		if (cl != null) {
			cl.onServiceConnected();
		}
	}

	private synchronized void notifyServiceDisconnected() {
		final ConnectionListener cl = connectionListener.get();
		if (cl != null) {
			cl.onServiceDisconnected();
		}
	}

	/**
	 * Call from your Context's onCreate.
	 * 
	 * @param context
	 *            the context
	 */
	public void onCreate(final Context context) {
		// The context is held weakly; once it is collected, bindService returns false and
		// unbindService skips the unbind.
		mContextRef = new WeakReference<Context>(context);
		// Must run before binding: the connection callbacks call mgmController without a null
		// check.
		mgmController = new MgmControllerImpl(context);
	}

	/**
	 * Establishes a connection between the client application and MGM
	 * service.
	 * 
	 * @return false if the context is gone or binding failed, true otherwise.
	 */
	public boolean bindService() {
		// Already bound counts as success, and no second bind is issued.
		boolean bound = true;
		final Context context = mContextRef.get();
		if (context == null) {
			bound = false;
		} else {
			if (!this.mBound) {
				bound = context.bindService(mMgmServiceConnectIntent,
						mServiceConnection, Context.BIND_AUTO_CREATE);
				mBindRequested = true;
			}
		}
		return bound;
	}

	/**
	 * Call from your Context's onDestroy.
	 */
	public void unbindService() {
		// Context.unbindService throws IllegalArgumentException for a connection that is not
		// registered. This guard allows only one unbind per connection.
		if (mBindRequested) {
			// Set before the context lookup, so repeated calls stay no-ops even if the context is
			// already gone.
			mBindRequested = false;
			mBound = false;
			final Context context = mContextRef.get();
			if (context != null) {
				context.unbindService(mServiceConnection);
			}
		}
	}

	/**
	 * Call from your activity's onDestroy.
	 */
	public void onDestroy() {
		// Unbinds first, then tears down the controller. Safe to call when onCreate never ran,
		// because the controller is null-checked.
		unbindService();
		if (mgmController != null) {
			mgmController.onDestroy();
		}
	}

	/**
	 * Gets the main MGM Service interface Implementation
	 * 
	 * @return the main MGM Service interface Implementation
	 */
	public IMgmController getMgmController() {
		return mgmController;
	}

	/**
	 * For watching binder death
	 */
	@Override
	public void binderDied() {
		if (mBound == true) {
			this.bindService();
		}
	}

	/*
	 * return true if the service bound
	 */
	public boolean isBound() {
		return mBound;
	}

	/**
	 * Passing null clears the listener, because the weak reference then yields null.
	 */
	public synchronized void setConnectionListener(
			final ConnectionListener connectionListener) {
		this.connectionListener = new WeakReference<ConnectionListener>(
				connectionListener);
	}

	public interface ConnectionListener {
		void onServiceConnected();

		void onServiceDisconnected();
	}
}

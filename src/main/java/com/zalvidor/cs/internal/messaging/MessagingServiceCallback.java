package com.zalvidor.cs.internal.messaging;

import android.os.RemoteException;

import com.zalvidor.cs.internal.messaging.design.GenericNotifier;
import com.zalvidor.cs.internal.messaging.model.ServerConnectionState;

/**
 * @see IMessagingServiceCallback
 * 
 */
class MessagingServiceCallback extends IMessagingServiceCallback.Stub {
	/**
	 * All access to the notifier goes through this object's synchronized methods.
	 */
	GenericNotifier<IMessagingServiceListener> notifier = new GenericNotifier<IMessagingServiceListener>();

	public MessagingServiceCallback() {
	}

	/**
	 * Adds client {@link IMessagingServiceListener} to receive asynchronous
	 * callbacks
	 * 
	 * @param listener
	 */
	public synchronized boolean addListener(IMessagingServiceListener listener) {
		return notifier.addListener(listener);
	}

	/**
	 * Removes client {@link IMessagingServiceListener} to stop receive
	 * asynchronous callbacks
	 * 
	 * @param listener
	 */
	public synchronized boolean removeListener(IMessagingServiceListener listener) {
		return notifier.removeListener(listener);
	}

	/**
	 * Callback at changes of server connection state
	 * 
	 * @param newState
	 */
	@Override
	public synchronized void onServerConnectionStateChange(ServerConnectionState newState) throws RemoteException {
		// Stub callbacks arrive on binder threads. Synchronizing keeps a notification round from
		// interleaving with addListener or removeListener.
		notifier.runTasksOnListeners(new TaskConnectionStateChange(newState));
	}

	/**
	 * One task per event, carrying the new state; the notifier applies it to each listener.
	 */
	class TaskConnectionStateChange implements GenericNotifier.IGenericTask<IMessagingServiceListener> {
		private final ServerConnectionState state;

		TaskConnectionStateChange(ServerConnectionState state) {
			this.state = state;
		}

		@Override
		public void run(IMessagingServiceListener listener) {
			listener.onServerStateChange(state);
		}
	}

	/**
	 * Called when client has been initialized connection to messaging service
	 * 
	 */
	public synchronized void onServiceConnected() {
		// Not part of IMessagingServiceCallback (no @Override). It notifies the same listeners
		// about binding changes.
		notifier.runTasksOnListeners(new TaskConnectionOnConnected());
	}

	class TaskConnectionOnConnected implements GenericNotifier.IGenericTask<IMessagingServiceListener> {
		@Override
		public void run(IMessagingServiceListener listener) {
			listener.onServiceConnected();
		}
	}

	/**
	 * Called when client has been disconnected from messaging service
	 * 
	 */
	public synchronized void onServiceDisconnected() {
		notifier.runTasksOnListeners(new TaskConnectionOnDisconnected());
	}

	class TaskConnectionOnDisconnected implements GenericNotifier.IGenericTask<IMessagingServiceListener> {
		@Override
		public void run(IMessagingServiceListener listener) {
			listener.onServiceDisconnected();
		}
	}

}

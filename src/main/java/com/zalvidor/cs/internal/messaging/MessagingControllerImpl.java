/*
 * Wraps a bound IMessagingService binder so that each messaging operation first confirms a binder
 * is present, then confirms once per binder that the service's API version matches, and only then
 * forwards the call, turning any RemoteException into DisconnectedFromServiceException.
 * setMessagingService installs or replaces the binder and resets the cached version state; until
 * it supplies a non-null binder, every operation except pingMessageServer throws
 * DisconnectedFromServiceException. The three version fields are shared by checkServiceConnection,
 * checkApiVersion and setMessagingService. pingMessageServer needs no binder and only sends a
 * broadcast.
 */
package com.zalvidor.cs.internal.messaging;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.messaging.exception.IncompatibleApiException;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;

import java.util.List;

/**
 * Messaging controller implementation
 */
class MessagingControllerImpl implements IMessagingController {

	/**
	 * Intent's action to notify about ping.
	 */
	private static final String PING_XMPP_SERVER_ACTION = "org.igniterealtime.smackx.ping.ACTION";

	/**
	 * Becomes true only after getApiVersion succeeds on the current binder. It is cleared when the
	 * binder changes or is found to be null.
	 */
	private boolean isApiVersionChecked = false;
	/**
	 * Meaningful only while isApiVersionChecked is true; it lets later calls repeat the earlier
	 * verdict without querying the service again.
	 */
	private boolean isApiVersionCompatible = false;
	/**
	 * Starts at Messaging.API_VERSION (2), so an unchecked controller reports the client's own
	 * version. After a check it holds the value the service reported.
	 */
	private int serviceApiVersion = Messaging.API_VERSION;
	private IMessagingService mMessagingService;

	/**
	 * MessagingControllerImpl constructor
	 */
	public MessagingControllerImpl() {

	}
	/**
	 * Checks current state of service connection.
	 *
	 * @throws DisconnectedFromServiceException
	 *             if {@link IMessagingService} has not been
	 *             initialized
	 */
	private void checkServiceConnection() throws DisconnectedFromServiceException {
		// Resetting the flags here forces a fresh version query once a binder is supplied again.
		if (mMessagingService == null) {
			isApiVersionChecked = false;
			isApiVersionCompatible = false;
			throw new DisconnectedFromServiceException();
		}
	}


	/*
	 * Override methods
	 */

	@Override
	public void sendMessage(final MsiAddress address, final String messageBody) throws DisconnectedFromServiceException, IncompatibleApiException {
		checkServiceConnection();
		// The connection check runs first, so a missing binder is reported as a disconnection and
		// the version flags are cleared before any version logic runs.
		checkApiVersion();

		try {
			// Same path as the overload below, but with no PendingIntent passed to the service.
			mMessagingService.sendXmppMessage(address, messageBody, null);
		} catch (RemoteException re) {
			// The version cache is left as it is; only a new binder or a null binder clears it.
			throw new DisconnectedFromServiceException(re);
		}
	}

	@Override
	public void sendMessage(final MsiAddress address, final String messageBody, final PendingIntent pi ) throws DisconnectedFromServiceException, IncompatibleApiException {
		checkServiceConnection();
		checkApiVersion();

		try {
			mMessagingService.sendXmppMessage(address, messageBody, pi);
		} catch (RemoteException re) {
			throw new DisconnectedFromServiceException(re);
		}
	}

	@Override
	public void sendMessageWithAttachments(MsiAddress address, String messageBody, List<MsiAttachment> attachments) throws DisconnectedFromServiceException, IncompatibleApiException {
		checkServiceConnection();
		checkApiVersion();

		try {
			mMessagingService.sendXmppMessageWithAttachments(address, messageBody, attachments, null);
		} catch (RemoteException re) {
			throw new DisconnectedFromServiceException(re);
		}
	}

	@Override
	public void sendMessageWithAttachments(MsiAddress address, String messageBody, List<MsiAttachment> attachments, PendingIntent pi ) throws DisconnectedFromServiceException, IncompatibleApiException {
		checkServiceConnection();
		checkApiVersion();

		try {
			mMessagingService.sendXmppMessageWithAttachments(address, messageBody, attachments, pi);
		} catch (RemoteException re) {
			throw new DisconnectedFromServiceException(re);
		}
	}



	@Override
	public void setGroupIgnored(final MsiAddress groupAddress) throws DisconnectedFromServiceException, IncompatibleApiException {
		checkServiceConnection();
		checkApiVersion();
		try {
			// The flag true marks the group ignored; setGroupUnignored sends false through the
			// same service call.
			mMessagingService.markGroupIgnored(groupAddress, true);
		} catch (RemoteException re) {
			throw new DisconnectedFromServiceException(re);
		}
	}

	@Override
	public void setGroupUnignored(final MsiAddress groupAddress) throws DisconnectedFromServiceException, IncompatibleApiException {
		checkServiceConnection();
		checkApiVersion();
		try {
			mMessagingService.markGroupIgnored(groupAddress, false);
		} catch (RemoteException re) {
			throw new DisconnectedFromServiceException(re);
		}

	}

	@Override
	public boolean isGroupIgnored(final MsiAddress groupAddress) throws DisconnectedFromServiceException, IncompatibleApiException {
		checkServiceConnection();
		checkApiVersion();
		try {
			return mMessagingService.isGroupIgnored(groupAddress);
		} catch (RemoteException re) {
			throw new DisconnectedFromServiceException(re);
		}
	}

	@Override
    public List<String> getJoinedConversationMembers(final MsiAddress address) throws DisconnectedFromServiceException, IncompatibleApiException {
	    checkServiceConnection();
        checkApiVersion();
        try {
            return mMessagingService.getJoinedConversationMembers(address);
        } catch (RemoteException re) {
            throw new DisconnectedFromServiceException(re);
        }
    }

    @Override
	public void downloadAttachment(final MsiAttachment attachment) throws DisconnectedFromServiceException, IncompatibleApiException {
		checkServiceConnection();
		checkApiVersion();
		try {
			mMessagingService.downloadAttachment(attachment);
		} catch (RemoteException re) {
			throw new DisconnectedFromServiceException(re);
		}
	}

	@Override
	public void downloadAttachmentPart(final MsiAttachmentParts attachmentPart) throws DisconnectedFromServiceException, IncompatibleApiException {
        checkServiceConnection();
        checkApiVersion();
        try {
            mMessagingService.downloadAttachmentPart(attachmentPart);
        } catch (RemoteException re) {
            throw new DisconnectedFromServiceException(re);
        }
	}

	@Override
	public void pingMessageServer(final Context context) {
		// No connection or version check is made, so this works without a bound service. The
		// context must be non-null.
		Intent in = new Intent( PING_XMPP_SERVER_ACTION );
		context.sendBroadcast(in);
	}

    /**
	 * Performs query to background messaging service to determine its messaging API version.
	 *
	 * @return messaging API version
	 * @throws DisconnectedFromServiceException
	 *             if {@link IMessagingService} has not been initialized
	 */
	@Override
	public int getApiVersion() throws DisconnectedFromServiceException{

		// Bypasses checkApiVersion and its cache: each call queries the service and returns the
		// raw value, even an incompatible one.
		checkServiceConnection();

		try {
			return mMessagingService.getApiVersion();
		} catch (RemoteException re) {
			throw new DisconnectedFromServiceException(re);
		}
	}

	/**
	 * Checks the service API version against {@link Messaging#API_VERSION}. The service is queried
	 * only once per bound service; after that the previous result is reused.
	 */
	@Override
	public int checkApiVersion() throws DisconnectedFromServiceException, IncompatibleApiException {
		// Unlike checkServiceConnection, this null check leaves the version flags unchanged.
		if (mMessagingService == null) {
			throw new DisconnectedFromServiceException();
		}

		if (!isApiVersionChecked) {
			try {
				// If the query throws RemoteException, isApiVersionChecked stays false, so the
				// next call queries again.
				serviceApiVersion = mMessagingService.getApiVersion();
				isApiVersionChecked = true;
				// Example: the service reports 3. Checked becomes true, compatible becomes false,
				// and IncompatibleApiException(3) is thrown. Later calls rethrow it from the cache
				// until the binder is replaced.
				if (Messaging.API_VERSION != serviceApiVersion) {
					isApiVersionCompatible = false;
					throw new IncompatibleApiException(serviceApiVersion);
				} else {
					isApiVersionCompatible = true;
				}

			} catch (RemoteException re) {
				throw new DisconnectedFromServiceException(re);
			}
		} else {
			// If API version is incompatible with the previous time, throw again the IncompatibleApiException
			if (!isApiVersionCompatible) {
				throw new IncompatibleApiException(serviceApiVersion);
			}
		}
		// On success this is the service's version, which equals Messaging.API_VERSION (2).
		return serviceApiVersion;
	}

	/**
	 * Store the messaging service binder inside this controller. Also
	 * initialize the status variables related to API version checking.
	 */
	void setMessagingService(IMessagingService messagingService) {
		// Compares by reference, so passing the same binder again keeps the cached verdict.
		// Passing null or a different binder resets all three version fields.
		if(this.mMessagingService != messagingService) {
			this.mMessagingService = messagingService;
			this.isApiVersionChecked = false;
			this.isApiVersionCompatible = false;
			this.serviceApiVersion = Messaging.API_VERSION;
		}
	}

}

package com.zalvidor.cs.internal.messaging;

import android.app.PendingIntent;
import android.content.Context;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.messaging.exception.IncompatibleApiException;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;

import java.util.List;

/**
 * Interface used to expose the API for binding clients to the messaging service. 
 * 
 */
public interface IMessagingController
{
	/**
	 * Retrieve the server's API version and check it for compatibility against
	 * the API version of this client library.
	 * 
	 * @return int Numeric API version
	 * @throws DisconnectedFromServiceException
	 * @throws IncompatibleApiException
	 */
	int checkApiVersion() throws DisconnectedFromServiceException, IncompatibleApiException;
	
	/**
	 * Send a message to a conversation.
	 * 
	 * @param oAddress Address of the conversation
	 * @param sMessage Message text to send
	 * 
	 * @throws DisconnectedFromServiceException
	 * @throws IncompatibleApiException
	 */
	public void sendMessage(MsiAddress oAddress, String sMessage) throws DisconnectedFromServiceException, IncompatibleApiException;
	
	/**
	 * Send a message to a conversation.
	 * 
	 * @param oAddress Address of the conversation
	 * @param sMessage Message text to send
	 * @param oSendingPendingIntent Pending intent for the sending status
	 * 
	 * @throws DisconnectedFromServiceException
	 * @throws IncompatibleApiException
	 */
	public void sendMessage(MsiAddress oAddress, String sMessage, PendingIntent oSendingPendingIntent) 
			throws DisconnectedFromServiceException, IncompatibleApiException;
	
	/**
	 * Send a message with attachments to a conversation.
	 * 
	 * @param oAddress Address of the conversation
	 * @param sMessage Message text to send (accompanying attachments)
	 * @param iAttachments List object of the attachments
	 * 
	 * @throws DisconnectedFromServiceException
	 * @throws IncompatibleApiException
	 */
	public void sendMessageWithAttachments(MsiAddress oAddress, String sMessage, List<MsiAttachment> iAttachments)
			throws DisconnectedFromServiceException, IncompatibleApiException;

	/**
	 * Send a message with attachments to a conversation.
	 * 
	 * @param oAddress Address of the conversation
	 * @param sMessage Message text to send (accompanying attachments)
	 * @param iAttachments List object of the attachments
	 * @param oSendingPendingIntent Pending intent for the sending status
	 * 
	 * @throws DisconnectedFromServiceException
	 * @throws IncompatibleApiException
	 */
	void sendMessageWithAttachments(MsiAddress oAddress, String sMessage, List<MsiAttachment> iAttachments, PendingIntent oSendingPendingIntent) 
			throws DisconnectedFromServiceException, IncompatibleApiException;
	
	/**
	 * Ping the Messaging Server to test connection.
	 * 
	 * @param oContext the context
	 */
	void pingMessageServer(Context oContext);
	
    /**
     * Add this conversation address to the ignore list.
     * 
     * @param oAddress the {@link MsiAddress} group address to add to ignore list
     * @throws DisconnectedFromServiceException
     * @throws IncompatibleApiException
     */
	void setGroupIgnored(MsiAddress oAddress) throws DisconnectedFromServiceException, IncompatibleApiException;

    /**
     * Remove this conversation address from ignore list.
     * 
     * @param oAddress the {@link MsiAddress} group address to remove from ignore list
     * @throws DisconnectedFromServiceException
     * @throws IncompatibleApiException
     */
	void setGroupUnignored(MsiAddress oAddress) throws DisconnectedFromServiceException, IncompatibleApiException;
	
    /**
     * Determine if this conversation address is in the ignore list.
     * 
     * @param oAddress the {@link MsiAddress} address to look for
     * @return boolean true if the address is being ignored, otherwise false 
     * @throws DisconnectedFromServiceException
     * @throws IncompatibleApiException
     */
	boolean isGroupIgnored(MsiAddress oAddress) throws DisconnectedFromServiceException, IncompatibleApiException;

	/**
	 * Download attachment part.
	 * 
	 * @param oAttachmentPart
	 *        attachment part to download
	 *        
	 * @throws DisconnectedFromServiceException
	 * @throws IncompatibleApiException
	 */
	void downloadAttachmentPart(MsiAttachmentParts oAttachmentPart)
			throws DisconnectedFromServiceException, IncompatibleApiException;

	/**
	 * Download attachment.
	 * 
	 * @param oAttachment
	 *        attachment to download
	 *        
	 * @throws DisconnectedFromServiceException
	 * @throws IncompatibleApiException
	 */
	void downloadAttachment(MsiAttachment oAttachment)
			throws DisconnectedFromServiceException, IncompatibleApiException;

	/**
	 * Get list of joined members of a conversation.
	 * 
	 * @param oAddress
	 *			group address to cross reference
	 * 
	 * @return a String list of joined members
	 * 
	 * @throws DisconnectedFromServiceException
	 * @throws IncompatibleApiException
	 */
	List<String> getJoinedConversationMembers(MsiAddress oAddress)
			throws DisconnectedFromServiceException, IncompatibleApiException;

	/**
	 * Returns the API version of the Messaging Controller.
	 * 
	 * @return int Numeric API version
	 * 
	 * @throws DisconnectedFromServiceException
	 */
	int getApiVersion() throws DisconnectedFromServiceException;
}

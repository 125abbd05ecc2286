/*
 * Callback registered through IMessagingStorage.addMessageListener to receive a changed message.
 */
package com.zalvidor.cs.internal.messaging;

import com.zalvidor.cs.internal.messaging.model.MsiMessage;

public interface IMessageListener 
{
	void onMessageUpdate(MsiMessage oMessage);
}

/*
 * Callback registered through IMessagingStorage.addThreadListener to receive an updated thread.
 */
package com.zalvidor.cs.internal.messaging;

import com.zalvidor.cs.internal.messaging.model.MsiThread;

public interface IThreadListener 
{
	void onThreadUpdate(MsiThread oThread);
}

/*
 * Read-only access to the chosen recipients, their display names and two recipient capability
 * flags.
 */
package com.zalvidor.messaging.ui.newmessage;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;

import java.util.List;

public interface IRecipientsProvider {
	public List<MsiAddress> getRecipients();

	public List<String> getRecipientsDisplayNames();

	public boolean isNewApplicationGroupRequested();
	
	public boolean isRecipientAttachmentCapable();
}

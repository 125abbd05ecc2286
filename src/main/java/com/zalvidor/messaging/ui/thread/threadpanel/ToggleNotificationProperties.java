package com.zalvidor.messaging.ui.thread.threadpanel;

import android.content.Context;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.messaging.msgcommon.providers.PropertiesManager;

/**
 * Class which houses logic on disabling or enabling notifications per chat.
 */
public class ToggleNotificationProperties {
	
	private PropertiesManager mPropertiesManager;
	private Context mContext;
	
	public ToggleNotificationProperties(final Context context){
		mPropertiesManager = PropertiesManager.getInstance(context);
		mContext = context;
		// Runs on every construction, before any read or write in this class, so lookups see
		// migrated values.
		upgradeNotificationSharedPreferences();
	}

	/**
	 * Attempt to get any notification settings from the old shared preferences existing on the
	 * device and put them into the new properties persistence format.
	 */
  private void upgradeNotificationSharedPreferences() {
	  UpgradeNotificationProperties unp = UpgradeNotificationProperties.getInstance(mContext);
	  unp.performUpgrade();
  }
	
    /**
     * Enable notifications for the given chat
     * @param unsId The uns ID of the chat in which to enable notifications for.
     */
	public void enableNotification(final String unsId) {
		// The key is the prefix plus the UNS ID, e.g. "42" gives "silver.ui.notification.42". A
		// null ID yields the suffix "null".
		mPropertiesManager.putBoolean("silver.ui.notification." + unsId , true);
	}

	/**
	 * Disable notifications for the given chat.
	 * @param unsId The uns ID of the chat in which to disable notifications for.
	 */
	public void disableNotification(final String unsId) {
		mPropertiesManager.putBoolean("silver.ui.notification." + unsId , false);
	}
	
    /**
     * Checks whether notifications are enabled for this chat
     * @param unsId The Uns ID.
     * @return true If enabled.
     */
	public boolean isNotificationEnabled(final String unsId){
		// A chat with no stored value counts as enabled, so notifications are on by default.
		return mPropertiesManager.getBoolean("silver.ui.notification." + unsId, true);
	}
	
	public boolean isNotificationEnabled(final MsiAddress address){
		// A null address is treated as enabled, matching the default for chats with no stored
		// value.
		if(address == null){
			return true;
		}
		return isNotificationEnabled(address.getMessagingUnsId());
	}
}

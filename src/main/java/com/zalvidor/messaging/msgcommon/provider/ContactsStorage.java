package com.zalvidor.messaging.msgcommon.provider;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;

import com.google.inject.Inject;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressJidHelper;
import com.zalvidor.messaging.msgcommon.provider.contacts.IContact;
import com.zalvidor.messaging.msgcommon.provider.contacts.RawContactManager;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContextSingleton;

/** class encapsulating e-com contacts operations */
@ContextSingleton
public class ContactsStorage {

  /** Loader ID for contact loading. */
  public static final int ALL_CONTACTS_LOADER = 6541;

  @Inject private Context mContext;

  /**
   * this method can be used to initialize loaders from LoaderManagers
   *
   * @param loaderManager loader manager (activity or other) calling for threads to be loaded
   * @param loaderCallbacks the callback once the contents have been loaded
   */
  public <T> void initLoaderForAllContacts(
      final LoaderManager loaderManager,
      final LoaderManager.LoaderCallbacks<T> loaderCallbacks
  ) {
    // No arguments are needed. initLoader reuses an existing loader with this ID instead of
    // restarting it.
    loaderManager.initLoader(ALL_CONTACTS_LOADER, null, loaderCallbacks);
  }


  /**
   * returns the CursorLoader for loading Cursor for all contacts
   *
   * @param id
   *          the id of the loader (chosen internal to this class) so it can be distinguished
   * @return an appropriate CursorLoader
   */
  public Loader<Cursor> getCursorLoaderForAllContacts(final int id) {
    Loader<Cursor> loader = null;

    // Only the ID used by initLoaderForAllContacts gets a loader. Any other ID returns null, so
    // callbacks that serve several loaders can route by ID.
    if (ALL_CONTACTS_LOADER == id) {
      final RawContactManager rawContactManager = new RawContactManager(mContext);
      loader = rawContactManager.getSilverContactsCursorLoader();
    }

    return loader;
  }


  /**
   * get all silver contacts on device
   *
   * @return a list (possibly empty) of all contacts
   */
  public List<MsiAddress> getContacts() {
    final List<MsiAddress> addresses = new ArrayList<>();
    final RawContactManager rawContactManager = new RawContactManager(mContext);
    final List<IContact> contacts = rawContactManager.getSilverContacts();

    // One MsiAddress per contact, in the order RawContactManager returns them. There is no
    // de-duplication, so a repeated address appears twice in the result.
    for (final IContact contact : contacts) {
      final MsiAddress msiAddress = MsiAddressJidHelper.getMsiAddressFromJidAddress(contact.getAddress());
      addresses.add(msiAddress);
    }

    return addresses;
  }

}

/*
 * Fetches MgmGroup records by passing the injected content resolver to Mgm.getMyGroups; Roboguice
 * keeps one instance per context, so callers within a context share it.
 */
package com.zalvidor.messaging.msgcommon.provider;

import android.content.ContentResolver;

import com.google.inject.Inject;
import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;

import java.util.List;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class GroupsStorage {
  @Inject private ContentResolver mContentResolver;

  public List<MgmGroup> getSubscribedGroups() {
    return Mgm.getMyGroups(mContentResolver);
  }
}

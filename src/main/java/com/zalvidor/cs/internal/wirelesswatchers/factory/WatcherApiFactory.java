/*
 * Static factory with a private constructor that returns, on every call, a new BaseWatcherClient
 * backed by a fresh WatcherConnectorFactory, typed as the WatcherClient interface.
 */
package com.zalvidor.cs.internal.wirelesswatchers.factory;

import com.zalvidor.cs.internal.wirelesswatchers.interfaces.WatcherClient;
import com.zalvidor.cs.internal.ww.clientapi.BaseWatcherClient;
import com.zalvidor.cs.internal.ww.clientapi.WatcherConnectorFactory;

/**
 * Produces WatcherClient implementation
 */
public final class WatcherApiFactory {

  private WatcherApiFactory() {
  }

  public static WatcherClient getWatcherConnector() {
    return new BaseWatcherClient( new WatcherConnectorFactory() );
  }
}

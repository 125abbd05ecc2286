/*
 * Lazily builds one shared set of service objects on the first getInstance call and hands out the
 * same instances afterwards. These are the connectivity provider, configuration provider, register
 * strategy and caching authenticator. The context passed to the first call is the one the
 * connectivity and configuration providers keep. Later calls ignore their context argument.
 */
package com.zalvidor.cs.internal.ww.utilities;

import android.content.Context;

import com.zalvidor.cs.internal.ww.auth.CachedAuthenticator;
import com.zalvidor.cs.internal.ww.auth.CachedSSOAuthenticator;
import com.zalvidor.cs.internal.ww.auth.SSOAuthenticator;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationProvider;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationProviderImpl;
import com.zalvidor.cs.internal.ww.configuration.ContentProviderObserverImpl;
import com.zalvidor.cs.internal.ww.registrations.CachedRegisterStrategy;
import com.zalvidor.cs.internal.ww.registrations.RegisterStrategy;
import com.zalvidor.cs.internal.ww.utilities.interfaces.IConnectivityStatusProvider;

/**
 * Holds the shared provider, strategy and authenticator instances.
 */
public class SingletonFactory {

	private IConnectivityStatusProvider connectivityStatusProvider;
	private ConfigurationProvider configurationProvider;
	private RegisterStrategy registerStrategy;
	/**
	 * Written only inside the synchronized getInstance, so two threads cannot both build a
	 * factory.
	 */
	private static SingletonFactory instance;
	private CachedAuthenticator authenticator;

	/**
	 * Private, so getInstance is the only way in. All four members are created together here and
	 * never reassigned.
	 */
	private SingletonFactory(Context context) {
		connectivityStatusProvider = new ConnectivityStatusProvider(context);
		configurationProvider = new ConfigurationProviderImpl(context, new ContentProviderObserverImpl(context));
		registerStrategy = new CachedRegisterStrategy();
		// The caching authenticator wraps a fresh SSOAuthenticator that it delegates to.
		authenticator = new CachedSSOAuthenticator(new SSOAuthenticator());
	}

	/**
	 * Instance creation.
	 * @param context host context
	 * @return SingletonFactory instance
	 */
	public static synchronized SingletonFactory getInstance(Context context) {
		// If an instance already exists, this call's context is not used, even if it differs from
		// the first one.
		if (instance == null) {
			instance = new SingletonFactory(context);
		}
		return instance;
	}

	/**
	 *
	 * @return configurationProvider singleton
	 */
	public ConfigurationProvider getConfigurationProvider() {
		return configurationProvider;
	}

	/**
	 *
	 * @return connectivityStatusProvider singleton
	 */
	public IConnectivityStatusProvider getConnectivityStatusProvider() {
		return connectivityStatusProvider;
	}

    /**
     *
     * @return registerStrategy singleton
     */
    public RegisterStrategy getRegistrationStrategy() {
        return registerStrategy;
    }

	/**
	 *
	 * @return the authenticator
	 */
	public CachedAuthenticator getAuthenticator() {
		return authenticator;
	}
}

/*
 * Reads services.properties from the app assets on the first lookup and caches the loaded
 * Properties for later calls. The two public getters both go through getServiceProperty, which
 * loads the file if needed and then looks up a fixed key. An IOException while reading is logged
 * and rethrown as LocatorInitializationException, and the cache is left null so a later call tries
 * the read again.
 */
package com.zalvidor.nsc.android.common.properties;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalvidor.nsc.common.common.locator.LocatorInitializationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service properties config class for Android.
 * 
 */
public class AndroidServiceProperties {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidServiceProperties.class);

    /**
     * Keys looked up in services.properties, and their values are returned as class names.
     */
    private static final String PROPERTY_CONNCECTION_MANAGER_CLASSNAME = "connection.manager.classname"; //$NON-NLS-1$

    private static final String PROPERTY_COVERT_MANAGER_CLASSNAME = "covert.manager.classname"; //$NON-NLS-1$

    private Context context = null;

    private Properties servicesProperties = null;

    /**
     * Ctor.
     * 
     * @param aContext Context
     */
    public AndroidServiceProperties(Context aContext) {
        context = aContext;
    }

    /**
     * Get the covert manager class name from property.
     * 
     * @return property value
     * @throws LocatorInitializationException
     *             exception
     */
    public String getCovertManagerClassname() throws LocatorInitializationException {
        return getServiceProperty(PROPERTY_COVERT_MANAGER_CLASSNAME);
    }

    /**
     * Get the connection manager class name from property.
     * 
     * @return property value
     * @throws LocatorInitializationException
     *             exception
     */
    public String getConnectionManagerClassname() throws LocatorInitializationException {
        return getServiceProperty(PROPERTY_CONNCECTION_MANAGER_CLASSNAME);
    }

    /*
     * Reads up property specified as the argument.
     */
    private String getServiceProperty(String propertyName) throws LocatorInitializationException {
        // The load must happen before the lookup. A key missing from the file gives null.
        readServicesProperties();
        return servicesProperties.getProperty(propertyName);
    }

    private void readServicesProperties() throws LocatorInitializationException {
        // The assets are read only while nothing is cached, so after one successful load later
        // calls do no I/O.
        if (null == servicesProperties) {
            InputStream is = null;
            try {
                is = getInputStream();
                if (null != is) {
                    servicesProperties = new Properties();
                    servicesProperties.load(is);
                }
            }
            catch (IOException e) {
                // This drops a partly loaded object so that a half-read file is never cached and
                // the next call reads it again.
                servicesProperties = null;
                LOGGER.error("readServicesProperties error", e);

                // Only a message is passed, so the original IOException is seen only in the log
                // line above.
                throw new LocatorInitializationException("Error at reading from " //$NON-NLS-1$
                        + "services.properties" + " !"); //$NON-NLS-1$
            }
            finally {
                // The stream is closed on both success and failure. A close error is only logged
                // and does not change the loaded result or the exception already thrown.
                if (null != is) {
                    try {
                        is.close();
                    }
                    catch (IOException ioe) {
                        LOGGER.error("Reading service.properties failure", ioe);
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no context or asset manager. If the asset cannot be opened, the
     * IOException from open propagates to the caller.
     */
    private InputStream getInputStream() throws IOException {
        InputStream is = null;
        if (null != context) {
            AssetManager mgr = context.getAssets();
            if (null != mgr) {
                is = mgr.open("services.properties");
            }
        }
        return is;
    }
}

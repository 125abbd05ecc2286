package com.zalvidor.nsc.android.common.locator;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.zalvidor.ns.common.authentication.SSOAuthentication;
import com.zalvidor.nsc.android.common.AndroidCryptoUtilities;
import com.zalvidor.nsc.android.common.AndroidProcessUtils;
import com.zalvidor.nsc.android.common.AndroidWakeLockManager;
import com.zalvidor.nsc.android.common.properties.AndroidServiceProperties;
import com.zalvidor.nsc.android.common.timer.AndroidTimeUtils;
import com.zalvidor.nsc.android.common.timer.AndroidTimersQueue;
import com.zalvidor.nsc.android.common.utils.AndroidFileInFolderObserver;
import com.zalvidor.nsc.android.common.utils.AndroidSystemProperties;
import com.zalvidor.nsc.android.common.utils.AndroidUniqueIDGenerator;
import com.zalvidor.nsc.common.common.CryptoUtilities;
import com.zalvidor.nsc.common.common.ProcessUtilities;
import com.zalvidor.nsc.common.common.auth.IAuthentication;
import com.zalvidor.nsc.common.common.connmgr.ConnectionManager;
import com.zalvidor.nsc.common.common.connmgr.ConnectionManagerSimulator;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.locator.Locator;
import com.zalvidor.nsc.common.common.locator.LocatorInitializationException;
import com.zalvidor.nsc.common.common.timer.TimeUtils;
import com.zalvidor.nsc.common.common.timer.TimersQueue;
import com.zalvidor.nsc.common.common.utils.FileInFolderObserver;
import com.zalvidor.nsc.common.common.utils.SystemPropertiesProxy;
import com.zalvidor.nsc.common.common.utils.UniqueIDGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android implementation of Locator. Most helpers are built once in the constructor from the given
 * Context. System properties and the connection manager are created on first use and then reused.
 */
public class AndroidServiceLocator implements Locator {
	private static final Logger LOGGER = LoggerFactory.getLogger(AndroidServiceLocator.class);
	
	protected Context                     ctx;
	protected ProcessUtilities            pu;
	protected CryptoUtilities			  cutils;
	protected AndroidWakeLockManager	  alockmgr;
	protected TimersQueue				  timersQueue;
	protected TimeUtils					  timeUtils;
	private SystemPropertiesProxy         systemProperties;
	private AndroidServiceProperties      serviceProperties;
	
	private static final String           IS_MSI_DEVICE_PROPERTY = "ro.msi.radio.msi_device";

	
	/**
	 * Connection Manager
	 */
	private ConnectionManager connectionManager;
	

	
	
	/**
	 *
	 * Constructor.
	 * 
	 * @param context
	 * 				the location of an object in a package that is used during the time when services are located 
	 * 				application (Context) instance.
	 * @param serviceId 
	 * 				the service ID specific for the service 
	 * 
	 */
	public AndroidServiceLocator(Context context, ServiceID serviceId, AndroidServiceProperties serviceProperties) {
		// serviceId must be non-null because its name is read for the wake lock manager.
		// serviceProperties is only stored here and is first read when the connection manager is
		// initialized.
		ctx         = context;
		pu          = new AndroidProcessUtils(ctx);
		cutils      = new AndroidCryptoUtilities(ctx);
		alockmgr    = new AndroidWakeLockManager(ctx, serviceId.getName());
		timersQueue = new AndroidTimersQueue(serviceId, ctx);
		timeUtils   = new AndroidTimeUtils();
		this.serviceProperties = serviceProperties;
	}
	
	
	/**
	 * This method is responsible for the platform-specific locator initialization.
	 * The Android platform has this method empty.
	 */
	@Override
	public void initializePlatformSpecific() {
	}
	
	
	 /**
     * Initializes the Connection Manager
     */
    private void initializeConnectionManager(){
        // Any failure here is rethrown as an unchecked TypeNotPresentException carrying the cause:
        // a missing class, a failed instantiation, or a class that is not a ConnectionManager.
        try{
            // Initialize the ConnectionManagerClient with the class used for NetworkManager's IPC
            String connMgrClassName = serviceProperties.getConnectionManagerClassname(); 
    
            LOGGER.debug("Initializing instance of ConnectionManager: " + connMgrClassName);
            //Create the class for the property found (rather then throwing a class cast exception)
            Class connMgrClass = createClassForProperty(connMgrClassName);
            
            // A null class name gives a null class, so this step is skipped and the null check
            // below reports it.
            if (null != connMgrClass) {
                // newInstance needs an accessible no-argument constructor on the configured class.
                connectionManager  = (ConnectionManager) connMgrClass.newInstance();
            }
        } catch(Exception e) {
            String errorMsg = "Exception while initializing Connection Manager";
            LOGGER.error(errorMsg, e);            
            throw new TypeNotPresentException(errorMsg + ": " + e.getMessage(), e);
        }
        // Reached with a null manager only when no class name was configured.
        if(connectionManager == null){
            String errorMsg = "Exception while initializing Connection Manager: Couldn't initialize ConnectionManager. Connection Manager is null.";
            LOGGER.error(errorMsg);
            throw new RuntimeException(errorMsg);
        }
    }
    
    /**
     * Returns null for a null name. Throws LocatorInitializationException when the class cannot be
     * found; the caller wraps that exception.
     */
    private Class createClassForProperty(String className) throws LocatorInitializationException {
        if (className == null)
            return null;

        Class clazz = null;

        try {
            clazz = Class.forName(className);

            LOGGER.debug("createClassForProperty - Created class:  " + className);
        } catch (ClassNotFoundException ex) {
            LOGGER.error("Failure loading class " + className, ex);
            throw new LocatorInitializationException("Error ClassNotFoundException for: " + className + "," + ex.getMessage());
        }

        return clazz;
    }

	/**
	 * Get the InputStream for the resource file name.
	 * 
	 * @param  resourceFileName the resource file name.
     * @return the InputStream for the resource file name.
     * @throws IOException 
     *         if there is a failure opening the input stream for the file.      			
	 */
	@Override
	public InputStream getResourceInputStream(String resourceFileName) throws IOException {
		// Returns null rather than throwing when there is no Context or AssetManager, so callers
		// must handle null as well as IOException.
		InputStream inputStream = null;
		if (ctx != null) {
			AssetManager assetManager = ctx.getAssets();
			if (assetManager != null) {
				inputStream = assetManager.open(resourceFileName);
			}
		}
		return inputStream;
	}
	

	/**
	 * Get the Process Utilities class/object.
	 * 
	 * @return the Process Utilities class/object.
	 */
	@Override
	public ProcessUtilities getProcessUtilities() {
		return pu;
	}
	

	/**
	 * Get the path used to store data externally.
	 * 
	 * @return the path used to store data externally.		
	 */
	@Override
	public String getExternalDataDir() {
		// Null is passed through when the platform reports no external storage directory.
		File externalDataStorage = Environment.getExternalStorageDirectory(); 
		return externalDataStorage != null ? externalDataStorage.getAbsolutePath() : null;
	}
	
	
	/**
	 * Get the services folder in a specific location for the platform.
	 * 
	 * @return the services folder in a specific location for the platform.		
	 */
	@Override
	public String getServiceDir(){
		String serviceDir = null;
		if (ctx != null) {
			// Uses the directory one level above the app's private files directory. Null when no
			// Context was given.
			serviceDir =  ctx.getFilesDir().getParent();
		}
		return serviceDir;
	}


	/**
	 * Returns the platform specific way of handling cryptography related tasks.
	 * 
	 * @return the Crypto Utilities class/object.
	 * 
	 */
	@Override
	public CryptoUtilities getCryptoUtilities() {
		return cutils;
	}
	
	
	/**
	 * Get the wake lock manager that is responsible for wake lock handling.
	 * 
	 * @return the wake lock manager that is responsible for wake lock handling.
	 */
	@Override
	public AndroidWakeLockManager getWakeLockManager() {
		return alockmgr;
	}


	/**
	 * Get the timer queue that manages all timers used for the platform.
	 * 
	 * @return the timer queue that manages all timers used for the platform.
	 */	
	@Override
	public TimersQueue getTimersQueue() {
		return timersQueue;
	}


	/**
	 * Get the time utilities for the platform.
	 * 
	 * @return the time utilities.
	 */	
	@Override
	public TimeUtils getTimeUtils() {
		return timeUtils;
	}
	
	
    /**
     * Get the connection manager that manages network IPC.
     * 
     * @param useConnMgrSim sets if it's the logic or the connection manager simulator
     * @return the connection manager that manages network IPC.
     */
    @Override
    public ConnectionManager getConnectionManager(boolean useConnMgrSim) {
        // A new simulator is returned on every call and is never cached. The real manager is
        // created once and then reused.
        if (useConnMgrSim) {
            return new ConnectionManagerSimulator(getServiceDir());
         }

         // Initialization may throw an unchecked exception. After a failure the field stays null,
         // so the next call tries again.
         if (connectionManager == null) {
             initializeConnectionManager();
         }
        return connectionManager;
    }
	

    /**
     * Return the unique id generator for the Android platform. 
     * @return the unique id generator for the Android platform
     */
    @Override
    public UniqueIDGenerator getUniqueIDGenerator() {
        // A new generator is created on every call.
        return new AndroidUniqueIDGenerator(this);
    }
    
    /**
     * Get the key/value system properties getter/setter. 
     * @return The system properties getter/setter.
     */
    @Override
    public SystemPropertiesProxy getSystemProperties()
    {
        // Created on first call and cached for later calls.
        if(systemProperties == null)
            systemProperties = new AndroidSystemProperties(ctx);
        
        return systemProperties;
    }
    
    /**
     * Returns the platform specific implementation of FileInFolderObserver.
     * @param folder full path to the folder maintained by the observer.
     * @param fileCreatedEvent the name of the file that signals that the folder's content has changed.
     * @param service the ServiceID that will be notified about the folder's content change.
     * @return the platform specific implementation of FileInFolderObserver. 
     */
    @Override
    public FileInFolderObserver getFileObserver(String folder, String fileCreatedEvent, ServiceID service)
    {
        return new AndroidFileInFolderObserver(folder, fileCreatedEvent, service);    
    }

    /**
     * Indicates whether the device it is installed on is MSI device
     * @returns true if the device is MSI device, otherwise returns false.
     */
    @Override
    public boolean isMsiDevice() {
        boolean isMsiDevice = false;
        // Only the exact value "1" counts as an MSI device. A missing property, any other value,
        // or an exception while reading gives false.
        try {
            final String isMsiDeviceProp = getSystemProperties().get(IS_MSI_DEVICE_PROPERTY);
            isMsiDevice = (isMsiDeviceProp != null 
                           && "1".equals(isMsiDeviceProp)); // 1 means TRUE 
        } catch (Exception e) {
            LOGGER.error("An exception occurred during determining if the device is MSI device.", e);
        }
        
        LOGGER.info("Is MSI device: " + isMsiDevice);
        
        return isMsiDevice;
    }
    
    /**
     * Get the authenticator to use in order to talk with user authentication service
     */
    @Override
    public IAuthentication getAuthenticator() {
        // A new authenticator is returned on every call.
        return new SSOAuthentication();
    }
}

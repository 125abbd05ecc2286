package com.zalvidor.nsc.android.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.zalvidor.nsc.common.common.ProcessUtilities;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates operations using process resources.
 */
public class AndroidProcessUtils extends ProcessUtilities {

    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidProcessUtils.class);
    private Context context;

    /**
     * Public constructor.
     * 
     * @param con - Context
     */
    public AndroidProcessUtils(Context con) {
        context = con;
    }

    /**
     * Lists the system processes currently running.
     * 
     * @return The list of running processes, or null if the context was not set.
     */
    public List<ActivityManager.RunningAppProcessInfo> getProcessList() {
        List<ActivityManager.RunningAppProcessInfo> list = null;

        if (context != null) {

            ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            list = mgr.getRunningAppProcesses();

        }

        return list;
    }

    /**
     * Lists running services on the device.
     * 
     * @return The list of running services, or null if the context was not set.
     */
    public List<ActivityManager.RunningServiceInfo> getServiceList() {
        List<ActivityManager.RunningServiceInfo> list = null;

        if (context != null) {

            ActivityManager systemSerive = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            try {
                list = systemSerive.getRunningServices(128);
            } catch (SecurityException e) {
                LOGGER.error("Unable to get service list.", e);
            }
        }

        return list;
    }

    /**
     * Gets the RunningAppProcessInfo object populated with data for a given process name.
     * 
     * @param appname Process name to use as an identifier
     * @return The object for the given process name, or null if it's not running or it was not
     *         found.
     */
    public ActivityManager.RunningAppProcessInfo getProcessInfo(String appname) {
        ActivityManager.RunningAppProcessInfo rapi = null;

        if (appname != null && !"".equals(appname)) {
            List<ActivityManager.RunningAppProcessInfo> piList = this.getProcessList();

            if (piList != null) {
                for (ActivityManager.RunningAppProcessInfo proc : piList) {
                    if (proc.processName.equals(appname)) {
                        rapi = proc;
                        break;
                    }
                }
            }

        }

        return rapi;
    }

    /**
     * Gets the RunningAppProcessInfo object populated with data for a given process id.
     * 
     * @param pid Process identifier.
     * @return The object for the given process id, or null if it's not running or it was not found.
     */
    public ActivityManager.RunningAppProcessInfo getProcessInfo(int pid) {
        ActivityManager.RunningAppProcessInfo rapi = null;

        if (pid > 0) {
            List<ActivityManager.RunningAppProcessInfo> piList = this.getProcessList();

            if (piList != null) {
                for (ActivityManager.RunningAppProcessInfo proc : piList) {
                    if (proc.pid == pid) {
                        rapi = proc;
                        break;
                    }
                }
            }

        }

        return rapi;
    }

    /**
     * Gets the Process ID for an application.
     * 
     * @param appname Process name to use as an identifier.
     * @return The id of the given process name, or -1 if it's not running.
     */
    @Override
    public int getProcessId(String appname) {
        int pid = -1;
        ActivityManager.RunningAppProcessInfo rapi = null;

        rapi = getProcessInfo(appname);

        if (rapi != null) {
            pid = rapi.pid;
        }

        return pid;
    }

    /**
     * Gets the name of the given process.
     * 
     * @param pid - The process identifier
     * @return The name of the given process id. <br>
     *         In case that there's no running process with the given id, "(unknown process)" will
     *         be returned.
     */
    @Override
    public String getProcessName(int pid) {
        PackageManager.NameNotFoundException notFound = null;
        String pname = "(unknown process)";
        ActivityManager.RunningAppProcessInfo rapi = null;
        List<ActivityManager.RunningServiceInfo> sl = null;
        PackageManager pm = null;

        rapi = getProcessInfo(pid);
        pm = this.context.getPackageManager();

        if (rapi != null) {

            try {
                pname = pm.getApplicationLabel(pm.getApplicationInfo(rapi.processName,
                        PackageManager.GET_META_DATA)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                notFound = e;
            }

            if (notFound != null) {
                sl = this.getServiceList();
                if (sl != null) {

                    for (ActivityManager.RunningServiceInfo s : sl) {

                        if (s.pid == pid) {

                            try {
                                pname = pm.getServiceInfo(s.service, PackageManager.GET_META_DATA)
                                        .loadLabel(pm).toString();
                            } catch (PackageManager.NameNotFoundException e) {

                                pname = rapi.processName;
                            }

                        }
                    }
                }

            }

        }

        return pname;
    }

    /**
     * Attempts to stop an application by name.
     * 
     * @param appName - The name of the application to stop.
     * @return True if the application was stopped, or false if it didn't happen for any reason (it
     *         may be already stopped).
     */
    @Override
    public boolean stopProcess(String appName) {
        boolean result = false;
        int pid = getProcessId(appName);

        if (pid > -1) {
            Process.killProcess(pid);
            if (getProcessId(appName) == -1) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Attempts to terminate a process by name.
     * 
     * @param appName - The name of the application to terminate.
     * @return True if the application was terminated, or false if it didn't happen for any reason
     *         (it may be already terminated).
     */
    @Override
    public boolean terminateProcess(String appName) {
        boolean result = false;
        int pid = getProcessId(appName);

        if (pid > -1) {
            Process.sendSignal(pid, Process.SIGNAL_KILL);
            if (getProcessId(appName) == -1) {
                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Starts a service using its package name.
     * 
     * @param intentName - The name of the service's package.
     * @return True if the service was started. Otherwise, false is returned.
     */
    @Override
    public boolean startService(String intentName) {

        return (intentName != null && context.startService(new Intent(intentName)) != null);
    }

    /**
     * Stops a service using its package name.
     * 
     * @param intentName - The name of the service's package.
     * @return True if the service was found and stopped. Otherwise, false is returned.
     */
    @Override
    public boolean stopService(String intentName) {
        boolean result = false;

        if (intentName != null) {

            result = context.stopService(new Intent(intentName));
        }

        return result;
    }

    @Override
    public void stopSelf(String serviceName) {
        context.stopService(new Intent(serviceName));

    }

    /**
     * Determines whether a service is running.
     * 
     * @param className The name of the service class to check.
     * @return True if the service was found, and it has been started. Otherwise false will be
     *         returned.
     */
    @Override
    public boolean isServiceRunning(String className) {
        boolean result = false;

        if (context != null) {
            ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (mgr != null) {

                for (ActivityManager.RunningServiceInfo service : mgr
                        .getRunningServices(Integer.MAX_VALUE /* Any number of services. */)) {
                    if (className.equals(service.service.getClassName())) {

                        result = service.started;

                        break;

                    }
                }

            }

        }

        return result;
    }

}

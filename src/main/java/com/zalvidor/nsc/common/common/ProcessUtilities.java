package com.zalvidor.nsc.common.common;

/**
 * Utilities related to NSC processes.
 *
 */
public abstract class ProcessUtilities {
    /**
     * Method to get the pid of a process
     * @param processName Name of process
     * @return Process ID(pid)
     */
    public abstract int getProcessId(String processName);

    /**
     * Method to get the name of a process
     * @param pid Process ID
     * @return Name of the process
     */
    public abstract String getProcessName(int pid);

    /**
     * Method to check if a service is currently running
     * @param className Name of the class
     * @return true if running, false otherwise
     */
    public abstract boolean isServiceRunning(String className);

    /**
     * Method to start a service
     * @param service Name of the service to start
     * @return true if service started successfully, false otherwise
     */
    public abstract boolean startService(String service);

    /**
     * Method to stop a service
     * @param service Name of the service to stop 
     * @return true if service stopped, false otherwise
     */ 
    public abstract boolean stopService(String service);

    /**
     * Method to stop current process
     * @param className Name of the class of current process
     */
    public abstract void stopSelf(String className);

    /**
     * Method to stop a process
     * @param processName Name of process
     * @return true if process stopped, false otherwise
     */
    public abstract boolean stopProcess(String processName);

    /**
     * Method to terminate a process
     * @param processName Name of process
     * @return true if process terminated, false otherwise
     */
    public abstract boolean terminateProcess(String processName);

}

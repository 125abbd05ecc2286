/*
 * Declares paired getters and setters for a network's attached type, connected flag, connection
 * type, detailed connection type and identifier, so callers need not depend on a concrete model.
 */
package com.zalvidor.nsc.android.common.nettype.model;

import com.zalvidor.nsc.common.common.nettype.AttachedNetworkType;

/**
 * This is an interface used to describe Network information of android APK
 */
public interface INetworkInfoModel {
    public AttachedNetworkType getAttachedNetworkType();
    public void setAttachedNetworkType(AttachedNetworkType networkType);
    public boolean isConnected();
    public void setIsConnected(boolean isConnected);
    public int getConnectionType();
    public void setConnectionType(int connType);
    public int getConnectionDetailedType();
    /**
     * Named setConnectionDetailType, while its getter is getConnectionDetailedType.
     */
    public void setConnectionDetailType(int networkSubtype);
    public String getNetworkId();
    public void setNetworkId(String netId);
}

/*
 * Holds one snapshot of network state in mutable fields, set either through the interface setters
 * or through the nested Builder. Builder writes into a single instance and hands that same
 * instance back. Equality rests on the network identifier alone: equals and hashCode compare only
 * that string, so two models whose connection flags or types differ still compare equal when their
 * identifiers match. toString leaves out the attached network type.
 */
package com.zalvidor.nsc.android.common.nettype.model;

import com.zalvidor.nsc.common.common.nettype.AttachedNetworkType;

/**
 * This class acts as a model object holding network information
 */
public class NetworkInfoModel implements INetworkInfoModel {

    // This defines type of currently attached data network
    private AttachedNetworkType mAttachedNetworkType;
    // True if connected, False when disconnected
    private boolean mIsConnected;
    // Connection type
    private int mConnType;
    // Detailed connection type
    private int mConnDetailedType;
    // Used as unique identifier
    private String mNetworkId;

    /**
     * @see com.zalvidor.nsc.android.common.nettype.model.INetworkInfoModel#getAttachedNetworkType()
     */
    @Override
    public AttachedNetworkType getAttachedNetworkType() {
        return mAttachedNetworkType;
    }

    /**
     * @see com.zalvidor.nsc.android.common.nettype.model.INetworkInfoModel#setAttachedNetworkType(AttachedNetworkType)
     */
    @Override
    public void setAttachedNetworkType(final AttachedNetworkType networkType) {
        mAttachedNetworkType = networkType;
    }

    /**
     * @see com.zalvidor.nsc.android.common.nettype.model.INetworkInfoModel#isConnected()
     */
    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * @see com.zalvidor.nsc.android.common.nettype.model.INetworkInfoModel#setIsConnected(boolean)
     */
    @Override
    public void setIsConnected(final boolean isConnected) {
        mIsConnected = isConnected;
    }

    /**
     * @see com.zalvidor.nsc.android.common.nettype.model.INetworkInfoModel#getConnectionType()
     */
    @Override
    public int getConnectionType() {
        return mConnType;
    }

    /**
     * @see com.zalvidor.nsc.android.common.nettype.model.INetworkInfoModel#setConnectionType(int)
     */
    @Override
    public void setConnectionType(final int connType) {
        mConnType = connType;
    }

    /**
     * @see com.zalvidor.nsc.android.common.nettype.model.INetworkInfoModel#getConnectionDetailedType()
     */
    @Override
    public int getConnectionDetailedType() {
        return mConnDetailedType;
    }

    /**
     * @see com.zalvidor.nsc.android.common.nettype.model.INetworkInfoModel#setConnectionDetailType(int)
     */
    @Override
    public void setConnectionDetailType(final int connDetailedType) {
        mConnDetailedType = connDetailedType;
    }

    /**
     * @see com.zalvidor.nsc.android.common.nettype.model.INetworkInfoModel#getNetworkId()
     */
    @Override
    public String getNetworkId() {
        return mNetworkId;
    }

    /**
     * @see INetworkInfoModel#setNetworkId(String)
     */
    @Override
    public void setNetworkId(final String netId) {
        this.mNetworkId = netId;
    }

    @Override
    public int hashCode() {
        // Hashes only the identifier, consistent with equals; a null identifier hashes to 0, so
        // every model without an identifier shares one bucket.
        return getNetworkId() == null ? 0 : getNetworkId().hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        // Accepts any INetworkInfoModel implementation and reads its identifier through the
        // interface; a null argument fails instanceof, so the result stays false.
        if (o instanceof INetworkInfoModel) {
            final INetworkInfoModel tempModel = (INetworkInfoModel) o;
            // Two null identifiers count as equal; a null here against a non-null identifier
            // leaves result false.
            if (this.getNetworkId() == null) {
                if (tempModel.getNetworkId() == null) {
                    result = true;
                }
            } else {
                // String.equals returns false when the other identifier is null, so that case
                // needs no separate branch.
                result = this.getNetworkId().equals(tempModel.getNetworkId());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return String.format(
            "Connection: isConnected=%b, connection type=%d, connection detailed type=%d,"
                + " netWork id=%s", mIsConnected, mConnType, mConnDetailedType, getNetworkId()
        );
    }

    /**
     * Builder Pattern for constructing the Network Information.
     */
    public static class Builder {

        /**
         * Created once in the constructor, so each setter changes this same object and
         * buildNetworkInfoModel returns it; building twice, or setting after building, changes a
         * model already handed out.
         */
        NetworkInfoModel mNetworkInfoModel;

        public Builder() {
            mNetworkInfoModel = new NetworkInfoModel();
        }

        /**
         * Sets the attached network type.
         *
         * @param networkType Type of currently attached data network
         */
        public Builder setAttachedNetworkType(final AttachedNetworkType networkType) {
            mNetworkInfoModel.mAttachedNetworkType = networkType;
            return this;
        }

        public Builder setIsConnected(final boolean isConnected) {
            mNetworkInfoModel.mIsConnected = isConnected;
            return this;
        }

        public Builder setConnectionType(final int connType) {
            mNetworkInfoModel.mConnType = connType;
            return this;
        }

        public Builder setConnectionDetailType(final int connDetailedType) {
            mNetworkInfoModel.mConnDetailedType = connDetailedType;
            return this;
        }

        public Builder setNetworkId(final String networkId) {
            // Goes through the model's setter rather than the field, unlike the other builder
            // methods, with the same effect.
            mNetworkInfoModel.setNetworkId(networkId);
            return this;
        }

        /**
         * Returns the built instance of Network Information.
         *
         * @return instance of Network Information.
         */
        public NetworkInfoModel buildNetworkInfoModel() {
            // Unset fields keep Java defaults: false for the flag, 0 for the ints, null for the
            // type and identifier.
            return mNetworkInfoModel;
        }
    }
}

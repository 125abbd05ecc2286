/*
 * Base type for one typed entry of a TLVMessage: it holds the tag, and subclasses measure, encode
 * and decode the value. TLVMessage writes the tag itself and then calls writeToBuffer. When
 * parsing, it consumes the tag and then calls readFromBuffer. It adds getFieldLength plus both
 * field sizes to the message length.
 */
package com.zalvidor.nsc.common.common.ipc.tlv;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public abstract class TLV {

    /**
     * Both field sizes are 16 / 8 = 2 bytes.
     */
    public static final short TAG_FIELD_LENGTH = Short.SIZE / Byte.SIZE;

    public static final short LENGTH_FIELD_LENGTH = Short.SIZE / Byte.SIZE;

    protected TLVTag tag;

    protected TLV(final TLVTag tag) {

        this.tag = tag;
    }

    public TLVTag getTag() {

        return tag;
    }

    public abstract int getFieldLength();

    public abstract void setValueFromString(String buff);

    public abstract void writeToBuffer(ByteBuffer buff) throws BufferOverflowException;

    public abstract void readFromBuffer(ByteBuffer buff) throws BufferUnderflowException;

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        result = prime * result + ((tag == null) ? 0 : tag.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // getClass is used rather than instanceof, so entries of different subclasses are never
        // equal, even with equal tags.
        if (getClass() != obj.getClass()) {
            return false;
        }
        TLV other = (TLV) obj;
        if (tag == null) {
            if (other.tag != null) {
                return false;
            }
        } else if (!tag.equals(other.tag)) {
            return false;
        }
        return true;
    }

}

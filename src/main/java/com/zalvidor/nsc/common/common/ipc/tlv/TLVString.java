/*
 * String entry of a TLVMessage, encoded as UTF-8 bytes after a 2-byte unsigned length prefix, so a
 * value can hold up to 65535 bytes. A null value is stored as the empty string. getFieldLength
 * reports the encoded byte count, which TLVMessage adds to its message length.
 */
package com.zalvidor.nsc.common.common.ipc.tlv;

import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TLVString extends TLV {

    private static final Logger LOGGER = LoggerFactory.getLogger(TLVString.class);

    private static final String UTF_8 = "UTF-8";

    private String value;

    /**
     * Leaves value null until readFromBuffer or setValue runs; getFieldLength and writeToBuffer
     * need it set.
     */
    public TLVString(final TLVTagString tag) {
        super(tag);
    }

    public TLVString(final TLVTagString tag, final String value) {
        super(tag);
        setValue(value);
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        if(null == value) {
            LOGGER.info(String.format("WARNING! null value passed for tag %s, Empty string will be used instead.", tag.getTagName()));
            this.value = "";
        } else {
            this.value = value;
        }

    }

    @Override
    public int getFieldLength() {
        int length = 0;
        try {
            // Counts UTF-8 bytes, not chars: "é" gives 2, which matches what writeToBuffer puts
            // after the length prefix.
            length = value.getBytes(UTF_8).length;
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(String.format("UnsupportedEncodingException 'UTF-8'. value: %s", value), e);
        }
        return length;
    }

    @Override
    public void setValueFromString(final String buff) throws NumberFormatException {
        this.setValue(buff);
    }

    @Override
    public void writeToBuffer(final ByteBuffer buff) throws BufferOverflowException {
        try {
            final byte[] result = value.getBytes(UTF_8);
            // Checked before any byte is written, so an oversized value leaves the buffer position
            // unchanged; 65535 is the largest length the prefix can hold.
            if (result.length > 0xFFFF) {
                throw new BufferOverflowException();
            }
            // Casting 65535 to short stores 0xFFFF, which readFromBuffer masks back to 65535.
            buff.putShort((short) result.length);
            buff.put(result);

        } catch (UnsupportedEncodingException e) {
            LOGGER.error(String.format("UnsupportedEncodingException 'UTF-8'. value: %s", value), e);
        } catch(ReadOnlyBufferException e) {
            LOGGER.error("Buffer read only", e);
        }

    }

    @Override
    public void readFromBuffer(final ByteBuffer buff) throws BufferUnderflowException {
        // The mask undoes sign extension. The check rejects a length larger than the bytes that
        // remain before any value byte is read, although the 2-byte prefix has already been
        // consumed.
        final int length = buff.getShort() & 0xFFFF;
        if (length > buff.remaining()) {
            throw new BufferUnderflowException();
        }
        final byte[] result = new byte[length];
        buff.get(result);
        try {
            value = new String(result, UTF_8);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(String.format("UnsupportedEncodingException 'UTF-8'. result: %s", new Object[]{result}), e);
        }

    }

    /**
     * Returns the raw value, which TLVMessage.toString prints after each tag.
     */
    @Override
    public String toString() {
        return value;
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    /**
     * super.equals checks for a null obj, the class and the tag before the cast below.
     */
    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TLVString other = (TLVString) obj;
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

}

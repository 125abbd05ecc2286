/*
 * Builds, serializes and parses one IPC message: a fixed 14-byte header followed by a sequence of
 * tag-length-value entries. Entries come in through addValue, which keeps tlvMessageLength equal
 * to the header plus each entry's tag, length field and value bytes. That lets getBytes allocate a
 * buffer of exactly the right size. getObject reads the same layout back and rebuilds the length
 * by passing each decoded entry to addValue. The getValue overloads fetch values by tag. The
 * constructor leaves the source service and response type null, so callers must set them before
 * getBytes.
 */
package com.zalvidor.nsc.common.common.ipc.tlv;

import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.Priority;
import com.zalvidor.nsc.common.common.ipc.types.ResponseType;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TLVMessage {

    private static final Logger LOGGER = LoggerFactory.getLogger(TLVMessage.class);

    ServiceID srcServiceID;

    ServiceID dstServiceID;

    ResponseType responseType;

    OpCode opCode;

    Priority priorityFlag;

    int requestID;

    /**
     * Running byte count of the encoded message. It starts at HEADER_LENGTH, 4 + 4 + 2 + 1 + 1 + 2
     * = 14. Only addValue increases it, and clearTlvList resets it.
     */
    int tlvMessageLength = HEADER_LENGTH;

    /**
     * Entries in insertion order; getBytes writes them, and getObject fills them, in this order.
     */
    List<TLV> tlvList;

    // two service IDs, opcode and request ID, response type and priority
    private static final int HEADER_LENGTH = Integer.SIZE * 2 / Byte.SIZE + Short.SIZE * 2 / Byte.SIZE
            + Byte.SIZE * 2 / Byte.SIZE;

    /**
     * srcServiceID and responseType start null and requestID starts at 0; a null priority becomes
     * LOW_PRIORITY.
     */
    public TLVMessage(final ServiceID destServiceID, final OpCode opCode, final Priority priorityFlag) {
        dstServiceID = destServiceID;
        this.opCode = opCode;
        this.priorityFlag = (priorityFlag == null) ? Priority.LOW_PRIORITY : priorityFlag;
        tlvList = new ArrayList<>();
    }

    /**
     * XOR of every field that equals compares, so equal messages hash alike; the list contributes
     * its order-sensitive List hash.
     */
    @Override
    public int hashCode() {

        int result = (dstServiceID == null) ? 0 : dstServiceID.hashCode();
        result ^= (opCode == null) ? 0 : opCode.hashCode();
        result ^= (priorityFlag == null) ? 0 : priorityFlag.hashCode();
        result ^= requestID;
        result ^= (responseType == null) ? 0 : responseType.hashCode();
        result ^= (srcServiceID == null) ? 0 : srcServiceID.hashCode();
        result ^= (tlvList == null) ? 0 : tlvList.hashCode();
        result ^= tlvMessageLength;
        return result;
    }

    /**
     * Equal only when every header field, the tracked length and the entry list match, with the
     * same entries in the same order.
     */
    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TLVMessage)) {
            return false;
        }
        TLVMessage other = (TLVMessage) obj;
        if (dstServiceID == null) {
            if (other.dstServiceID != null) {
                return false;
            }
        } else if (!dstServiceID.equals(other.dstServiceID)) {
            return false;
        }
        if (opCode == null) {
            if (other.opCode != null) {
                return false;
            }
        } else if (!opCode.equals(other.opCode)) {
            return false;
        }
        if (priorityFlag == null) {
            if (other.priorityFlag != null) {
                return false;
            }
        } else if (!priorityFlag.equals(other.priorityFlag)) {
            return false;
        }
        if (requestID != other.requestID) {
            return false;
        }
        if (responseType == null) {
            if (other.responseType != null) {
                return false;
            }
        } else if (!responseType.equals(other.responseType)) {
            return false;
        }
        if (srcServiceID == null) {
            if (other.srcServiceID != null) {
                return false;
            }
        } else if (!srcServiceID.equals(other.srcServiceID)) {
            return false;
        }
        if (tlvList == null) {
            if (other.tlvList != null) {
                return false;
            }
        } else if (!tlvList.equals(other.tlvList)) {
            return false;
        }
        if (tlvMessageLength != other.tlvMessageLength) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TLVMessage: [");
        builder.append("srcServiceID=");
        builder.append(srcServiceID);
        builder.append(",dstServiceID=");
        builder.append(dstServiceID);
        builder.append(",opCode=");
        builder.append(opCode);
        builder.append(",responseType=");
        builder.append(responseType);
        builder.append(",priorityFlag=");
        builder.append(priorityFlag);
        builder.append(",requestID=");
        builder.append(requestID);
        builder.append(",tlvMessageLength=");
        builder.append(tlvMessageLength);

        // Each entry is appended as its tag plus the TLV's own toString.
        for (int i = 0; i < tlvList.size(); i++) {
            builder.append(",");
            builder.append("Tag=");
            builder.append(tlvList.get(i).getTag());
            builder.append(", Value=");
            builder.append(tlvList.get(i).toString());
        }
        builder.append("]\n");
        return builder.toString();
    }

    /**
     * Adds 2 bytes for the tag, 2 for the length and the value's size. For example, a 3-byte
     * string grows a fresh 14-byte message to 21.
     */
    public void addValue(final TLV tlv) {
        tlvMessageLength = tlvMessageLength + TLV.TAG_FIELD_LENGTH;
        tlvMessageLength = tlvMessageLength + TLV.LENGTH_FIELD_LENGTH;
        tlvMessageLength = tlvMessageLength + tlv.getFieldLength();
        tlvList.add(tlv);
    }

    public void addValue(final TLVTagByte tag, final byte value) {
        TLVByte tlv = new TLVByte(tag, value);
        addValue(tlv);
    }

    public void addValue(final TLVTagInt tag, final int value) {
        TLVInt tlv = new TLVInt(tag, value);
        addValue(tlv);
    }

    public void addValue(final TLVTagLong tag, final long value) {
        TLVLong tlv = new TLVLong(tag, value);
        addValue(tlv);
    }

    public void addValue(final TLVTagString tag, final String value) {
        TLVString tlv = new TLVString(tag, value);
        addValue(tlv);
    }

    /**
     * Collects every byte value whose tag equals the given one, in insertion order, or returns an
     * empty list when none match. The cast expects entries with a byte tag to be TLVByte, as the
     * typed addValue overload and getObject create them.
     */
    public List<Byte> getValue(final TLVTagByte tag) {

        List<Byte> valueList = new ArrayList<>();
        valueList.clear();

        for (TLV tlv : tlvList) {
            if (tlv.getTag().equals(tag)) {
                byte value = ((TLVByte) tlv).getValue();
                valueList.add(value);
            }
        }

        return valueList;
    }

    /**
     * Same lookup as the byte overload, with matches cast to TLVInt.
     */
    public List<Integer> getValue(final TLVTagInt tag) {

        List<Integer> valueList = new ArrayList<>();
        valueList.clear();

        for (TLV tlv : tlvList) {
            if (tlv.getTag().equals(tag)) {
                int value = ((TLVInt) tlv).getValue();
                valueList.add(value);
            }
        }

        return valueList;
    }

    /**
     * Same lookup as the byte overload, with matches cast to TLVLong.
     */
    public List<Long> getValue(final TLVTagLong tag) {

        List<Long> valueList = new ArrayList<>();
        valueList.clear();

        for (TLV tlv : tlvList) {
            if (tlv.getTag().equals(tag)) {
                long value = ((TLVLong) tlv).getValue();
                valueList.add(value);
            }
        }

        return valueList;
    }

    /**
     * Same lookup as the byte overload, with matches cast to TLVString.
     */
    public List<String> getValue(final TLVTagString tag) {

        List<String> valueList = new ArrayList<>();
        valueList.clear();

        for (TLV tlv : tlvList) {
            if (tlv.getTag().equals(tag)) {
                String value = ((TLVString) tlv).getValue();
                valueList.add(value);
            }
        }

        return valueList;
    }

    /**
     * Drops every entry and resets the length to the 14-byte header; header fields are kept, so
     * the message can be refilled and sent again.
     */
    public void clearTlvList() {
        tlvList.clear();
        tlvMessageLength = HEADER_LENGTH;
    }

    public ServiceID getSrcServiceID() {
        return srcServiceID;
    }

    public void setSrcServiceID(final ServiceID srcServiceID) {
        this.srcServiceID = srcServiceID;
    }

    public ServiceID getDstServiceID() {
        return dstServiceID;
    }

    public void setDstServiceID(final ServiceID destSrvId) {
        this.dstServiceID = destSrvId;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public void setResponseType(final ResponseType responseType) {
        this.responseType = responseType;
    }

    public OpCode getOpCode() {
        return opCode;
    }

    public Priority getPriorityFlag() {
        return priorityFlag;
    }

    public void setPriorityFlag(final Priority priorityFlag) {
        this.priorityFlag = priorityFlag;
    }

    public void setRequestID(final int reqID) {
        requestID = reqID;
    }

    public int getRequestID() {
        return requestID;
    }

    /**
     * Equals the size of the array getBytes returns.
     */
    public int getTlvMessageLength() {
        return tlvMessageLength;
    }

    /**
     * Writes the header, then each entry's 2-byte tag followed by the TLV's own writeToBuffer
     * output, into a buffer of exactly tlvMessageLength bytes. Every header field must be non-null
     * here. If a TLV writes more bytes than its getFieldLength reported, put throws
     * BufferOverflowException.
     */
    public byte[] getBytes() throws BufferOverflowException {

        byte[] result = new byte[tlvMessageLength];

        ByteBuffer byteBuffer = ByteBuffer.allocate(tlvMessageLength);

        byteBuffer.putInt(srcServiceID.getServiceIDValue());
        byteBuffer.putInt(dstServiceID.getServiceIDValue());
        // The opcode is truncated to 16 bits; the response type and priority are truncated to 8
        // bits each.
        byteBuffer.putShort((short) opCode.getOpCodeValue());
        byteBuffer.put((byte) responseType.getResponseTypeValue());
        byteBuffer.put((byte) priorityFlag.getPriorityValue());
        // Only the low 16 bits are written; getObject reads them back unsigned, 0..65535.
        byteBuffer.putShort((short) requestID);

        // Stops at the end of the list, or as soon as the buffer already holds tlvMessageLength
        // bytes.
        for (int i = 0; (byteBuffer.position() < tlvMessageLength) && (i < tlvList.size()); i++) {

            final TLV tlv = tlvList.get(i);
            final TLVTag tag = tlv.getTag();

            // The tag goes out as a 2-byte short; getObject masks it back to unsigned before
            // looking it up.
            byteBuffer.putShort((short) tag.getTagValue());

            if (tag instanceof TLVTagByte) {
                tlv.writeToBuffer(byteBuffer);
            } else if (tag instanceof TLVTagInt) {
                tlv.writeToBuffer(byteBuffer);
            } else if (tag instanceof TLVTagLong) {
                tlv.writeToBuffer(byteBuffer);
            } else if (tag instanceof TLVTagString) {
                tlv.writeToBuffer(byteBuffer);
            } else {
                LOGGER.error(String.format("Unsupported TLVTag type! TagName: %s, TagValue: %s", tag.getTagName(),
                        tag.getTagValue()));
            }

        }

        ((Buffer) byteBuffer).position(0);
        // After the rewind, copies all tlvMessageLength bytes, header first, into the returned
        // array.
        byteBuffer.get(result, 0, result.length);
        return result;
    }

    /**
     * Parses the layout that getBytes writes. The array must hold at least the 14-byte header, or
     * the getInt and getShort calls throw BufferUnderflowException. Because every decoded entry
     * goes through addValue, the result's tlvMessageLength is recomputed rather than read from the
     * bytes.
     */
    public static TLVMessage getObject(final byte[] byteMsg) {

        int value;
        ByteBuffer byteBuffer = ByteBuffer.wrap(byteMsg);

        final int srcId = byteBuffer.getInt();
        final int dstId = byteBuffer.getInt();
        final ServiceID srcServiceID = ServiceID.getServiceID(srcId);
        final ServiceID dstServiceID = ServiceID.getServiceID(dstId);
        // getShort sign-extends, so opcode 0x8001 arrives as -32767 and the mask restores 32769.
        value = byteBuffer.getShort();
        OpCode opCode = OpCode.getOpCode(value & 0xFFFF);
        // The response type and priority bytes are passed on as signed bytes, without a mask.
        final ResponseType responseType = ResponseType.getResponseType(byteBuffer.get());
        final Priority priorityFlag = Priority.getPriority(byteBuffer.get());
        // The mask reads the request id as unsigned, 0..65535, the range IpcCallMapper issues.
        final int requestID = byteBuffer.getShort() & 0xFFFF;

        // Rebuilds the message through the constructor and setters, so tlvMessageLength starts at
        // the header size and grows as entries are added below.
        TLVMessage tlvMsg = new TLVMessage(dstServiceID, opCode, priorityFlag);
        tlvMsg.setSrcServiceID(srcServiceID);
        tlvMsg.setResponseType(responseType);
        tlvMsg.setRequestID(requestID);

        // Runs until the position reaches the array length; if fewer than 2 bytes remain for a tag
        // or length, getShort throws BufferUnderflowException.
        while (byteBuffer.position() < byteBuffer.array().length) {

            value = byteBuffer.getShort();
            // Tag values are looked up unsigned; a null result falls to the skip branch below.
            final TLVTag tag = TLVTag.getTag(value & 0xFFFF);

            if (tag != null) {
                TLV tlv = null;

                if (tag instanceof TLVTagByte) {
                    tlv = new TLVByte((TLVTagByte) tag);
                } else if (tag instanceof TLVTagInt) {
                    tlv = new TLVInt((TLVTagInt) tag);
                } else if (tag instanceof TLVTagLong) {
                    tlv = new TLVLong((TLVTagLong) tag);
                } else if (tag instanceof TLVTagString) {
                    tlv = new TLVString((TLVTagString) tag);
                } else {
                    LOGGER.error(String.format("Unsupported TLVTag type! TagName: %s, TagValue: %s", tag.getTagName(),
                            tag.getTagValue()));
                }

                if (tlv != null) {
                    // The tag has already been consumed, so readFromBuffer starts right after it.
                    tlv.readFromBuffer(byteBuffer);
                    tlvMsg.addValue(tlv);
                }

            } else {
                // An unknown tag's value is skipped by its length, so the entries after it still decode.
                final int length = byteBuffer.getShort() & 0xFFFF;
                ((Buffer) byteBuffer).position(byteBuffer.position() + length);
            }
        }

        return tlvMsg;
    }

    public int getHeaderSize() {
        return HEADER_LENGTH;
    }

    /**
     * Returns the internal list itself; entries added to it directly leave tlvMessageLength
     * unchanged, since only addValue and clearTlvList update it.
     */
    public List<TLV> getMessageContent() {
        return tlvList;
    }
}

/*
 * Orders queued triples. When both hold TLV messages, the higher priority value comes first;
 * otherwise, or on equal priority, the Long second element decides in ascending order. For
 * example, priorities 1 and 3 give 3 - 1 = 2, so the first triple sorts after the second.
 */
package com.zalvidor.nsc.common.common.ipc.tlv;

import com.zalvidor.nsc.common.common.ipc.types.MessageType;
import com.zalvidor.nsc.common.common.utils.Triple;

import java.util.Comparator;

public class TLVMessagePriorityComparator implements Comparator<Triple<MessageType, Long, TLVMessage>> {

    @Override
    public int compare(final Triple<MessageType, Long, TLVMessage> triple1, final Triple<MessageType, Long, TLVMessage> triple2) {
        int result;

        if ((triple1.getFirst() == MessageType.TLV_MESSAGE) && (triple2.getFirst() == MessageType.TLV_MESSAGE)) {
            final TLVMessage tlvMsg1 = triple1.getThird();
            final TLVMessage tlvMsg2 = triple2.getThird();

            result = tlvMsg2.getPriorityFlag().getPriorityValue() - tlvMsg1.getPriorityFlag().getPriorityValue();

            if (result != 0) {
                return result;
            }
        }
        result = Long.compare(triple1.getSecond(), triple2.getSecond());
        return result;
    }

}

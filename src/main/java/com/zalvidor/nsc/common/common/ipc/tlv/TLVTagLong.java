/*
 * Tag kind whose createInstance builds a new TLVLong from this tag.
 */
package com.zalvidor.nsc.common.common.ipc.tlv;

public class TLVTagLong extends TLVTag {
	protected TLVTagLong(int tlvTag, String name) {
		super(tlvTag, name);
	}

	public TLV createInstance() {
		return new TLVLong(this);
	}
}

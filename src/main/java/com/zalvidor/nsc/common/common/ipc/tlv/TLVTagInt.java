/*
 * Tag kind whose createInstance builds a new TLVInt from this tag.
 */
package com.zalvidor.nsc.common.common.ipc.tlv;

public class TLVTagInt extends TLVTag {
	protected TLVTagInt(int tlvTag, String name) {
		super(tlvTag, name);
	}

	public TLV createInstance() {
		return new TLVInt(this);
	}
}

/*
 * Tag kind whose createInstance builds a new TLVByte from this tag.
 */
package com.zalvidor.nsc.common.common.ipc.tlv;

public class TLVTagByte extends TLVTag {
	protected TLVTagByte(int tlvTag, String name) {
		super(tlvTag, name);
	}

	public TLV createInstance() {
		return new TLVByte(this);
	}
}

/*
 * Tag kind whose createInstance builds a new TLVString from this tag.
 */
package com.zalvidor.nsc.common.common.ipc.tlv;

public class TLVTagString extends TLVTag {
	protected TLVTagString(int tlvTag, String name) {
		super(tlvTag, name);
	}

	public TLV createInstance() {
		return new TLVString(this);
	}
}

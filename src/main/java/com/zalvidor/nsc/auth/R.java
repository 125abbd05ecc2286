package com.zalvidor.nsc.auth;

public final class R {
	
	public static final class string {
		public static final int app_name = 0x7f07001e;
	}

}

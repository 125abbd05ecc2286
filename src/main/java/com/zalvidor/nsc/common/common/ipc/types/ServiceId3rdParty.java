/*
 * Builds third-party service IDs from a process id and a service number, setting the third-party
 * flag bit. Each instance is named after its ID as "#" followed by eight uppercase hex digits.
 */
package com.zalvidor.nsc.common.common.ipc.types;

public class ServiceId3rdParty extends ServiceID
{
	private static final String FORMAT = "#%08X";

	public ServiceId3rdParty(int pid, int service, String serviceNameSpace)
	{
		super(getId(pid, service), getSrvName(pid, service), serviceNameSpace);
	}

	private static int getId(int pid, int service)
	{
		return ID_FLAG_3RD_PARTY_SERVICE | (ID_PROCESS_MASK & pid) | ((service & 0xFF) << 16);
	}

	private static String getSrvName(int pid, int service)
	{
		return String.format(FORMAT, getId(pid, service));
	}

	@Override
	public final boolean isPermanent()
	{
		return false;
	}

}

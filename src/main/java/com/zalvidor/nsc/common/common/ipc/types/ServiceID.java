/*
 * Identifies services by a packed integer ID and keeps every created instance in two concurrent
 * registries, one by ID and one by name, both filled by the constructor. The predefined constants
 * register themselves when the class loads. IDs carrying the third-party flag bit are built
 * through ServiceId3rdParty on first lookup, so later lookups of the same ID return that same
 * instance. Equality and hashing depend only on the ID value.
 */
package com.zalvidor.nsc.common.common.ipc.types;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ServiceID
{

	/**
	 * ID layout: bits 0 to 15 hold the process id, bits 16 to 23 the service number, bit 24 marks
	 * an internal service and bit 25 a third-party one.
	 */
	protected static final int ID_PROCESS_MASK = 0xFFFF;
	protected static final int ID_SERVICE_MASK = 0x00FF0000;
	protected static final int ID_FLAG_3RD_PARTY_SERVICE = 0x02000000;
	protected static final int ID_FLAG_INTERNAL_SERVICE = 0x01000000;

	/**
	 * Both maps are declared before the constants because static initializers run in order and
	 * each constant's constructor writes into them.
	 */
	private static ConcurrentMap<Integer, ServiceID> serviceIDMap = new ConcurrentHashMap<Integer, ServiceID>();

	private static ConcurrentMap<String, ServiceID> serviceNameMap = new ConcurrentHashMap<String, ServiceID>();

	public final static ServiceID UKNOWN_SERVICE_ID = new ServiceID(0, "UKNOWN_SERVICE", "unknown");

	public final static ServiceID WATCHDOG_SERVICE_ID = new ServiceID(1, "WATCHDOG_SERVICE", "watchdog");

	public final static ServiceID UTILITY_SERVICE_ID = new ServiceID(2, "UTILITY_SERVICE", "config");

	public final static ServiceID REGISTRAR_SERVICE_ID = new ServiceID(4, "REGISTRAR_SERVICE", "regclient");

	public final static ServiceID PSM_CLIENT_SERVICE_ID = new ServiceID(5, "PRIORITY_SERVICE", "psmclient");

	public final static ServiceID LOCATION_CLIENT_SERVICE_ID = new ServiceID(6, "LOCATION_SERVICE", "locclient");

	public final static ServiceID PRESENCE_CLIENT_SERVICE_ID = new ServiceID(7, "PRESENCE_CLIENT_SERVICE",
			"presclient");

	public final static ServiceID SIP_CORE_SERVICE_ID = new ServiceID(9, "SIP_CORE_SERVICE", "sipcore");

	public final static ServiceID CONF_REFRESHER_SERVICE_ID = new ServiceID(10, "CONF_REFRESHER_SERVICE", "");

	public final static ServiceID APPLICATION_CENTRAL_SERVICE_ID = new ServiceID(11, "APPLICATION_CENTRAL_SERVICE",
			"appcentral");

	public final static ServiceID IDENTITY_SERVICE_ID = new ServiceID(12, "IDENTITY_SERVICE", "idm");

	public final static ServiceID MESSAGING_SERVICE_ID = new ServiceID(13, "XMPP_SERVICE", "messaging");

	private final int serviceIdVal;
	private final String serviceName;
	private final String serviceNamespace;

	protected ServiceID(int serviceID, String serviceName, String namespace)
	{
		this.serviceIdVal = serviceID;
		this.serviceName = serviceName;
		this.serviceNamespace = namespace;

		// putIfAbsent checks and inserts in one step and returns the existing entry when the ID is
		// already taken, which triggers the exception.
		if (serviceIDMap.putIfAbsent(serviceID, this) != null)
		{
			throw new RuntimeException("NSC App: ServiceID map already has entry for service id: 0x"
					+ Integer.toHexString(serviceID).toUpperCase());
		}

		if (serviceNameMap.putIfAbsent(serviceName, this) != null)
		{
			throw new RuntimeException("NSC App: ServiceID names map already has entry for name: " + serviceName);
		}
	}

	/**
	 * Keeps only the low 16 bits, so 0x02031234 yields 0x1234.
	 */
	public static int extractPid(int serviceID)
	{
		return (ID_PROCESS_MASK & serviceID);
	}

	public int getServiceIDValue()
	{
		return serviceIdVal;
	}

	public static ServiceID getServiceID(int serviceIDParam)
	{
		ServiceID serviceID;
		// Worked case: 0x02031234 has bit 25 set. If it is not yet registered, pid is 0x1234 and
		// service is 0x030000 shifted right by 16, which is 3. The new ServiceId3rdParty then
		// rebuilds ID 0x02031234 and registers it under the name "#02031234".
		if ((serviceIDParam & ID_FLAG_3RD_PARTY_SERVICE) == ID_FLAG_3RD_PARTY_SERVICE)
		{
			serviceID = serviceIDMap.get(serviceIDParam);
			if (serviceID == null)
			{
				int pid = (serviceIDParam & ID_PROCESS_MASK);
				int service = (serviceIDParam & ID_SERVICE_MASK) >> 16;
				serviceID = new ServiceId3rdParty(pid, service, "3rd_party_service");
			}
		}
		else
		{
			// Without the third-party flag, only IDs already registered resolve; an unknown value
			// returns null.
			serviceID = serviceIDMap.get(serviceIDParam);
		}
		return serviceID;
	}

	public static ServiceID getServiceID(String serviceNameParam)
	{
		return serviceNameMap.get(serviceNameParam);
	}

	public String getName()
	{
		return serviceName;
	}

	public String getNamespace()
	{
		return serviceNamespace;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + serviceIdVal;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		ServiceID other = (ServiceID) obj;
		if (serviceIdVal != other.serviceIdVal)
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Predefined services report true; ServiceId3rdParty overrides this to return false.
	 */
	public boolean isPermanent()
	{
		return true;
	}

}

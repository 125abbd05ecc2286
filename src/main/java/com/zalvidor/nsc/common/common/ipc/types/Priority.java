/*
 * Defines a small set of priority levels as shared singleton objects. Each one is registered by
 * numeric flag and by name in two static lookup maps, so a flag or name can be turned back into
 * the shared instance. Construction registers the object and rejects a repeated flag or name, and
 * equality and hashing use only the flag.
 */
package com.zalvidor.nsc.common.common.ipc.types;

import java.util.HashMap;
import java.util.Map;

public class Priority
{
	/**
	 * Both maps are declared before the constants because static fields initialize in textual
	 * order. LOW_PRIORITY and HIGH_PRIORITY run the constructor, which writes into these maps, so
	 * the maps must already exist at that point.
	 */
	protected static Map<Integer, Priority> priorityMap = new HashMap<Integer, Priority>();
	protected static Map<String, Priority> priorityNamesMap = new HashMap<String, Priority>();
	
	public final static Priority LOW_PRIORITY  = new Priority(0, "LOW_PRIORITY");
	public final static Priority HIGH_PRIORITY = new Priority(1, "HIGH_PRIORITY");
	
	private int priotityFlag;
	private String priorityName;
	
	protected Priority( int priotityFlagP, String priorityNameP )
	{
		priotityFlag = priotityFlagP;
		priorityName = priorityNameP;
		
		if (priorityMap.containsKey(priotityFlagP))
		{
			throw new RuntimeException("NSC App: Priority map already has entry for flag: " + priotityFlagP);
		}
		if (priorityNamesMap.containsKey(priorityNameP))
		{
			throw new RuntimeException("NSC App: Priority map already has entry for flag name: " + priorityNameP);
		}
 		priorityMap.put(priotityFlagP, this);
 		priorityNamesMap.put(priorityNameP, this);
	}
	
	public int getPriorityValue(){ return priotityFlag; }
	public String getPriorityName(){return priorityName; }
	
	public static Priority getPriority( int priorityFlag )
	{
		return priorityMap.get(priorityFlag);
	}

	public static Priority getPriority( String priorityNmae )
	{
		return priorityNamesMap.get(priorityNmae);
	}
	
	@Override
	public int hashCode()
	{
		return priotityFlag;
	}

	@Override
	public boolean equals( Object obj )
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
		Priority other = (Priority) obj;
		if (priotityFlag != other.priotityFlag)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		return getPriorityName();
	}

}

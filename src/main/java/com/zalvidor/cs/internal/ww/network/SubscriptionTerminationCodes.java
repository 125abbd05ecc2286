/*
 * Holds subscription termination codes as string constants, each equal to its own name, so other
 * code can refer to them without repeating the literals. The final class and private constructor
 * keep it from being subclassed or instantiated.
 */
package com.zalvidor.cs.internal.ww.network;

/**
 * Constants describing subscription termination codes
 */
public final class SubscriptionTerminationCodes {
    public static final String POL0001 = "POL0001";
    public static final String POL0002 = "POL0002";
    public static final String POL0003 = "POL0003";
    public static final String POL0006 = "POL0006";
    public static final String POL0013 = "POL0013";
    public static final String POL0014 = "POL0014";
    public static final String SVC0001 = "SVC0001";
    public static final String SVC0002 = "SVC0002";
    public static final String SVC0004 = "SVC0004";
    public static final String SVC0006 = "SVC0006";
    public static final String SVC0009 = "SVC0009";

    /**
     * Not instantiable
     */
    private SubscriptionTerminationCodes(){
    }
}

package com.zalvidor.nsc.common.common.utils;

import java.lang.reflect.InvocationTargetException;

public interface SystemPropertiesProxy
{
    /**
     * Returns the value of a named system property.
     */
    String get( String propName ) throws IllegalArgumentException, ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException;
}

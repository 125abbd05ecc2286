package com.zalvidor.nsc.common.common;

/**
 * Base class for NSC wake locks.
 *
 */
public abstract class NSCWakeLock {

}

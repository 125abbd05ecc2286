package com.zalvidor.cs.internal.common;

import android.content.ContentValues;

/**
 *
 * An interface for objects that provide an introspection into their being able to be used by ContentProviders.
 *
 */
public interface IStorable {

    /**
     * Gets the loaded class instance overridden to provide it's ContentValues used by a ContentResolver.
     *
     * @return
     *         A ContentValues object used for data access on a ContentProvider.
     *
     */
    ContentValues getContentValues();
}

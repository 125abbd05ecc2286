/*
 * Helpers for building SQL selection clauses and their argument arrays, plus "1"/"0" string forms
 * of boolean column values.
 */
package com.zalvidor.messaging.msgcommon;

import android.text.TextUtils;

public class SQLUtils {
    public static final String FALSE;
    public static final int FALSE_VALUE = 0;
    public static final String INVALID_RESULT = Long.toString(-1);
    public static final String TRUE;
    public static final int TRUE_VALUE = 1;

    static {
        TRUE = Integer.toString(1);
        FALSE = Integer.toString(0);
    }

    /**
     * Joins two clauses with AND, so "a=?" and "b=?" give "a=? AND b=?". A null or empty selection
     * returns toAppend as is, even if it is itself null or empty.
     */
    public static String appendToSelection(String selection, String toAppend) {
        if (!TextUtils.isEmpty(selection)) {
            if (TextUtils.isEmpty(toAppend)) {
                return selection;
            }
            return selection + " AND " + toAppend;
        }
        return toAppend;
    }

    /**
     * Builds a new array one slot longer with arg last and leaves the input unchanged. A null or
     * empty input gives a one-element array.
     */
    public static String[] appendToSelectionArgs(String[] selectionArgs, String arg) {
        String[] selArray;
        if (selectionArgs != null && selectionArgs.length != 0) {
            selArray = new String[selectionArgs.length + 1];
            for (int i = 0; i < selectionArgs.length; i++) {
                selArray[i] = selectionArgs[i];
            }
            selArray[selectionArgs.length] = arg;
        } else {
            selArray = new String[]{arg};
        }
        return selArray;
    }
}

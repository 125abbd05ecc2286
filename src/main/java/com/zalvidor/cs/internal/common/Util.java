package com.zalvidor.cs.internal.common;

import android.database.Cursor;

/**
 * Helper class with static functions used in the source code. This class should not be instantiated.
 *
 */
public class Util {

    private Util() {

    }

    /**
     * Safely retrieves data from a column into a String.
     *
     * @param c
     *            A cursor where to read data. Cannot be null.
     * @param columnName
     *            The column name to read. Cannot be null.
     * @return
     *         Data in column as String.
     */
    public static String getStringFromCursor(Cursor c, String columnName) {
        int columnIndex = c.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return null;
        } else {
            return c.getString(columnIndex);
        }
    }

    /**
     * Retrieves data from a column as boolean. Throws if column not found.
     *
     * @param c
     *            A cursor where to read data. Cannot be null.
     * @param columnName
     *            The column name to read. Cannot be null.
     * @return
     *         Data in column converted to boolean.
     * @throws IllegalArgumentException
     *             If column is not found in cursor.
     */
    public static boolean getBooleanFromCursorOrThrow(Cursor c, String columnName)
        throws IllegalArgumentException {
        boolean returnValue = false;
        int columnIndex = c.getColumnIndexOrThrow(columnName);
        int temp = c.getInt(columnIndex);

        if (temp > 0) {
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * Safely retrieves data from a column as a boolean
     *
     * @param c
     *            A cursor where to read data. Cannot be null.
     * @param columnName
     *            The column name to read. Cannot be null.
     * @param defaultValue
     *            The default to return if column not found in cursor.
     * @return
     *         Data in column as boolean.
     */
    public static boolean getBooleanFromCursor(Cursor c, String columnName, boolean defaultValue) {

        boolean returnValue = defaultValue;

        int columnIndex = c.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            int temp = c.getInt(columnIndex);

            if (temp > 0) {
                returnValue = true;
            } else {
                returnValue = false;
            }
        }

        return returnValue;
    }

    /**
     * Safely retrieves data from a column as an int.
     *
     * @param c
     *            A cursor where to read data. Cannot be null.
     * @param columnName
     *            The column name to read. Cannot be null.
     * @param defaultValue
     *            The default value to return if column not found in cursor.
     * @return
     *         Data in column as int.
     */
    public static int getIntFromCursor(Cursor c, String columnName, int defaultValue) {

        int returnValue = defaultValue;

        int columnIndex = c.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            returnValue = c.getInt(columnIndex);
        }
        return returnValue;
    }

    /**
     * Retrieves data from a column as a string. Throws if column not found.
     *
     * @param c
     *            A cursor where to read data. Cannot be null.
     * @param columnName
     *            The column name to read. Cannot be null.
     * @return
     *         Data in column as String.
     * @throws IllegalArgumentException
     *             If column is not found in cursor.
     */
    public static String getStringFromCursorOrThrow(Cursor c, String columnName)
        throws IllegalArgumentException {

        String returnValue;

        int columnIndex = c.getColumnIndexOrThrow(columnName);
        returnValue = c.getString(columnIndex);
        return returnValue;
    }

    /**
     * Retrieves data from a column as an int. Throws if column not found.
     *
     * @param c
     *            A cursor where to read data. Cannot be null.
     * @param columnName
     *            The column name to read. Cannot be null.
     * @return
     *         Data in column as int.
     * @throws IllegalArgumentException
     *             If column is not found in cursor.
     */
    public static int getIntFromCursorOrThrow(Cursor c, String columnName) {

        int returnValue;

        int columnIndex = c.getColumnIndexOrThrow(columnName);
        returnValue = c.getInt(columnIndex);
        return returnValue;
    }
}

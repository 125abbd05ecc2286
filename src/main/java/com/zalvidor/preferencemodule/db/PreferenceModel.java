package com.zalvidor.preferencemodule.db;

public interface PreferenceModel {

    final class Columns {
        /** The preference property name */
        public static final String PREFERENCE_KEY = "key";
        /** The property value */
        public static final String PREFERENCE_VALUE = "value";
    }

    /**
     * Columns indices for the data read back from the preference(settings) table
     */
    final class ColumnIndex {
        /**
         * These positions follow the order of the column array passed to each query, not the
         * table's column order.
         */
        public static final int KEY = 0;
        public static final int VALUE = 1;
    }

    /**
     * The table name for settings
     */
    String TABLE = "settings_table";

    /**
     * key is the primary key, so a row replace on an existing key overwrites that key's value.
     */
    String CREATE_SQL = "CREATE TABLE " + TABLE + "(" +
            " " + Columns.PREFERENCE_KEY + " TEXT PRIMARY KEY, " +
            Columns.PREFERENCE_VALUE + " TEXT) ";

    String DROP_SQL = "DROP TABLE " + TABLE;
}

package br.com.talvonex.talvonex.database.contracts;

import android.provider.BaseColumns;

/**
 * Schema constants for the reasons table.
 */
public class ReasonsContract {
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private ReasonsContract() {
    }

    /* Inner class that defines the table contents */
    public static class ReasonEntry implements BaseColumns {
        public static final String TABLE_NAME = "reasons";
        public static final String COLUMN_NAME_REASON = "reason";

        /**
         * Each row is one reason text, with _id as the rowid alias.
         */
        public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ReasonEntry.TABLE_NAME + " (" +
            ReasonEntry._ID + " INTEGER PRIMARY KEY," +
            ReasonEntry.COLUMN_NAME_REASON + " TEXT" +
            ")";

        public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ReasonEntry.TABLE_NAME;
    }
}

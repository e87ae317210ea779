/*
 * Defines the to_sync queue table that SyncQueueDAO writes and reads: one row per pending
 * appointment operation, with two free-text arguments and a text flag that marks whether it was
 * sent.
 */
package br.com.talvonex.talvonex.database.contracts;

import android.provider.BaseColumns;

public class ToSyncContract {
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private ToSyncContract() {
    }

    /* Inner class that defines the table contents */
    public static class ToSyncEntry implements BaseColumns {
        public static final String TABLE_NAME = "to_sync";

        /**
         * Holds the text "false" or "true" written with String.valueOf, so every query must
         * compare against those exact strings.
         */
        public static final String COLUMN_NAME_IS_SYNCED = "is_synced";
        public static final String COLUMN_NAME_OPERATION = "operation";
        /**
         * SyncQueueDAO passes the user id as a String; INTEGER affinity stores numeric text as an
         * integer, and bound text still compares as a number.
         */
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_APPOINTMENT_ID = "appointment_id";
        public static final String COLUMN_NAME_ARGUMENT_1 = "argument_1";
        public static final String COLUMN_NAME_ARGUMENT_2 = "argument_2";

        /**
         * _ID as INTEGER PRIMARY KEY is the rowid; SyncQueueDAO sorts by it to replay rows in
         * insertion order, and setSynced uses it to mark one row.
         */
        public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ToSyncEntry.TABLE_NAME + " (" +
            ToSyncContract.ToSyncEntry._ID + " INTEGER PRIMARY KEY," +

            ToSyncContract.ToSyncEntry.COLUMN_NAME_IS_SYNCED + " TEXT," +
            ToSyncContract.ToSyncEntry.COLUMN_NAME_OPERATION + " TEXT," +
            ToSyncContract.ToSyncEntry.COLUMN_NAME_USER_ID + " INTEGER," +
            ToSyncContract.ToSyncEntry.COLUMN_NAME_APPOINTMENT_ID + " INTEGER," +
            ToSyncContract.ToSyncEntry.COLUMN_NAME_ARGUMENT_1 + " TEXT," +
            ToSyncContract.ToSyncEntry.COLUMN_NAME_ARGUMENT_2 + " TEXT" +
            ")";

        public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ToSyncEntry.TABLE_NAME;
    }
}

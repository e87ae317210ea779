/*
 * Queues appointment operations in the local to_sync table and later replays them through
 * CheckinDAO, ObservationsDAO, SignatureDAO and ScheduleDAO. enqueue stores one row per operation
 * with its is_synced flag set to the text "false". sync reads that user's unsent rows in _ID order
 * and dispatches each one by its operation string. Each success callback calls setSynced, which
 * sets the row's flag to "true". A row whose call reports an error keeps "false" and is read again
 * by the next sync call, and no code here deletes rows.
 */
package br.com.talvonex.talvonex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.database.contracts.ToSyncContract.ToSyncEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SyncQueueDAO {

    /**
     * These strings are stored in the operation column and matched by the switch in sync; a row
     * holding any other value is read but matches no case, so it stays unsynced forever.
     */
    public static final String OPERATION_CHECKIN = "checkin";
    public static final String OPERATION_CHECKOUT = "checkout";
    public static final String OPERATION_SIGNATURE = "signature";
    public static final String OPERATION_OBSERVATIONS = "observations";
    public static final String OPERATION_NOT_RESCHEDULE = "not_reschedule";
    private static final String TAG = "SYNC_DAO";

    /**
     * The meaning of argument_1 and argument_2 depends on the operation, as sync reads them. For
     * checkin and checkout, argument_1 must be text in dd/MM/yyyy HH:mm:ss form. For
     * not_reschedule, argument_1 must be a decimal integer.
     */
    public void enqueue(String user_id,
                        int appointment_id,
                        String operation,
                        String argument_1,
                        String argument_2,
                        DbHelper mDbHelper) {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ToSyncEntry.COLUMN_NAME_USER_ID, user_id);
        values.put(ToSyncEntry.COLUMN_NAME_APPOINTMENT_ID, appointment_id);
        values.put(ToSyncEntry.COLUMN_NAME_OPERATION, operation);
        values.put(ToSyncEntry.COLUMN_NAME_ARGUMENT_1, argument_1);
        values.put(ToSyncEntry.COLUMN_NAME_ARGUMENT_2, argument_2);
        // The flag is stored as the text "false" because sync selects on exactly that string; a 0
        // or a boolean stored here would never be picked up.
        values.put(ToSyncEntry.COLUMN_NAME_IS_SYNCED, String.valueOf(false));

        // insert returns the new row id, or -1 on failure; the result is only logged and the
        // caller is not told.
        Log.d(TAG, "INSERTED ->" + db.insert(ToSyncEntry.TABLE_NAME, null, values));
    }

    /**
     * The token is passed to every DAO call. setSynced takes dbHelper rather than this method's
     * cursor or db, so a success callback can mark its row however late it runs.
     */
    public void sync(final Context context, String user_id, final String token, final DbHelper dbHelper) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] columns = {
                BaseColumns._ID,
                ToSyncEntry.COLUMN_NAME_OPERATION,
                ToSyncEntry.COLUMN_NAME_APPOINTMENT_ID,
                ToSyncEntry.COLUMN_NAME_ARGUMENT_1,
                ToSyncEntry.COLUMN_NAME_ARGUMENT_2,
        };

        // For example, user "42" gives WHERE user_id = '42' AND is_synced = 'false'. The bound
        // text compares as a number against the INTEGER user_id column.
        String selection = ToSyncEntry.COLUMN_NAME_USER_ID + " = ? AND " +
                ToSyncEntry.COLUMN_NAME_IS_SYNCED + " = ? ";
        String[] selectionArgs = {
                String.valueOf(user_id),
                String.valueOf(false)
        };

        // Ordering by _ID dispatches rows in the order they were enqueued, so an appointment's
        // checkin is sent before its checkout; this governs only the order of the calls, not the
        // order of their responses.
        Cursor cursor = db.query(
                ToSyncEntry.TABLE_NAME,  // The table to query
                columns,  // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,            // don't group the rows
                null,             // don't filter by row groups
                BaseColumns._ID              // The sort order
        );

        while (cursor.moveToNext()) {

            final int id = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
            String operation = cursor.getString(cursor.getColumnIndexOrThrow(ToSyncEntry.COLUMN_NAME_OPERATION));
            final int appointment_id = cursor.getInt(cursor.getColumnIndexOrThrow(ToSyncEntry.COLUMN_NAME_APPOINTMENT_ID));
            String argument_1 = cursor.getString(cursor.getColumnIndexOrThrow(ToSyncEntry.COLUMN_NAME_ARGUMENT_1));
            final String argument_2 = cursor.getString(cursor.getColumnIndexOrThrow(ToSyncEntry.COLUMN_NAME_ARGUMENT_2));

            // A new formatter is built for each row with the device's default locale, and its
            // pattern must match the text written into argument_1 at enqueue time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",
                    Locale.getDefault());

            // A row whose operation is null makes this String switch throw a NullPointerException,
            // which ends the loop.
            switch (operation) {

                case OPERATION_CHECKIN:

                    CheckinDAO mCheckinDAO = new CheckinDAO();

                    Calendar aux_date = Calendar.getInstance();

                    try {
                        // If argument_1 does not parse, aux_date keeps the current time from
                        // getInstance and the checkin is still sent.
                        aux_date.setTime(sdf.parse(argument_1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    mCheckinDAO.persistCheckin(
                            context,
                            token,
                            argument_2,
                            appointment_id,
                            aux_date,
                            "",
                            new IDaoListener<String>() {
                                @Override
                                public void OnResponse(String response) {
                                    // Only a success response marks the row; OnError leaves it
                                    // "false" so the next sync sends it again.
                                    setSynced(id, dbHelper);
                                }

                                @Override
                                public void OnError(String error) {
                                }
                            });

                    break;

                case OPERATION_CHECKOUT:

                    final CheckinDAO mCheckoutDAO = new CheckinDAO();

                    Calendar aux_date1 = Calendar.getInstance();

                    try {
                        aux_date1.setTime(sdf.parse(argument_1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // Checkout takes text, not a Calendar, so argument_1 is parsed and formatted
                    // back with the same pattern. A value with single-digit fields comes back
                    // zero-padded, and unparsable text becomes the current time.
                    String currentDateAndTime = sdf.format(aux_date1.getTime());

                    mCheckoutDAO.persistCheckout(context,
                            token,
                            argument_2,
                            appointment_id,
                            currentDateAndTime,
                            "",
                            "",
                            "",
                            null,
                            new IDaoListener<String>() {
                                @Override
                                public void OnResponse(String response) {
                                    setSynced(id, dbHelper);
                                }

                                @Override
                                public void OnError(String error) {
                                }
                            });
                    break;

                case OPERATION_OBSERVATIONS:

                    // Observations and signatures use only argument_1; argument_2 is ignored for
                    // these operations.
                    new ObservationsDAO().persistObservation(context,
                            token,
                            appointment_id,
                            argument_1,
                            new IDaoListener<String>() {
                                @Override
                                public void OnResponse(String response) {
                                    setSynced(id, dbHelper);
                                }

                                @Override
                                public void OnError(String error) {
                                }
                            });
                    break;

                case OPERATION_SIGNATURE:

                    new SignatureDAO().persistSignature(context,
                            token,
                            appointment_id,
                            argument_1,
                            new IDaoListener<String>() {
                                @Override
                                public void OnResponse(String response) {
                                    setSynced(id, dbHelper);
                                }

                                @Override
                                public void OnError(String error) {
                                }
                            });
                    break;

                case OPERATION_NOT_RESCHEDULE:

                    // Integer.parseInt throws NumberFormatException for a non-integer argument_1;
                    // that exception leaves sync and stops the loop before the remaining rows are
                    // dispatched.
                    new ScheduleDAO().persistNotReschedule(context,
                            user_id,
                            token,
                            appointment_id,
                            Integer.parseInt(argument_1),
                            argument_2,
                            new IDaoListener<String>() {
                                @Override
                                public void OnResponse(String response) {
                                    setSynced(id, dbHelper);
                                }

                                @Override
                                public void OnError(String error) {
                                }
                            }, dbHelper);

                    break;
            }

        }
        // The cursor is closed once every row has been dispatched; the pending callbacks do not
        // use it.
        cursor.close();
    }

    /**
     * Matches on the primary key, so it updates at most one row. An id that is no longer present
     * updates nothing. Writing "true" takes the row out of sync's selection.
     */
    private void setSynced(int id, DbHelper mDbHelper) {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(ToSyncEntry.COLUMN_NAME_IS_SYNCED, String.valueOf(true));

        String selection = BaseColumns._ID + " = ? ";

        String[] selectionArgs = {
                String.valueOf(id)
        };

        db.update(
                ToSyncEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }
}

/*
 * Opens the app's SQLite file and keeps its schema at version 3. A new install gets all three
 * tables straight from the contracts' current CREATE statements. An existing file runs, in
 * ascending order, each upgrade step it has not had yet. Each step catches and prints its own SQL
 * errors, so a failed statement does not stop the database from opening.
 */
package br.com.talvonex.talvonex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.talvonex.talvonex.database.contracts.AppointmentContract.AppointmentEntry;
import br.com.talvonex.talvonex.database.contracts.ReasonsContract.ReasonEntry;
import br.com.talvonex.talvonex.database.contracts.ToSyncContract.ToSyncEntry;

public class DbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 3;
    /**
     * Changing this file name makes the app start with a new, empty database instead of migrating
     * the old file.
     */
    public static final String DATABASE_NAME = "TalvoNex.db";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file does not exist yet; it builds the current schema directly, so no
     * upgrade step runs for a fresh install.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppointmentEntry.SQL_CREATE_ENTRIES);
        db.execSQL(ToSyncEntry.SQL_CREATE_ENTRIES);
        db.execSQL(ReasonEntry.SQL_CREATE_ENTRIES);
    }

    /**
     * The steps add up: a version 1 file runs both, and a version 2 file runs only the version 3
     * step. A future version needs a further oldVersion check placed after these.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2)
            upgradeToVersion2(db);

        if (oldVersion < 3)
            upgradeToVersion3(db);
    }

    /**
     * The empty body replaces SQLiteOpenHelper's default, which throws on a downgrade; a file from
     * a newer version opens unchanged and only its version number is lowered.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void upgradeToVersion2(SQLiteDatabase db) {

        try {
            // Drops any appointment_old left by an earlier run that stopped partway, so the RENAME
            // that follows does not fail.
            db.execSQL("DROP TABLE IF EXISTS appointment_old;");
            db.execSQL("ALTER TABLE appointment RENAME TO appointment_old;");
            // Builds the table from the current schema, which already has cliente; the copy list
            // below leaves that column out, so copied rows hold NULL there until the version 3
            // step fills it.
            db.execSQL(AppointmentEntry.SQL_CREATE_ENTRIES);
            // _id is copied too: it is the appointment's id.
            db.execSQL("INSERT INTO appointment(" +
                "_id," +
                "status," +
                "paciente," +
                "paciente_id," +
                "profissional_nome," +
                "especialidade," +
                "especialidade_id," +
                "profissional_foto," +
                "data," +
                "detalhe," +
                "valor_repasse," +
                "url_link," +
                "linha_impar," +
                "endereco," +
                "endereco_id," +
                "hora_inicio," +
                "hora_fim," +
                "servico," +
                "servico_id," +
                "latitude_cliente," +
                "longitude_cliente," +
                "em_atendimento" +
                ") SELECT " +
                "_id," +
                "status," +
                "paciente," +
                "paciente_id," +
                "profissional_nome," +
                "especialidade," +
                "especialidade_id," +
                "profissional_foto," +
                "data," +
                "detalhe," +
                "valor_repasse," +
                "url_link," +
                "linha_impar," +
                "endereco," +
                "endereco_id," +
                "hora_inicio," +
                "hora_fim," +
                "servico," +
                "servico_id," +
                "latitude_cliente," +
                "longitude_cliente," +
                "em_atendimento " +
                "FROM " +
                "appointment_old;");
            db.execSQL("DROP TABLE IF EXISTS appointment_old;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE appointment ADD " + AppointmentEntry.COLUMN_NAME_CLIENTE + " TEXT;");
        } catch (Exception e) {
            // A version 1 file has the column already: upgradeToVersion2 built the current schema.
            e.printStackTrace();
        }
        try {
            // Sets cliente to one fixed text value in every existing row. This overwrites the
            // NULLs left by the copy or by the ADD, and it runs even when the ALTER above failed.
            db.execSQL("UPDATE appointment SET " + AppointmentEntry.COLUMN_NAME_CLIENTE + "='Indispon\u00edvel'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

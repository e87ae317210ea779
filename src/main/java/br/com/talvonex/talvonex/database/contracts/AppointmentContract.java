/*
 * Names the appointment table and its columns and holds the SQL that creates and drops it.
 * DbHelper.onCreate runs SQL_CREATE_ENTRIES, and DbHelper's version 2 upgrade rebuilds the table
 * from it. DbHelper's migration SQL also spells out the table name and most column names as
 * literal text, so renaming any of them here needs matching edits there.
 */
package br.com.talvonex.talvonex.database.contracts;

import android.provider.BaseColumns;

public class AppointmentContract {
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private AppointmentContract() {
    }

    /* Inner class that defines the table contents */
    public static class AppointmentEntry implements BaseColumns {
        /**
         * The literal "appointment" is also written directly into DbHelper's upgrade statements.
         */
        public static final String TABLE_NAME = "appointment";
        public static final String COLUMN_NAME_STATUS = "status";

        public static final String COLUMN_NAME_PACIENTE = "paciente";
        public static final String COLUMN_NAME_PACIENTE_ID = "paciente_id";
        public static final String COLUMN_NAME_PROFISSIONAL_NOME = "profissional_nome";
        public static final String COLUMN_NAME_ESPECIALIDADE = "especialidade";
        public static final String COLUMN_NAME_ESPECIALIDADE_ID = "especialidade_id";
        public static final String COLUMN_NAME_PROFISSIONAL_FOTO = "profissional_foto";
        public static final String COLUMN_NAME_DATA = "data";
        public static final String COLUMN_NAME_DETALHE = "detalhe";
        public static final String COLUMN_NAME_VALOR_REPASSE = "valor_repasse";
        public static final String COLUMN_NAME_URL_LINK = "url_link";
        public static final String COLUMN_NAME_LINHAIMPAR = "linha_impar";
        public static final String COLUMN_NAME_ENDERECO = "endereco";
        public static final String COLUMN_NAME_ENDERECO_ID = "endereco_id";
        public static final String COLUMN_NAME_HORA_INICIO = "hora_inicio";
        public static final String COLUMN_NAME_HORA_FIM = "hora_fim";
        public static final String COLUMN_NAME_SERVICO = "servico";
        public static final String COLUMN_NAME_SERVICO_ID = "servico_id";
        public static final String COLUMN_NAME_LATITUDE_CLIENTE = "latitude_cliente";
        public static final String COLUMN_NAME_LONGITUDE_CLIENTE = "longitude_cliente";
        public static final String COLUMN_NAME_EM_ATENDIMENTO = "em_atendimento";
        /**
         * Added in schema version 3. A version 2 file gets it appended at the end by ALTER TABLE,
         * while a fresh install has it right after status, so its column position varies between
         * installs and it must be read by name.
         */
        public static final String COLUMN_NAME_CLIENTE = "cliente";

        /**
         * _ID as INTEGER PRIMARY KEY is the rowid alias and holds the appointment's own id, so
         * inserting an id that already exists fails with a constraint conflict. paciente_id,
         * endereco_id and servico_id take INTEGER affinity, so numeric text stored in them becomes
         * integers. especialidade_id is TEXT and keeps the value as given.
         */
        public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + AppointmentEntry.TABLE_NAME + " (" +
            AppointmentEntry._ID + " INTEGER PRIMARY KEY," +
            AppointmentEntry.COLUMN_NAME_STATUS + " TEXT," +

            AppointmentEntry.COLUMN_NAME_CLIENTE + " TEXT," +
            AppointmentEntry.COLUMN_NAME_PACIENTE + " TEXT," +
            AppointmentEntry.COLUMN_NAME_PACIENTE_ID + " INTEGER," +
            AppointmentEntry.COLUMN_NAME_PROFISSIONAL_NOME + " TEXT," +
            AppointmentEntry.COLUMN_NAME_ESPECIALIDADE + " TEXT," +
            AppointmentEntry.COLUMN_NAME_ESPECIALIDADE_ID + " TEXT," +
            AppointmentEntry.COLUMN_NAME_PROFISSIONAL_FOTO + " TEXT," +
            AppointmentEntry.COLUMN_NAME_DATA + " TEXT," +
            AppointmentEntry.COLUMN_NAME_DETALHE + " TEXT," +
            AppointmentEntry.COLUMN_NAME_VALOR_REPASSE + " TEXT," +
            AppointmentEntry.COLUMN_NAME_URL_LINK + " TEXT," +
            AppointmentEntry.COLUMN_NAME_LINHAIMPAR + " TEXT," +
            AppointmentEntry.COLUMN_NAME_ENDERECO + " TEXT," +
            AppointmentEntry.COLUMN_NAME_ENDERECO_ID + " INTEGER," +
            AppointmentEntry.COLUMN_NAME_HORA_INICIO + " TEXT," +
            AppointmentEntry.COLUMN_NAME_HORA_FIM + " TEXT," +
            AppointmentEntry.COLUMN_NAME_SERVICO + " TEXT," +
            AppointmentEntry.COLUMN_NAME_SERVICO_ID + " INTEGER," +
            AppointmentEntry.COLUMN_NAME_LATITUDE_CLIENTE + " TEXT," +
            AppointmentEntry.COLUMN_NAME_LONGITUDE_CLIENTE + " TEXT," +
            AppointmentEntry.COLUMN_NAME_EM_ATENDIMENTO + " TEXT" +
            ")";

        /**
         * With IF EXISTS, the drop does nothing instead of failing when the table is absent.
         */
        public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + AppointmentEntry.TABLE_NAME;
    }
}

/*
 * Loads one day's appointments for the screens and picks the source by connectivity. With a
 * connection it starts a replay of the user's sync queue, then asks the server for the day and, on
 * success, rewrites that day's rows in the local appointment table before passing the list on.
 * Without one it answers at once from the table. Rows are filed under the day text "dd/MM/yyyy",
 * so the write in persistCache and the read in getFromCache must format days the same way.
 */
package br.com.talvonex.talvonex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.database.contracts.AppointmentContract.AppointmentEntry;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.network.AppointmentRequests;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.utils.ConnectivityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The day's appointments. Online, the user's sync queue is replayed first and the day's list is
 * fetched and kept in the appointment table; offline, the list comes from that table. OnResponse
 * never gets null.
 * @see AppointmentRequests
 */
public class AppointmentsDAO
{
	/**
	 * The date is reduced to its day, so the time of day in the Calendar plays no part: any hour
	 * of the same day gives the same key.
	 */
	public void getAppointmentsAsync( Context context, String token, String userId, Calendar date,
									  final IDaoListener<List<Appointment>> listener, final DbHelper dbHelper )
	{
		// The same "dd/MM/yyyy" as the appointments' "Data".
		final String day = new SimpleDateFormat( "dd/MM/yyyy", Locale.getDefault() ).format( date.getTime() );

		// The connectivity check is made once per call, before any request, and the offline branch
		// never touches the network.
		if ( ConnectivityUtils.hasConnection( context ) ) {
			// The queue replay is started before the list is fetched, so queued check-ins and
			// checkouts are sent ahead of the fetch request; whether they finish first depends on
			// SyncQueueDAO.
			new SyncQueueDAO().sync( context, userId, token, dbHelper );

			new AppointmentRequests().getAppointmentsAsync( context, token, date, new IBackendListener<List<Appointment>>()
			{
				@Override
				public void onResponse( ResponseWrapper<List<Appointment>> result )
				{
					if ( result != null && result.isSuccess() ) {
						// A successful answer with no body counts as an empty day: the cache for
						// that day is then emptied and the listener gets an empty list, never
						// null.
						List<Appointment> appointments = result.getResponse() != null ? result.getResponse() : new ArrayList<Appointment>();
						// Caching comes before the callback, so reopening the day offline right
						// after shows the same list the listener received.
						persistCache( day, appointments, dbHelper );
						listener.OnResponse( appointments );
					} else {
						// The server's message is shown when there is one; a null wrapper falls
						// back to a fixed text.
						listener.OnError( result != null ? result.getMessage() : "Erro ao buscar atendimentos" );
					}
				}
			});
		} else {
			// Offline, the answer is synchronous and may be an empty list when the day was never
			// fetched; OnError is never called on this path.
			listener.OnResponse( getFromCache( day, dbHelper ) );
		}
	}

	/**
	 * Replaces the day's rows with the given appointments. The appointment id is the row's _id.
	 */
	private void persistCache( String day, List<Appointment> appointments, DbHelper dbHelper )
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The delete and the inserts run in one transaction: if any insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back, so the day's previous
		// rows stay intact.
		db.beginTransaction();
		try {
			// Dropping the whole day first removes appointments the server no longer returns;
			// updating rows one by one would leave those behind.
			db.delete( AppointmentEntry.TABLE_NAME, AppointmentEntry.COLUMN_NAME_DATA + " = ?", new String[]{ day } );

			for ( Appointment appointment : appointments ) {
				// Complemento, Historico and the fields the app fills during a visit are not
				// stored, so appointments read back from the cache have them null.
				ContentValues values = new ContentValues();
				// Using the appointment id as _id makes it unique in the table, which lets
				// CONFLICT_REPLACE below overwrite a row for the same appointment even if it was
				// filed under another day.
				values.put( AppointmentEntry._ID, appointment.getID() );
				values.put( AppointmentEntry.COLUMN_NAME_STATUS, appointment.getStatus() );
				values.put( AppointmentEntry.COLUMN_NAME_CLIENTE, appointment.getCliente() );
				values.put( AppointmentEntry.COLUMN_NAME_PACIENTE, appointment.getPaciente() );
				values.put( AppointmentEntry.COLUMN_NAME_PACIENTE_ID, appointment.getPacienteId() );
				values.put( AppointmentEntry.COLUMN_NAME_PROFISSIONAL_NOME, appointment.getProfissionalNome() );
				values.put( AppointmentEntry.COLUMN_NAME_ESPECIALIDADE, appointment.getEspecialidade() );
				values.put( AppointmentEntry.COLUMN_NAME_ESPECIALIDADE_ID, appointment.getEspecialidadeId() );
				values.put( AppointmentEntry.COLUMN_NAME_PROFISSIONAL_FOTO, appointment.getProfissionalFoto() );
				values.put( AppointmentEntry.COLUMN_NAME_DATA, appointment.getData() );
				values.put( AppointmentEntry.COLUMN_NAME_DETALHE, appointment.getDetalhe() );
				values.put( AppointmentEntry.COLUMN_NAME_VALOR_REPASSE, appointment.getValorRepasse() );
				values.put( AppointmentEntry.COLUMN_NAME_URL_LINK, appointment.getUrlLink() );
				// Booleans are stored as the text "true" or "false" and turned back by
				// Boolean.parseBoolean in getFromCache.
				values.put( AppointmentEntry.COLUMN_NAME_LINHAIMPAR, String.valueOf( appointment.getLinhaImpar() ) );
				values.put( AppointmentEntry.COLUMN_NAME_ENDERECO, appointment.getEndereco() );
				values.put( AppointmentEntry.COLUMN_NAME_ENDERECO_ID, appointment.getEnderecoId() );
				values.put( AppointmentEntry.COLUMN_NAME_HORA_INICIO, appointment.getHoraInicio() );
				values.put( AppointmentEntry.COLUMN_NAME_HORA_FIM, appointment.getHoraFim() );
				values.put( AppointmentEntry.COLUMN_NAME_SERVICO, appointment.getServico() );
				values.put( AppointmentEntry.COLUMN_NAME_SERVICO_ID, appointment.getServicoId() );
				values.put( AppointmentEntry.COLUMN_NAME_LATITUDE_CLIENTE, appointment.getLatitudeCliente() );
				values.put( AppointmentEntry.COLUMN_NAME_LONGITUDE_CLIENTE, appointment.getLongitudeCliente() );
				values.put( AppointmentEntry.COLUMN_NAME_EM_ATENDIMENTO, String.valueOf( appointment.getEmAtendimento() ) );

				// CONFLICT_REPLACE removes any existing row with the same _id before inserting, so
				// if the list holds one id twice, only its last occurrence is kept.
				db.insertWithOnConflict( AppointmentEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE );
			}
			db.setTransactionSuccessful();
		} finally {
			// Always ends the transaction, and commits only if setTransactionSuccessful was
			// reached.
			db.endTransaction();
		}
	}

	/**
	 * The day's rows in order of start time; an empty list when there are none.
	 */
	private List<Appointment> getFromCache( String day, DbHelper dbHelper )
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// A null column list returns every column; rows are ordered by the start time as stored
		// text, which is chronological only when all times share one zero-padded format.
		Cursor cursor = db.query(
				AppointmentEntry.TABLE_NAME,
				null,
				AppointmentEntry.COLUMN_NAME_DATA + " = ?",
				new String[]{ day },
				null,
				null,
				AppointmentEntry.COLUMN_NAME_HORA_INICIO
		);

		List<Appointment> appointments = new ArrayList<>();
		while ( cursor.moveToNext() ) {
			Appointment appointment = new Appointment();
			// getColumnIndexOrThrow throws IllegalArgumentException when the table lacks a column,
			// instead of reading a wrong index.
			appointment.setID( cursor.getInt( cursor.getColumnIndexOrThrow( AppointmentEntry._ID ) ) );
			appointment.setStatus( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_STATUS ) ) );
			appointment.setCliente( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_CLIENTE ) ) );
			appointment.setPaciente( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_PACIENTE ) ) );
			appointment.setPacienteId( cursor.getInt( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_PACIENTE_ID ) ) );
			appointment.setProfissionalNome( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_PROFISSIONAL_NOME ) ) );
			appointment.setEspecialidade( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_ESPECIALIDADE ) ) );
			appointment.setEspecialidadeId( cursor.getInt( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_ESPECIALIDADE_ID ) ) );
			appointment.setProfissionalFoto( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_PROFISSIONAL_FOTO ) ) );
			appointment.setData( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_DATA ) ) );
			appointment.setDetalhe( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_DETALHE ) ) );
			appointment.setValorRepasse( cursor.getDouble( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_VALOR_REPASSE ) ) );
			appointment.setUrlLink( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_URL_LINK ) ) );
			// parseBoolean gives true only for "true" in any letter case; null or any other text
			// gives false.
			appointment.setLinhaImpar( Boolean.parseBoolean( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_LINHAIMPAR ) ) ) );
			appointment.setEndereco( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_ENDERECO ) ) );
			appointment.setEnderecoId( cursor.getInt( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_ENDERECO_ID ) ) );
			appointment.setHoraInicio( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_HORA_INICIO ) ) );
			appointment.setHoraFim( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_HORA_FIM ) ) );
			appointment.setServico( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_SERVICO ) ) );
			appointment.setServicoId( cursor.getInt( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_SERVICO_ID ) ) );
			appointment.setLatitudeCliente( cursor.getDouble( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_LATITUDE_CLIENTE ) ) );
			appointment.setLongitudeCliente( cursor.getDouble( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_LONGITUDE_CLIENTE ) ) );
			appointment.setEmAtendimento( Boolean.parseBoolean( cursor.getString( cursor.getColumnIndexOrThrow( AppointmentEntry.COLUMN_NAME_EM_ATENDIMENTO ) ) ) );
			appointments.add( appointment );
		}
		// Closing the cursor releases its window; the returned list holds its own copies of the
		// values.
		cursor.close();

		return appointments;
	}
}


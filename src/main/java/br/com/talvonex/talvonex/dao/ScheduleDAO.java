/*
 * Creates schedules, records not-reschedule and cancel decisions, fetches appointment counts per
 * day, and serves reasons from a local SQLite "reasons" table that is refreshed from the server.
 * Not-reschedule and cancel return through the class's own onResponse via the listener field. The
 * other calls use anonymous callbacks that read their own fields, so overlapping calls of one kind
 * on one instance all report to the last listener. Offline, not-reschedule is queued in
 * SyncQueueDAO, getScheduleCount stays silent, getReasons serves only the cache, and schedule
 * creation and cancel are sent without a connectivity check.
 */
package br.com.talvonex.talvonex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.models.AppointmentResult;
import br.com.talvonex.talvonex.models.DayScheduleCount;
import br.com.talvonex.talvonex.models.Reason;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.network.ScheduleRequests;
import br.com.talvonex.talvonex.utils.ConnectivityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ScheduleDAO implements IBackendListener<String>
{
	/**
	 * Read by onResponse, so it is set by persistNotReschedule and persistCancel before their
	 * requests start.
	 */
	IDaoListener<String> listener;
	private IDaoListener<List<Reason>> listListener;
	/**
	 * Shared by both persistNewSchedule variants.
	 */
	private IDaoListener<ResponseWrapper<List<AppointmentResult>>> newListener;
	private IDaoListener<List<DayScheduleCount>> dayCountListener;

	public void persistNewSchedule( Context context,
									String token,
									int addressId,
									int serviceTypeId,
									Calendar calendar,
									boolean periodic,
									int recurrenceWeeks,
									String mondayTime,
									String tuesdayTime,
									String wednesdayTime,
									String thursdayTime,
									String fridayTime,
									String saturdayTime,
									String sundayTime,
									IDaoListener<ResponseWrapper<List<AppointmentResult>>> listener )
	{
		newListener = listener;

		// One Calendar is split into a date and a 24-hour time; for example, 5 March 2024 at 14:30
		// becomes "05/03/2024" and "14:30".
		SimpleDateFormat dateFormat = new SimpleDateFormat( "dd/MM/yyyy", Locale.getDefault() );
		SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm", Locale.getDefault() );

		new ScheduleRequests().postScheduleAsync( context, token, addressId, serviceTypeId,
												  dateFormat.format(calendar.getTime()),
												  timeFormat.format(calendar.getTime()),
												  periodic,
												  recurrenceWeeks,
												  mondayTime,
												  tuesdayTime,
												  wednesdayTime,
												  thursdayTime,
												  fridayTime,
												  saturdayTime,
												  sundayTime,
												  new IBackendListener<List<AppointmentResult>>()
		{
			@Override
			public void onResponse( ResponseWrapper<List<AppointmentResult>> result )
			{
				if ( result == null ) {
					newListener.OnError( "Erro ao realizar agendamento" );
					return;
				}

				if ( result.isSuccess() ) {
					// The whole wrapper is forwarded, not just the list, so the caller also gets
					// the message.
					newListener.OnResponse( result );
				} else {
					// A null server message is replaced by a fixed fallback text.
					newListener.OnError( result.getMessage() == null ? "Erro ao realizar agendamento" : result.getMessage() );
				}
			}
		});
	}

	public void persistNewScheduleWithAppointId( Context context,
												 String token,
												 int addressId,
												 int serviceTypeId,
												 int appointId,
												 Calendar calendar,
												 boolean periodic,
												 int recurrenceWeeks,
												 String mondayTime,
												 String tuesdayTime,
												 String wednesdayTime,
												 String thursdayTime,
												 String fridayTime,
												 String saturdayTime,
												 String sundayTime,
												 IDaoListener<ResponseWrapper<List<AppointmentResult>>> listener )
	{
		// Same flow as persistNewSchedule; the only difference is the appointId sent with the
		// request.
		newListener = listener;
		SimpleDateFormat dateFormat = new SimpleDateFormat( "dd/MM/yyyy", Locale.getDefault() );
		SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm", Locale.getDefault() );

		new ScheduleRequests().postScheduleWithIdAsync( context, token, addressId, serviceTypeId, appointId,
														dateFormat.format(calendar.getTime()),
														timeFormat.format(calendar.getTime()),
														periodic,
														recurrenceWeeks,
														mondayTime,
														tuesdayTime,
														wednesdayTime,
														thursdayTime,
														fridayTime,
														saturdayTime,
														sundayTime,
														new IBackendListener<List<AppointmentResult>>()
		{
			@Override
			public void onResponse( ResponseWrapper<List<AppointmentResult>> result )
			{
				if ( result == null ) {
					newListener.OnError( "Erro ao realizar agendamento" );
					return;
				}

				if ( result.isSuccess() ) {
					newListener.OnResponse( result );
				} else {
					newListener.OnError( result.getMessage() == null ? "Erro ao realizar agendamento" : result.getMessage() );
				}
			}
		});

	}

	public void persistNotReschedule( Context context,
									  String userId,
									  String token,
									  int appointmentId,
									  int reasonId,
									  String otherOption,
									  IDaoListener<String> listener, DbHelper dbHelper )
	{
		this.listener = listener;

		if ( ConnectivityUtils.hasConnection( context ) ) {
			new ScheduleRequests().postNotRescheduleAsync( context, token,
														   appointmentId,
														   reasonId, otherOption, this );
		} else {
			// Offline, the decision is queued under type "not_reschedule" with the reason id as
			// text, and the listener gets OnResponse with a stored-for-later message, not OnError.
			new SyncQueueDAO().enqueue( userId,
										appointmentId,
										"not_reschedule",
										String.valueOf( reasonId ),
										otherOption,
										dbHelper );

			listener.OnResponse( "Armazenado para envio no futuro" );
		}
	}

	public void persistCancel( Context context,
							   String token,
							   int appointmentId,
							   int reasonId,
							   String otherOption,
							   IDaoListener<String> listener )
	{
		this.listener = listener;

		// No connectivity check is made, so the outcome offline depends on ScheduleRequests.
		new ScheduleRequests().postCancelAsync( context, token, appointmentId, reasonId,
												otherOption, this );
	}

	/**
	 * Get reason list
	 * @param context Context
	 * @param dbHelper DB
	 * @param listener Listener
	 */
	public void getReasons( final Context context, final DbHelper dbHelper, final IDaoListener<List<Reason>> listener )
	{
		listListener = listener;

		// The cached list is delivered first, synchronously, and is empty if nothing is cached
		// yet. When online, a second OnResponse follows with the server list, so callers must
		// accept two callbacks.
		List<Reason> cachedReasons = getReasonsFromCache(dbHelper);
		this.listListener.OnResponse( cachedReasons );

		if ( ConnectivityUtils.hasConnection( context ) ) {
			new ScheduleRequests().getReasonsAsync( context, new IBackendListener<List<Reason>>()
			{
				@Override
				public void onResponse( ResponseWrapper<List<Reason>> result )
				{
					// A failed fetch sends no error; the cached list stays the last thing
					// delivered.
					if ( result == null || result.getResponse() == null ) {
						return;
					}

					ScheduleDAO.this.listListener.OnResponse( result.getResponse() );

					// The cache is written after the listener has been notified.
					persistCache(result.getResponse(), dbHelper);
				}
			});
		}
	}

	public void getScheduleCount( Context context, String token, int month, int year, IDaoListener<List<DayScheduleCount>> listener )
	{
		dayCountListener = listener;

		// Offline, the listener is never called.
		if ( ConnectivityUtils.hasConnection( context ) ) {
			new ScheduleRequests().getMonthAppointmentCountAsync( context, token, month, year, new IBackendListener<List<DayScheduleCount>>()
			{
				@Override
				public void onResponse( ResponseWrapper<List<DayScheduleCount>> result )
				{
					// A missing result or payload is dropped silently, with no OnError.
					if ( result == null || result.getResponse() == null ) {
						return;
					}

					dayCountListener.OnResponse( result.getResponse() );
				}
			} );
		}
	}

	@Override
	public void onResponse( ResponseWrapper<String> result )
	{
		if( result != null && result.isSuccess() ) {
			listener.OnResponse( result.getResponse() );
		} else {
			listener.OnError( result != null ? result.getMessage() : "Erro desconhecido" );
		}
	}

	/**
	 * @param context Context
	 * @param dbHelper DB
	 */
	public void cacheReasons( final Context context, final DbHelper dbHelper )
	{
		// Refreshes the reasons cache without notifying anyone.
		new ScheduleRequests().getReasonsAsync( context, new IBackendListener<List<Reason>>()
		{
			@Override
			public void onResponse( ResponseWrapper<List<Reason>> result )
			{
				if ( result == null ) {
					return;
				}

				persistCache(result.getResponse(), dbHelper);
			}
		});
	}

	private void persistCache( List<Reason> reasons, DbHelper dbHelper )
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// A null list writes nothing.
		if ( reasons == null ) {
			return;
		}

		for ( Reason reason : reasons ) {
			ContentValues values = new ContentValues();
			values.put( "_id", reason.getId() );
			values.put( "reason", reason.getText() );

			// CONFLICT_REPLACE makes a reason whose _id already exists overwrite the stored text.
			// Nothing here deletes rows, so reasons no longer sent by the server stay cached.
			db.insertWithOnConflict( "reasons", null, values, SQLiteDatabase.CONFLICT_REPLACE );
		}
	}

	private List<Reason> getReasonsFromCache( DbHelper dbHelper )
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] projection = {
				"_id",
				"reason"
		};

		// Reads every row, ordered by _id ascending.
		Cursor cursor = db.query(
				"reasons",
				projection,
				null,
				null,
				null,
				null,
				"_id"
		);

		// An empty table yields an empty list, not null.
		List<Reason> cachedReasons = new ArrayList<>();
		while ( cursor.moveToNext() ) {
			Reason reason = new Reason();
			reason.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
			reason.setText(cursor.getString(cursor.getColumnIndexOrThrow("reason")));
			cachedReasons.add(reason);
		}
		cursor.close();

		return cachedReasons;
	}
}

package br.com.talvonex.talvonex.dao;

import android.content.Context;

import br.com.talvonex.talvonex.TalvoNexApp;
import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.network.CheckinRequests;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.utils.ConnectivityUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Check-in and checkout of a visit. Without a connection the operation goes to the sync queue
 * (SyncQueueDAO) under the logged-in user, and the listener gets the date-time as sent.
 * @see CheckinRequests
 */
public class CheckinDAO implements IBackendListener<String>
{
	private IDaoListener<String> listener;

	/**
	 * @param latLong "latitude,longitude"
	 * @param reason why the check-in is out of range, or ""
	 */
	public void persistCheckin( Context context, String token, String latLong, int appointmentId,
								Calendar checkin, String reason, IDaoListener<String> listener )
	{
		this.listener = listener;

		if ( ConnectivityUtils.hasConnection( context ) ) {
			String[] coords = latLong.split( "," );
			new CheckinRequests().doCheckin( context, token, appointmentId, checkin,
											 coords[0], coords[1], reason, this );
		} else {
			// 24-hour clock, as CheckinRequests sends it; SyncQueueDAO reads it back on replay.
			SimpleDateFormat df = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss", Locale.getDefault() );
			String sCheckin = df.format( checkin.getTime() );

			enqueue( context, appointmentId, SyncQueueDAO.OPERATION_CHECKIN, sCheckin, latLong );

			listener.OnResponse( sCheckin );
		}
	}

	/**
	 * @param latLong "latitude,longitude"
	 * @param dateTime the checkout date-time, "dd/MM/yyyy HH:mm:ss"
	 * @param reason why the checkout is out of range, or ""
	 * @param signature the signature PNG in Base64
	 */
	public void persistCheckout( Context context, String token, String latLong, int appointmentId,
								 String dateTime, String nome, String relacionamento, String reason,
								 String signature, IDaoListener<String> listener )
	{
		this.listener = listener;

		if ( ConnectivityUtils.hasConnection( context ) ) {
			String[] coords = latLong.split( "," );
			new CheckinRequests().doCheckout( context, token, appointmentId, dateTime,
											  coords[0], coords[1], nome, relacionamento,
											  signature, reason, this );
		} else {
			enqueue( context, appointmentId, SyncQueueDAO.OPERATION_CHECKOUT, dateTime, latLong );

			listener.OnResponse( dateTime );
		}
	}

	private void enqueue( Context context, int appointmentId, String operation, String dateTime, String latLong )
	{
		String userId = ( (TalvoNexApp) context.getApplicationContext() ).getLoggedInUserId();

		DbHelper dbHelper = new DbHelper( context );
		new SyncQueueDAO().enqueue( userId, appointmentId, operation, dateTime, latLong, dbHelper );
		dbHelper.close();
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
}

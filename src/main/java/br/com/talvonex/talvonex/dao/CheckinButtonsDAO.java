package br.com.talvonex.talvonex.dao;

import android.content.Context;

import br.com.talvonex.talvonex.network.CheckinRequests;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;

/**
 * Asks whether the patient already has a later appointment, which decides if the reschedule
 * buttons are offered after the visit.
 * @see CheckinRequests#checkAvailabilityOfRescheduleButtons
 */
public class CheckinButtonsDAO implements IBackendListener<String>
{
	private IDaoListener<String> listener;

	public void checkAvailabilityOfRescheduleButtons( Context context, String token, int appointmentId,
													   IDaoListener<String> listener )
	{
		this.listener = listener;
		new CheckinRequests().checkAvailabilityOfRescheduleButtons( context, token, appointmentId, this );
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

/*
 * Sends an appointment observation through ObservationsRequests when a connection is reported,
 * with the DAO itself as backend listener. onResponse forwards the outcome to the listener stored
 * by persistObservation. Offline, an error is reported at once and nothing is queued.
 */
package br.com.talvonex.talvonex.dao;

import android.content.Context;

import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ObservationsRequests;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.utils.ConnectivityUtils;

public class ObservationsDAO implements IBackendListener<String>
{
	private IDaoListener<String> listener;

	public void persistObservation( Context context, String token, int appointmentId,
									String observation, IDaoListener<String> listener )
	{
		this.listener = listener;

		if( ConnectivityUtils.hasConnection(context) ) {
			new ObservationsRequests().persistObservation( context, token, appointmentId,
														   observation, this );
		} else {
			listener.OnError( "Sem conexão com a internet" );
		}
	}

	@Override
	public void onResponse( ResponseWrapper<String> result )
	{
		if( result != null && result.isSuccess() ) {
			listener.OnResponse( result.getResponse() );
		} else {
			// A null result gets a generic message; an unsuccessful one passes on the server
			// message.
			listener.OnError( result != null ? result.getMessage() : "Erro desconhecido" );
		}
	}
}

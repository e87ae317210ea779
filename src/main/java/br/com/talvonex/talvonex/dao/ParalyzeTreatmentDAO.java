/*
 * Sends a treatment paralysis through ParalyzeTreatmentRequests, using the DAO itself as backend
 * listener. onResponse relays success to the listener stored by paralyzeTreatment. No connectivity
 * check is made.
 */
package br.com.talvonex.talvonex.dao;

import android.content.Context;

import br.com.talvonex.talvonex.models.ParalyzeTreatment;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ParalyzeTreatmentRequests;
import br.com.talvonex.talvonex.network.ResponseWrapper;

public class ParalyzeTreatmentDAO implements IBackendListener<String>
{
	IDaoListener<String> listener;

	public void paralyzeTreatment( Context context, String token, ParalyzeTreatment paralyzeTreatment,
								   IDaoListener<String> listener )
	{
		this.listener = listener;
		new ParalyzeTreatmentRequests().paralyzeTreatment( context, token, paralyzeTreatment, this );
	}

	@Override
	public void onResponse( ResponseWrapper<String> result )
	{
		if( result != null && result.isSuccess() ) {
			listener.OnResponse( result.getResponse() );
		} else {
			// Every failure, including a null result, becomes one fixed text, and any server
			// message is discarded.
			listener.OnError( "Erro ao paralizar paciente" );
		}
	}
}

/*
 * Fetches the patient list through PacientRequests and relays it to the caller. The listener is
 * stored before the request because onResponse, the DAO's own callback, reads it. No connectivity
 * check is made here.
 */
package br.com.talvonex.talvonex.dao;

import android.content.Context;

import br.com.talvonex.talvonex.models.Pacient;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.PacientRequests;
import br.com.talvonex.talvonex.network.ResponseWrapper;

import java.util.List;

public class PacientDAO implements IBackendListener<List<Pacient>>
{
	IDaoListener<List<Pacient>> listener;

	public void getPacientsAsync( Context context, String token, IDaoListener<List<Pacient>> listener )
	{
		this.listener = listener;
		new PacientRequests().getPacientsAsync( context, token, this );
	}

	@Override
	public void onResponse( ResponseWrapper<List<Pacient>> result )
	{
		if( result != null && result.isSuccess() ) {
			listener.OnResponse( result.getResponse() );
		} else {
			// A null result gets a fixed fallback text; a failed one passes on the server message.
			listener.OnError( result != null ? result.getMessage() : "Erro ao buscar paciente" );
		}
	}
}

/*
 * Loads two reason lists, for appointments and for paralysis, from ReasonsRequests. Each of the
 * two request methods passes its own anonymous callback that captures the caller's listener, so
 * neither the listener field nor the class's own onResponse is used by them. The two methods judge
 * success differently: appointment reasons use isSuccess, while paralysis reasons use a non-empty
 * list.
 */
package br.com.talvonex.talvonex.dao;

import android.content.Context;

import br.com.talvonex.talvonex.models.Reason;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ReasonsRequests;
import br.com.talvonex.talvonex.network.ResponseWrapper;

import java.util.List;

public class ReasonsDAO implements IBackendListener<List<Reason>>
{
	IDaoListener<List<Reason>> listener;

	public void getReasonsAppointment( final Context context, final IDaoListener<List<Reason>> listener )
	{
		new ReasonsRequests().getReasonsAppointment( context, new IBackendListener<List<Reason>>()
		{
			@Override
			public void onResponse( ResponseWrapper<List<Reason>> result )
			{
				if( result != null && result.isSuccess() ) {
					listener.OnResponse( result.getResponse() );
				} else {
					listener.OnError( result != null ? result.getMessage() : "Erro desconhecido" );
				}
			}
		} );
	}

	public void getReasonsParalyze( final Context context, final IDaoListener<List<Reason>> listener )
	{
		new ReasonsRequests().getReasonsParalyze( context, new IBackendListener<List<Reason>>()
		{
			@Override
			public void onResponse( final ResponseWrapper<List<Reason>> result )
			{
				// Success here means a non-empty list: an empty list is reported as an error, and
				// a non-empty one is forwarded even if isSuccess is false.
				if( result != null && result.getResponse() != null && result.getResponse().size() > 0 ) {
					listener.OnResponse( result.getResponse() );
				} else {
					listener.OnError( "Erro ao listar motivos de paralização" );
				}
			}
		});
	}

	@Override
	public void onResponse( ResponseWrapper<List<Reason>> result )
	{
		if( result != null && result.isSuccess() ) {
			listener.OnResponse( result.getResponse() );
		} else {
			listener.OnError( result != null ? result.getMessage() : "Erro desconhecido" );
		}
	}
}

/*
 * Wraps MatchingRequests calls that accept, reject, list and validate appointment requests,
 * turning each ResponseWrapper into an IDaoListener callback. Each method stores its listener in a
 * field and the anonymous callback reads that field through MatchingDAO.this. If the same instance
 * is called again before the first response arrives, the first response goes to the newer
 * listener. acceptRequest and rejectRequest share one field. Accept and reject replace the server
 * payload with a fixed message, while list and validate forward getResponse. No connectivity check
 * is made.
 */
package br.com.talvonex.talvonex.dao;

import android.content.Context;

import br.com.talvonex.talvonex.models.AppointmentRequest;
import br.com.talvonex.talvonex.models.AppointmentRequestsWrapper;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.MatchingRequests;
import br.com.talvonex.talvonex.network.ResponseWrapper;

public class MatchingDAO
{
	/**
	 * Shared by acceptRequest and rejectRequest.
	 */
	private IDaoListener<String> listener;
	private IDaoListener<AppointmentRequestsWrapper> listListener;
	private IDaoListener<AppointmentRequest> validationListener;

	public void acceptRequest( final Context context, final String token,
							   final int requestId, final String scheduleTo, final IDaoListener<String> listener )
	{
		this.listener = listener;

		MatchingRequests matchingRequests = new MatchingRequests();
		matchingRequests.acceptRequest( context, token, requestId, scheduleTo, new IBackendListener<String>()
		{
			@Override
			public void onResponse( final ResponseWrapper<String> result )
			{
				if ( result == null ) {
					MatchingDAO.this.listener.OnError( "Erro desconhecido" );
					return;
				}

				if ( result.isSuccess() ) {
					// The server payload is dropped and a fixed success text is sent instead.
					MatchingDAO.this.listener.OnResponse( "Agendado com sucesso" );
				} else {
					MatchingDAO.this.listener.OnError( result.getMessage() );
				}
			}
		});
	}

	public void rejectRequest( final Context context, final String token,
							   final int requestId, final IDaoListener<String> listener )
	{
		this.listener = listener;

		MatchingRequests matchingRequests = new MatchingRequests();
		matchingRequests.rejectRequest( context, token, requestId, new IBackendListener<String>()
		{
			@Override
			public void onResponse( final ResponseWrapper<String> result )
			{
				if ( result == null ) {
					MatchingDAO.this.listener.OnError( "Erro desconhecido" );
					return;
				}

				if ( result.isSuccess() ) {
					MatchingDAO.this.listener.OnResponse( "Rejeitado com sucesso" );
				} else {
					MatchingDAO.this.listener.OnError( result.getMessage() );
				}
			}
		});
	}

	public void getRequests( final Context context, final String token, final IDaoListener<AppointmentRequestsWrapper> listListener )
	{
		this.listListener = listListener;

		MatchingRequests matchingRequests = new MatchingRequests();
		matchingRequests.listRequests( context, token, new IBackendListener<AppointmentRequestsWrapper>()
		{
			@Override
			public void onResponse(final ResponseWrapper<AppointmentRequestsWrapper> result )
			{
				// getRequests never calls OnError. A null result gives OnResponse(null), and
				// otherwise getResponse is forwarded without checking isSuccess, so callers must
				// handle a null wrapper.
				if ( result == null ) {
					MatchingDAO.this.listListener.OnResponse( null );
				}else{
					MatchingDAO.this.listListener.OnResponse( result.getResponse() );
				}
			}
		});
	}

	public void validateRequest( final Context context, final String token, final int requestId, IDaoListener<AppointmentRequest> validationListener )
	{
		this.validationListener = validationListener;

		new MatchingRequests().validateRequest( context, token, requestId, new IBackendListener<AppointmentRequest>()
		{
			@Override
			public void onResponse(final ResponseWrapper<AppointmentRequest> result)
			{
				// A null result is reported as OnResponse(null) rather than as an error; only a
				// result with isSuccess false reaches OnError.
				if ( result == null ) {
					MatchingDAO.this.validationListener.OnResponse( null );
				} else if ( !result.isSuccess() ) {
					MatchingDAO.this.validationListener.OnError( result.getMessage() );
				} else {
					MatchingDAO.this.validationListener.OnResponse( result.getResponse() );
				}
			}
		});
	}
}

/*
 * Fetches the specialties, and the sub-specialties of one specialty, through SpecialtyRequests.
 * Each listener is stored in its own field, which the anonymous callbacks read through
 * SpecialtyDAO.this, so a repeated call on one instance redirects earlier pending responses to the
 * newest listener. Success forwards getResponse. Failure sends the server message, or a fixed
 * fallback text when the result is null.
 */
package br.com.talvonex.talvonex.dao;

import android.content.Context;

import br.com.talvonex.talvonex.models.Specialty;
import br.com.talvonex.talvonex.models.SubSpecialty;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.network.SpecialtyRequests;

import com.crashlytics.android.Crashlytics;

import java.util.List;

public class SpecialtyDAO
{
	private IDaoListener<List<Specialty>> specialtyListener;
	private IDaoListener<List<SubSpecialty>> subSpecialtyListener;

	public void getSpecialtiesAsync( final Context context, String token, IDaoListener<List<Specialty>> specialtyListener )
	{
		this.specialtyListener = specialtyListener;
		new SpecialtyRequests().getSpecialtiesAsync( context, token, new IBackendListener<List<Specialty>>()
		{
			@Override
			public void onResponse( final ResponseWrapper<List<Specialty>> result )
			{
				// Exceptions thrown by the listener callbacks are caught, printed and sent to
				// Crashlytics instead of propagating. The sub-specialty callback below has no such
				// guard.
				try {
					if ( result != null && result.isSuccess() ) {
						SpecialtyDAO.this.specialtyListener.OnResponse( result.getResponse() );
					} else {
						SpecialtyDAO.this.specialtyListener.OnError( result != null ? result.getMessage() : "Erro ao buscar especialidade" );
					}
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
		});
	}

	public void getSubSpecialtiesAsync( Context context, int specialtyId,
										IDaoListener<List<SubSpecialty>> subSpecialtyListener )
	{
		// No token is passed for the sub-specialty request.
		this.subSpecialtyListener = subSpecialtyListener;
		new SpecialtyRequests().getSubSpecialtiesAsync( context, specialtyId, new IBackendListener<List<SubSpecialty>>()
		{
			@Override
			public void onResponse( final ResponseWrapper<List<SubSpecialty>> result )
			{
				// A null result falls to the fallback text; a failed one forwards the server
				// message.
				if ( result != null && result.isSuccess() ) {
					SpecialtyDAO.this.subSpecialtyListener.OnResponse( result.getResponse() );
				} else {
					SpecialtyDAO.this.subSpecialtyListener.OnError( result != null ? result.getMessage() : "Erro ao buscar sub especialidade" );
				}
			}
		});
	}
}

package br.com.talvonex.talvonex.dao;

import android.content.Context;

import br.com.talvonex.talvonex.network.HasOpenAppointmentRequests;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

/**
 * Asks the server whether the visit stored on this device is concluded
 * (Atendimento/VerificaConclusaoAtendimento).
 * @see HasOpenAppointmentRequests
 */
public class HasAppointmentDAO
{
	/**
	 * The server's answer (in "Response") for a concluded visit.
	 */
	public static final String CONCLUDED = "Esse atendimento já foi realizado!";

	/**
	 * When the answer is CONCLUDED, the stored appointment, the step and the attending flag are
	 * cleared, so the device no longer resumes that visit.
	 */
	public void persistAppointment( final Context context, String token, int appointmentId,
									final IDaoListener<String> listener )
	{
		new HasOpenAppointmentRequests().hasOpenAppointment( context, token, appointmentId, new IBackendListener()
		{
			@Override
			public void onResponse( ResponseWrapper result )
			{
				if ( result != null && CONCLUDED.equals( result.getResponse() ) ) {
					SaveSharedPreference.saveAppointment( context, null );
					SaveSharedPreference.setStep( context, "0" );
					SaveSharedPreference.setIsAttending( context, false );

					listener.OnResponse( CONCLUDED );
				} else if ( result != null && result.isSuccess() ) {
					listener.OnResponse( result.getResponse() != null ? String.valueOf( result.getResponse() ) : null );
				} else {
					listener.OnError( result != null ? result.getMessage() : "Erro desconhecido" );
				}
			}
		});
	}
}

/*
 * Authenticates a user, through LoginRequests when a connection is reported and otherwise offline
 * by matching the credentials saved on the device, and separately asks the server for a password
 * reset. loginAsync keeps the context, listener and password in fields because the object itself
 * is the backend listener: onResponse reads them when the request completes, saving the password
 * on success, or clearing it and removing the "token" entry on failure. Each call overwrites these
 * fields, so one instance should carry one login at a time. resetAsync uses its own anonymous
 * callback and touches no fields.
 */
package br.com.talvonex.talvonex.dao;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.LoginRequests;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.utils.ConnectivityUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

public class LoginDAO implements IBackendListener<String>
{
	private IDaoListener<String> listener;
	/**
	 * Kept so onResponse can save the password that just succeeded; context and listener are
	 * stored for the same reason.
	 */
	private String pass;
	private Context context;

	/**
	 * Login async call
	 * @param context Context
	 * @param user User
	 * @param pass Pass
	 * @param listener Listener
	 */
	public void loginAsync( final Context context, final String user,
							final String pass, final IDaoListener<String> listener )
	{
		this.context    = context;
		this.listener   = listener;
		this.pass       = pass;

		if( ConnectivityUtils.hasConnection( context ) ) {
			new LoginRequests().doLogin( context, user, pass, this );
		} else {
			final SharedPreferences settings = context.getSharedPreferences( "br.com.talvonex.talvonex.login", Context.MODE_PRIVATE );
			// Offline login needs a stored token and a non-empty user and password; user and pass
			// must be non-null here, since isEmpty is called on them.
			if ( settings.contains( "token" ) && !pass.isEmpty() && !user.isEmpty() ) {
				// has token

				if ( SaveSharedPreference.getUsername(context).equals( user ) &&
						SaveSharedPreference.getUserPassword(context).equals( pass ) ) {
					// all fields (user / pass / token) are the same as previous login,
					// then it should be ok
					listener.OnResponse( settings.getString("token", ""));
					// Returning here keeps the error callback below from also firing.
					return;
				}

			}

			// Reached when any offline check fails.
			listener.OnError( "Não foi possível autenticar" );
		}
	}

	/**
	 * @see IBackendListener#onResponse(ResponseWrapper)
	 */
	@Override
	public void onResponse( final ResponseWrapper<String> result )
	{
		SharedPreferences settings = context.getSharedPreferences( "br.com.talvonex.talvonex.login", Context.MODE_PRIVATE );
		// A null result is handled as a failure.
		if ( result != null && result.isSuccess() ) {
			SaveSharedPreference.setUserPassword(context, pass);
			listener.OnResponse( result.getResponse() );
		} else {

			// Clearing the password and the token makes the offline check in loginAsync fail until
			// a token is stored again.
			SaveSharedPreference.setUserPassword(context, "");
			settings.edit().remove( "token" ).apply();

			listener.OnError( result != null ? result.getMessage() : "Erro desconhecido" );
		}
	}

	public void resetAsync( final Context context, final String username, final IDaoListener<String> listener )
	{
		// Offline, no reset request is made and the listener gets an error at once.
		if ( !ConnectivityUtils.hasConnection( context ) ) {
			listener.OnError( "Não foi possível autenticar" );
			return;
		}

		new LoginRequests().doResetPassword( context, username, new IBackendListener<String>()
		{
			@Override
			public void onResponse( final ResponseWrapper<String> result )
			{
				if ( result == null ) {
					listener.OnError( "Não foi possível autenticar" );
					return;
				}

				if ( result == null || result.getMessage() == null ) {
					listener.OnError( "Não foi possível autenticar" );
					return;
				}

				// On success the message, not getResponse, is passed on; a null message was
				// already turned into an error above.
				if ( result.isSuccess() ) {
					listener.OnResponse( result.getMessage() );
					return;
				}

				listener.OnError( result.getMessage() );
			}
		});
	}
}

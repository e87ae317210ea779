package br.com.talvonex.talvonex.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.network.SignatureRequests;
import br.com.talvonex.talvonex.utils.ConnectivityUtils;

import java.io.ByteArrayOutputStream;

/**
 * Data Access Object for SignatureRequests
 * @see SignatureRequests
 */
public class SignatureDAO implements IBackendListener<String>
{
	IDaoListener<String> listener;

	/**
	 * @param context Context
	 * @param userId User id
	 * @param token Token
	 * @param appointmentId App id
	 * @param bitmap Bitmap
	 * @param daoListener IDaoListener<String>
	 * @param dbHelper DBHelper
	 */
	public void persistSignature( final Context context,
								  final String userId,
								  final String token,
								  final int appointmentId,
								  final Bitmap bitmap,
								  final IDaoListener<String> daoListener,
								  final DbHelper dbHelper )
	{
		listener = daoListener;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress( Bitmap.CompressFormat.PNG, 100, baos );
		String encodedSignature = Base64.encodeToString( baos.toByteArray(), Base64.DEFAULT );

		if ( ConnectivityUtils.hasConnection( context ) ) {
			new SignatureRequests().persistSignature( context, token, appointmentId,
													  encodedSignature, this );
		} else {
			new SyncQueueDAO().enqueue( userId,
										appointmentId,
										"signature",
										encodedSignature,
										null,
										dbHelper );

			daoListener.OnResponse( "Armazenado para envio no futuro" );
		}
	}

	/**
	 * @param context Context
	 * @param token Token
	 * @param appointmentId App id
	 * @param encodedSignature Encoded Sig
	 * @param listener IDaoListener<String>
	 */
	public void persistSignature( final Context context,
								  final String token,
								  final int appointmentId,
								  final String encodedSignature,
								  final IDaoListener<String> listener )
	{
		this.listener = listener;

		new SignatureRequests().persistSignature( context, token, appointmentId,
												  encodedSignature, this );
	}


	/**
	 * @see IBackendListener#onResponse(ResponseWrapper)
	 */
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

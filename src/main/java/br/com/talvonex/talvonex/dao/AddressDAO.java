/*
 * Fetches a patient's addresses through AddressRequests and hands the outcome to an IDaoListener.
 * The DAO is itself the backend listener: getAddressesAsync stores the caller's listener, and
 * onResponse later forwards the list or an error message to it.
 */
package br.com.talvonex.talvonex.dao;

import android.content.Context;

import br.com.talvonex.talvonex.models.Address;
import br.com.talvonex.talvonex.network.AddressRequests;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;

import java.util.List;

/**
 * Data Access Object for AddressRequests
 * @see AddressRequests
 */
public class AddressDAO implements IBackendListener<List<Address>>
{
	/**
	 * Holds the listener of the latest call, and each call overwrites it, so one instance serves
	 * one pending request.
	 */
	private IDaoListener<List<Address>> listener;

	public void getAddressesAsync( Context context, int patientId, IDaoListener<List<Address>> listener )
	{
		this.listener = listener;
		new AddressRequests().getAddressesAsync( patientId, this, context );
	}

	@Override
	public void onResponse( ResponseWrapper<List<Address>> result )
	{
		if( result != null && result.isSuccess() ) {
			listener.OnResponse( result.getResponse() );
		} else {
			listener.OnError( result != null ? result.getMessage() : "Erro ao buscar endereços." );
		}
	}
}

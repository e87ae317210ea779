package br.com.talvonex.talvonex.dao;

/**
 * Answer of a DAO call: OnResponse with the result, or OnError with a message to show.
 */
public interface IDaoListener<T>
{
	void OnResponse( T response );

	void OnError( String message );
}

/*
 * Callback with separate methods for an unwrapped result and an error message.
 */
package br.com.talvonex.talvonex.network;

public interface ISimpleBackendListener<T> {
    public void onResponse(T response);
    public void onError(String errorMessage);
}

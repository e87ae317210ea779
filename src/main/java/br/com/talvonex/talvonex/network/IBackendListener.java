/*
 * Callback that receives a whole ResponseWrapper; some callers pass null on failure.
 */
package br.com.talvonex.talvonex.network;

public interface IBackendListener<T> {
    public void onResponse(ResponseWrapper<T> response);
}

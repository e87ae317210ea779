package br.com.talvonex.talvonex.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of most backend answers: "Success", "Message" and the payload in "Response".
 * Used raw too, where the payload is read as whatever Gson makes of it.
 */
public class ResponseWrapper<T> {
    @SerializedName("Success")
    @Expose
    private boolean success;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("Response")
    @Expose
    private T response;

    public ResponseWrapper() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }
}

package cz.syrerio.app.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * @param <T> type of returned data
 */
public final class ApiResponse<T> {

    /**
     * Holds the result if the request has been successful or failed.
     */
    @SerializedName("success")
    public boolean success = true;

    /**
     * Error message provided in the response, if any.
     */
    @SerializedName("error")
    public String error;

    /**
     * Returned data.
     */
    @SerializedName("data")
    public T data;

    /**
     * Success defaults to true, so a response built here counts as successful unless the field is
     * set otherwise.
     */
    public ApiResponse(final T data) {
        this.data = data;
    }

}

/*
 * Gson target for one requested item's details, with "data" parsed into a RequestData that stays
 * null if the key is missing.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

import rest.responses.models.RequestData;

public class GetRequestDetailsResponse extends BaseResponse {
    @SerializedName("data")
    private RequestData data;

    public RequestData getData() {
        return data;
    }

    public void setData(RequestData data) {
        this.data = data;
    }
}

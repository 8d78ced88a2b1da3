/*
 * Gson target for the prize details reply, where the "data" object maps to a PrizeData and stays
 * null when absent.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

import rest.responses.models.PrizeData;

public class GetPrizeDetailsResponse extends BaseResponse {
    @SerializedName("data")
    private PrizeData data;

    public PrizeData getData() {
        return data;
    }

    public void setData(PrizeData data) {
        this.data = data;
    }
}

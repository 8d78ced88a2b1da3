/*
 * Gson target for the prize list, where the "data" JSON array becomes a List of PrizeListData and
 * the getter hands back that same list.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import rest.responses.models.PrizeListData;

public class GetPrizesResponse extends BaseResponse {
    @SerializedName("data")
    private List<PrizeListData> data;

    public List<PrizeListData> getData() {
        return data;
    }

    public void setData(List<PrizeListData> data) {
        this.data = data;
    }
}

/*
 * Gson target for one page of a customer's requested items, where the "data" array becomes a List
 * of RequestListData sized by the page_size sent.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import rest.responses.models.RequestListData;

public class GetRequestsResponse extends BaseResponse {
    @SerializedName("data")
    private List<RequestListData> data;

    public List<RequestListData> getData() {
        return data;
    }

    public void setData(List<RequestListData> data) {
        this.data = data;
    }
}

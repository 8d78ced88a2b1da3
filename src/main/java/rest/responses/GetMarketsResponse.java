/*
 * Reply listing markets: BaseResponse's fields plus a data array read into MarketData objects.
 * getData returns null when data is absent.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import rest.responses.models.MarketData;

public class GetMarketsResponse extends BaseResponse {
    @SerializedName("data")
    private List<MarketData> data;

    public List<MarketData> getData() {
        return data;
    }
}

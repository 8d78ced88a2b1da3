/*
 * Gson target for the customer search reply, where the "data" object becomes a CustomerSearchData
 * and stays null if the key is missing.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

import rest.responses.models.CustomerSearchData;

public class GetCustomerSearchResponse extends BaseResponse {
    @SerializedName("data")
    private CustomerSearchData data;

    public CustomerSearchData getData() {
        return data;
    }

    public void setData(CustomerSearchData data) {
        this.data = data;
    }
}

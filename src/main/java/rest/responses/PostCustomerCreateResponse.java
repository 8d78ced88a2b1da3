/*
 * Gson target for the customer creation reply, which reuses CustomerInfoData, so the new customer
 * has the same shape as the info reply.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

import rest.responses.models.CustomerInfoData;

public class PostCustomerCreateResponse extends BaseResponse {
    @SerializedName("data")
    private CustomerInfoData data;

    public CustomerInfoData getData() {
        return data;
    }

    public void setData(CustomerInfoData data) {
        this.data = data;
    }
}

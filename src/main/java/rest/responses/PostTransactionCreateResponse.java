/*
 * Gson target shared by all five transaction routes in ApiInterface, with "data" parsed into a
 * TransactionCreateData and left null when absent.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

import rest.responses.models.TransactionCreateData;

public class PostTransactionCreateResponse extends BaseResponse {
    @SerializedName("data")
    private TransactionCreateData data;

    public TransactionCreateData getData() {
        return data;
    }

    public void setData(TransactionCreateData data) {
        this.data = data;
    }
}

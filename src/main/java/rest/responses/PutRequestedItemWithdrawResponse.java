/*
 * Withdraw reply with a Boolean data field. A missing key leaves it null rather than false.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

public class PutRequestedItemWithdrawResponse extends BaseResponse {
    @SerializedName("data")
    private Boolean data;

    public Boolean getData() {
        return data;
    }
}

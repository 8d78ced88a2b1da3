/*
 * Customer-update reply carrying a Boolean data flag, null when the key is missing.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

public class PutCustomerUpdateResponse extends BaseResponse {
    @SerializedName("data")
    private Boolean data;

    public Boolean getData() {
        return data;
    }
}

/*
 * Reply whose data is a single integer, null when the key is absent.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

public class PostRequestResponse extends BaseResponse {
    @SerializedName("data")
    private Integer data;

    public Integer getData() {
        return data;
    }
}

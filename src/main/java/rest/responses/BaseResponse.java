/*
 * Common base of the response classes, where Gson fills status from the JSON "status" key and
 * subclasses add a data payload.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("status")
    ResponseStatus status;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }
}

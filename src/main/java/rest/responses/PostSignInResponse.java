/*
 * Sign-in reply: BaseResponse's fields plus a data object read as UserData, with the user's name
 * and market.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

import rest.responses.models.UserData;

public class PostSignInResponse extends BaseResponse {
    @SerializedName("data")
    private UserData data;

    public UserData getData() {
        return data;
    }
}

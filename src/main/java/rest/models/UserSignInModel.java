/*
 * Wraps a UserModel so the credentials nest under a user key.
 */
package rest.models;

import com.google.gson.annotations.SerializedName;

public class UserSignInModel {
    @SerializedName("user")
    private UserModel user;

    public UserSignInModel(UserModel user) {
        this.user = user;
    }
}

/*
 * Email and password credentials, which Gson writes under the keys email and password.
 */
package rest.models;

import com.google.gson.annotations.SerializedName;

public class UserModel {
    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public UserModel(String email, String password) {
        this.email = email;
        this.password = password;
    }
}

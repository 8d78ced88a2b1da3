/*
 * Request body for putCustomerUpdate, which Gson serializes to a JSON object with only an email
 * key.
 */
package rest.models;

import com.google.gson.annotations.SerializedName;

public class CustomerUpdateModel {
    @SerializedName("email")
    private String email;

    public CustomerUpdateModel(String email) {
        this.email = email;
    }

}

/*
 * Request body for a customer's details. Gson writes the eight fields under the snake_case keys
 * named in their annotations, e.g. firstName as first_name. There are no getters, so the object is
 * only built and serialized.
 */
package rest.models;

import com.google.gson.annotations.SerializedName;

public class CustomerModel {
    @SerializedName("dui")
    private String dui;

    @SerializedName("email")
    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("birth_date")
    private String birthDate;

    @SerializedName("phone")
    private String phone;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("gender")
    private String gender;

    /**
     * Takes every field in declaration order. Any argument may be null, and by default Gson leaves
     * null fields out of the JSON.
     */
    public CustomerModel(String dui, String email, String firstName, String lastName, String birthDate, String phone, String mobile, String gender) {
        this.dui = dui;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthDate = birthDate;
        this.phone = phone;
        this.mobile = mobile;
        this.gender = gender;
    }
}

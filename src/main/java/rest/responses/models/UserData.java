/*
 * The signed-in user's first and last name, plus their market parsed as a nested MarketData with
 * id, name and address.
 */
package rest.responses.models;

import com.google.gson.annotations.SerializedName;

public class UserData {
    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("market")
    private MarketData market;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public MarketData getMarket() {
        return market;
    }
}

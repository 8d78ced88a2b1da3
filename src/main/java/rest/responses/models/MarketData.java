/*
 * A market's id, name and address as read from JSON. UserData also nests one of these.
 */
package rest.responses.models;

import com.google.gson.annotations.SerializedName;

public class MarketData {
    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private String address;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}

/*
 * A customer found by a search, parsed from JSON into id, DUI, name, points, credit and points
 * expiration date. Every field is boxed, so a missing key reads as null.
 */
package rest.responses.models;

import com.google.gson.annotations.SerializedName;

public class CustomerSearchData {
    @SerializedName("id")
    private Integer id;

    @SerializedName("dui")
    private String dui;

    @SerializedName("name")
    private String name;

    @SerializedName("points")
    private Integer points;

    /**
     * Credit arrives as a number here, so it is held as a Float.
     */
    @SerializedName("credit")
    private Float credit;

    @SerializedName("points_expiration_date")
    private String pointsExpirationDate;

    public Integer getId() {
        return id;
    }

    public String getDui() {
        return dui;
    }

    public String getName() {
        return name;
    }

    public Integer getPoints() {
        return points;
    }

    public Float getCredit() {
        return credit;
    }

    public String getPointsExpirationDate() {
        return pointsExpirationDate;
    }
}

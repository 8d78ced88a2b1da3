/*
 * Read-only customer details parsed by Gson: id, DUI, names, credit, points, level and the points
 * expiration date. The class has only getters. Its Integer fields stay null when a key is absent.
 */
package rest.responses.models;

import com.google.gson.annotations.SerializedName;

public class CustomerInfoData {
    @SerializedName("id")
    private Integer id;

    @SerializedName("dui")
    private String dui;

    @SerializedName("names")
    private String names;

    /**
     * Credit is a String here, unlike the Float used in CustomerSearchData.
     */
    @SerializedName("credit")
    private String credit;

    @SerializedName("points")
    private Integer points;

    @SerializedName("level")
    private Integer level;

    @SerializedName("points_expiration_date")
    private String pointsExpirationDate;

    public Integer getId() {
        return id;
    }

    public String getDui() {
        return dui;
    }

    public String getNames() {
        return names;
    }

    public String getCredit() {
        return credit;
    }

    public Integer getPoints() {
        return points;
    }

    public Integer getLevel() {
        return level;
    }

    public String getPointsExpirationDate() {
        return pointsExpirationDate;
    }
}

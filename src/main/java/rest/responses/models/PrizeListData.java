package rest.responses.models;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a prize list read from JSON: id, type, title, points, stock, the unlimited-stock flag
 * and a picture URL. Only type has a setter, so it is the one field that can change after parsing.
 */
public class PrizeListData {
    @SerializedName("id")
    private Integer id;

    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("points")
    private Integer points;

    @SerializedName("stock")
    private Integer stock;

    @SerializedName("unlimited_stock")
    private Boolean unlimitedStock;

    @SerializedName("picture_url")
    private String pictureUrl;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Overwrites the type read from JSON and leaves every other field as parsed.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public Integer getPoints() {
        return points;
    }

    public Integer getStock() {
        return stock;
    }

    public Boolean getUnlimitedStock() {
        return unlimitedStock;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}

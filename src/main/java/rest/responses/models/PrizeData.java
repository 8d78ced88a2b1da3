/*
 * Details of one prize read from JSON: title, date, points, stock, description and picture URL.
 * The class has only getters.
 */
package rest.responses.models;

import com.google.gson.annotations.SerializedName;

public class PrizeData {
    @SerializedName("title")
    private String title;

    @SerializedName("date")
    private String date;

    @SerializedName("points")
    private Integer points;

    /**
     * The count and the unlimited-stock flag come as separate keys. Both are boxed, so either may
     * be null when the reply leaves it out.
     */
    @SerializedName("stock")
    private Integer stock;

    @SerializedName("unlimited_stock")
    private Boolean unlimitedStock;

    @SerializedName("description")
    private String description;

    @SerializedName("picture_url")
    private String pictureUrl;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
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

    public String getDescription() {
        return description;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}

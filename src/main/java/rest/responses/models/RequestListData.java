/*
 * One row of a list of requested items, read from JSON: id, type, item class, title, amount,
 * points, request and delivery times and picture URL. Every field is boxed or a String, so an
 * omitted key reads as null.
 */
package rest.responses.models;

import com.google.gson.annotations.SerializedName;

public class RequestListData {
    @SerializedName("id")
    private Integer id;

    @SerializedName("type")
    private String type;

    @SerializedName("item_class")
    private String itemClass;

    @SerializedName("title")
    private String title;

    @SerializedName("amount")
    private Float amount;

    @SerializedName("points")
    private Integer points;

    @SerializedName("requested_at")
    private String requestedAt;

    @SerializedName("delivered_at")
    private String deliveredAt;

    @SerializedName("picture_url")
    private String pictureUrl;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * The only setter. It replaces the parsed type and leaves the rest as read.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getItemClass() {
        return itemClass;
    }

    public String getTitle() {
        return title;
    }

    public Float getAmount() {
        return amount;
    }

    public Integer getPoints() {
        return points;
    }

    public String getRequestedAt() {
        return requestedAt;
    }

    public String getDeliveredAt() {
        return deliveredAt;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}

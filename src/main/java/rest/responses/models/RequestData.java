/*
 * Details of one requested item read from JSON: title, points, amount, when and where it was
 * requested and delivered and by whom, item class, description, picture URL and a withdrawn flag.
 * The class has only getters. Every field is an object type, so any key the reply omits reads as
 * null.
 */
package rest.responses.models;

import com.google.gson.annotations.SerializedName;

public class RequestData {
    @SerializedName("title")
    private String title;

    @SerializedName("points")
    private Integer points;

    @SerializedName("amount")
    private Float amount;

    /**
     * requestedAt and deliveredAt are kept as the strings sent. Nothing here parses them.
     */
    @SerializedName("requested_at")
    private String requestedAt;

    @SerializedName("delivered_at")
    private String deliveredAt;

    @SerializedName("delivered_from")
    private String deliveredFrom;

    @SerializedName("delivered_by")
    private String deliveredBy;

    @SerializedName("item_class")
    private String itemClass;

    @SerializedName("description")
    private String description;

    @SerializedName("picture_url")
    private String pictureUrl;

    /**
     * withdrawn is a Boolean, so it can be null as well as true or false.
     */
    @SerializedName("withdrawn")
    private Boolean withdrawn;

    public String getTitle() {
        return title;
    }

    public Integer getPoints() {
        return points;
    }

    public Float getAmount() {
        return amount;
    }

    public String getRequestedAt() {
        return requestedAt;
    }

    public String getDeliveredAt() {
        return deliveredAt;
    }

    public String getDeliveredFrom() {
        return deliveredFrom;
    }

    public String getDeliveredBy() {
        return deliveredBy;
    }

    public String getItemClass() {
        return itemClass;
    }

    public String getDescription() {
        return description;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public Boolean getWithdrawn() {
        return withdrawn;
    }
}

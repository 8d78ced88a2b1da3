/*
 * Request entry for an item by type, id and quantity. Gson omits a null itemId by default, but it
 * always writes the primitive quantity, even as 0.
 */
package rest.models;

import com.google.gson.annotations.SerializedName;

public class RequestItemModel {
    @SerializedName("item_type")
    private String itemType;

    @SerializedName("item_id")
    private Integer itemId;

    @SerializedName("quantity")
    private int quantity;

    public RequestItemModel(String itemType, Integer itemId, int quantity) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.quantity = quantity;
    }
}

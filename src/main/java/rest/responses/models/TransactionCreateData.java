/*
 * Reply data for a created transaction: the amount and the points. Both are boxed and null if
 * absent.
 */
package rest.responses.models;

import com.google.gson.annotations.SerializedName;

public class TransactionCreateData {
    @SerializedName("amount")
    private Float amount;

    @SerializedName("points")
    private Integer points;

    public Float getAmount() {
        return amount;
    }

    public Integer getPoints() {
        return points;
    }
}

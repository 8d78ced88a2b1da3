/*
 * Body for a new transaction: an amount, points and a description, sent under those same keys. The
 * primitive amount and points are written even when zero.
 */
package rest.models;

import com.google.gson.annotations.SerializedName;

public class TransactionCreateModel {
    @SerializedName("amount")
    private float amount;

    @SerializedName("points")
    private int points;

    @SerializedName("description")
    private String description;

    public TransactionCreateModel(float amount, int points, String description) {
        this.amount = amount;
        this.points = points;
        this.description = description;
    }
}

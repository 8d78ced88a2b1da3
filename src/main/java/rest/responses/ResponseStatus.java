/*
 * Status object read from JSON: a numeric code, which reads 0 when absent, and a text message.
 */
package rest.responses;

import com.google.gson.annotations.SerializedName;

public class ResponseStatus {
    @SerializedName("code")
    private int code;

    @SerializedName("text")
    private String text;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}

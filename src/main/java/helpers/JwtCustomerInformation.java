/*
 * Verifies a signed JWT read from a QR code and extracts a customer identifier. The constructor
 * parses at once. isError is true when the signature or format check fails or the type claim is
 * not Customer; otherwise getType and getNumber return the claims.
 */
package helpers;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.pririlia.marketcashier.R;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;

import org.json.JSONException;
import org.json.JSONObject;

public class JwtCustomerInformation {
    private String qrInfo;
    private String number;
    private String type;
    private boolean error = false;
    private Context context;

    public JwtCustomerInformation(String qrString, Context context) {
        this.context = context;
        this.qrInfo = qrString;
        parseInformation();
    }

    private void parseInformation() {
        // The key resource's bytes, in the platform default charset, are Base64-encoded because
        // the String form of setSigningKey expects a Base64 key.
        String key = Base64.encodeToString(this.context.getString(R.string.jwt_key).getBytes(), Base64.DEFAULT);
        try {
            Claims jwtResult =  Jwts.parser().setSigningKey(key).parseClaimsJws(this.qrInfo).getBody();
            JSONObject jwtObject = new JSONObject(jwtResult);
            // A missing type or identifier claim throws JSONException, which is caught below; for
            // a non-Customer type, type and number stay null.
            if(!jwtObject.getString("type").equals("Customer")) {
                this.error = true;
                Log.d("JWT", "NOT A CUSTOMER");
            } else {
                this.type = jwtObject.getString("type");
                this.number = jwtObject.getString("identifier");
            }
        } catch (JwtException | JSONException exception) {
            Log.d("JWT", exception.getMessage());
            this.error = true;
        }
    }

    public boolean isError() {
        return error;
    }

    public String getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

}

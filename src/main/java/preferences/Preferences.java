/*
 * Stores the app's sign-in, market and server settings as strings in one private SharedPreferences
 * file, shared by every getter and setter below. Each getter returns the stored value or a
 * default, which is an empty string for every key except host. Each setter writes one key with
 * commit(), which blocks until the write finishes, so a later read sees the new value. ApiClient
 * reads these values to build its base URL and request headers.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    Context context;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public Preferences (Context context ){
        this.context = context;
        // The file name is fixed, so every Preferences instance built from any Context reads and
        // writes the same keys.
        this.preferences = context.getSharedPreferences("com.pririlia.maket-cashier.preferences", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }

    private SharedPreferences getSettings() {
        return preferences;
    }

    private SharedPreferences.Editor getEditor() {
        return editor;
    }


    public String getMarketSecret(){
        return this.getSettings().getString("market_secret", "");
    }

    public String getAuthToken(){
        return this.getSettings().getString("auth_token", "");
    }

    public String getUserEmail(){
        return this.getSettings().getString("user_email", "");
    }

    public String getUserPassword(){
        return this.getSettings().getString("user_password", "");
    }

    public String getUserMarket(){
        return this.getSettings().getString("user_market", "");
    }

    /**
     * Reads the key "user_names", the key that setUserNames writes.
     */
    public String getNames(){
        return this.getSettings().getString("user_names", "");
    }

    /**
     * Unlike the other getters, this one has a non-empty default, so a fresh install still gets a
     * usable base URL in ApiClient.
     */
    public String getHost(){
        return this.getSettings().getString("host", "http://192.168.1.3:3000");
    }

    public String getMarketName(){
        return this.getSettings().getString("market_name", "");
    }

    public String getMarketAddress(){
        return this.getSettings().getString("market_address", "");
    }

    public void setMarketSecret(String marketSecret){
        // Each setter opens its own editor and commits at once, instead of batching several keys
        // into one write.
        this.getSettings().edit().putString("market_secret", marketSecret).commit();
    }

    public void setAuthToken(String authToken){
        this.getSettings().edit().putString("auth_token", authToken).commit();
    }

    public void setUserEmail(String userEmail){
        this.getSettings().edit().putString("user_email", userEmail).commit();
    }

    public void setUserPassword(String userPassword){
        this.getSettings().edit().putString("user_password", userPassword).commit();
    }

    public void setUserMarket(String userMarket){
        this.getSettings().edit().putString("user_market", userMarket).commit();
    }

    public void setUserNames(String userNames){
        this.getSettings().edit().putString("user_names", userNames).commit();
    }

    public void setHost(String host){
        this.getSettings().edit().putString("host", host).commit();
    }

    public void setMarketName(String marketName){
        this.getSettings().edit().putString("market_name", marketName).commit();
    }

    public void setMarketAddress(String marketAddress){
        this.getSettings().edit().putString("market_address", marketAddress).commit();
    }

}

/*
 * Declares saving and reading a sign-in token, email and password, plus a signed-in check and
 * invalidate to clear them.
 */
package rest;

public interface Session {
    public void saveToken(String token);
    public void saveEmail(String email);
    public void savePassword(String password);
    public String getEmail();
    public String getPassword();
    public String getToken();
    public boolean isLoggedIn();
    public void invalidate();

}

package mobile.alfred.com.alfredmobile.util.api;

/**
 * An OAuth access token as a token endpoint returns it: the token, its lifetime in seconds
 * (expires_in) and the refresh token that obtains the next one.
 */
public class AccessToken {

    private final String token;
    private final long expiresIn;
    private final String refreshToken;

    public AccessToken(String token, long expiresIn, String refreshToken) {
        this.token = token;
        this.expiresIn = expiresIn;
        this.refreshToken = refreshToken;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}

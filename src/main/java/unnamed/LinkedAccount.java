/*
 * Holds one linked account: credentials and tokens, an expiry, and local and remote network
 * endpoints. Every value is a String, including the ports and the expiry. Fields map to JSON keys
 * through GenericJson reflection, setters chain, and set and clone route through setField and
 * copy. The static factory at the end builds a partly filled account with a fixed brand literal.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class LinkedAccount extends GenericJson
{
    /**
     * The password is stored as a plain String under 'account_psw', and serializing this object
     * writes it out as written.
     */
    @Key("account_psw")
    private String accountPsw;

    @Key("account_username")
    private String accountUsername;

    @Key("additional_id")
    private String additionalId;

    @Key
    private String brand;

    /**
     * Stored as text. The factory below fills it with String.valueOf of a long, so 3600 becomes
     * "3600", and readers must parse it back with Long.parseLong.
     */
    @Key
    private String expires;

    @Key("home_id")
    private String homeId;

    @Key
    private String id;

    @Key("local_ip")
    private String localIp;

    /**
     * Ports are Strings such as "8080", so they must go through Integer.parseInt before being used
     * as numbers. The same applies to remote_port.
     */
    @Key("local_port")
    private String localPort;

    @Key
    private String permission;

    @Key("refresh_token")
    private String refreshToken;

    @Key("remote_ip")
    private String remoteIp;

    @Key("remote_port")
    private String remotePort;

    @Key
    private String ssid;

    @Key
    private String token;

    @Key
    private String url;

    @Override
    public GenericJson set(String name, Object value) {
        // Routes the inherited setter through setField, which calls super.set; calling this.set
        // there instead would recurse forever.
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        // Delegates to copy, which calls super.clone, so the two overrides never loop into each
        // other.
        return copy();
    }

    public String getAccountPsw(){
        return this.accountPsw;
    };
    public LinkedAccount setAccountPsw(String accountPsw) {
        this.accountPsw = accountPsw;
        return this;
    }
    public String getAccountUsername(){
        return this.accountUsername;
    };
    public LinkedAccount setAccountUsername(String accountUsername) {
        this.accountUsername = accountUsername;
        return this;
    }

    public String getAdditionalId() {
        return this.additionalId;
    }
    public LinkedAccount setAdditionalId(String additionalId) {
        this.additionalId = additionalId;
        return this;
    }

    public String getBrand() {
        return this.brand;
    }
    public LinkedAccount setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public String getExpires() {
        return this.expires;
    }
    public LinkedAccount setExpires(String expires) {
        this.expires = expires;
        return this;
    }

    public LinkedAccount setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public String getId() {
        return this.id;
    }
    public LinkedAccount setId(String id) {
        this.id = id;
        return this;
    }

    public String getLocalIp() {
        return this.localIp;
    }
    public LinkedAccount setLocalIp(String localIp) {
        this.localIp = localIp;
        return this;
    }

    public String getLocalPort() {
        return this.localPort;
    }
    public LinkedAccount setLocalPort(String localPort) {
        this.localPort = localPort;
        return this;
    }

    public String getPermission() {
        return this.permission;
    }
    public LinkedAccount setPermission(String permission) {
        this.permission = permission;
        return this;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }
    public LinkedAccount setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    public String getRemoteIp() {
        return this.remoteIp;
    }
    public LinkedAccount setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
        return this;
    }

    public String getRemotePort() {
        return this.remotePort;
    }
    public LinkedAccount setRemotePort(String remotePort) {
        this.remotePort = remotePort;
        return this;
    }

    public String getSsid() {
        return this.ssid;
    }
    public LinkedAccount setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public String getToken() {
        return this.token;
    }
    public LinkedAccount setToken(String token) {
        this.token = token;
        return this;
    }

    public LinkedAccount setUrl(String url) {
        this.url = url;
        return this;
    }

    public LinkedAccount setField(String name, Object object) {
        // Matches name against JSON keys such as 'refresh_token'. A name that matches no key goes
        // into the unknown-key map, and the cast holds because super.set returns this.
        return (LinkedAccount) super.set(name, object);
    }

    public LinkedAccount copy() {
        // Object cloning keeps the runtime class, so the result is a LinkedAccount.
        return (LinkedAccount) super.clone();
    }

    /** The home's Geeny account, with the token and expiry the Geeny sign-in returns. */
    public static LinkedAccount geeny(String homeId, String token, long expires) {
        // Chains four setters on a fresh object: brand, homeId, token, and expires converted from
        // long to text. For example, passing 3600 stores "3600". Every other field stays null.
        return new LinkedAccount().setBrand("Geeny").setHomeId(homeId).setToken(token).setExpires(String.valueOf(expires));
    }
}

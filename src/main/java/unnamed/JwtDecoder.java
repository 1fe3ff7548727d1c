/*
 * Reads the payload of a dot-separated token and pulls out its email claim, without checking any
 * signature.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import mobile.alfred.com.alfredmobile.util.Log;

import org.json.JSONObject;

public class JwtDecoder {
    public static String decodePayload(String token) {

        try {
            // The dot is escaped because split takes a regex, where a bare dot matches any
            // character. The second part, at index 1, is the payload.
            String[] split = token.split("\\.");
            return decodeBase64(split[1]);
        } catch (UnsupportedEncodingException e) {
            //Issue decoding base64
            return null;
        }
    }

    private static String decodeBase64(String data) throws UnsupportedEncodingException {

        // URL_SAFE decoding accepts the - and _ alphabet used in such tokens.
        byte[] decoded = Base64.decode(data, Base64.URL_SAFE);

        return new String(decoded, "UTF-8");
    }

    /**
     * Returns null on any failure, such as a payload that is not JSON or has no email key.
     */
    public static String getEmailFromToken(String token) {
        try {
            String tokenExtractedFromRequest = JwtDecoder.decodePayload(token);
            JSONObject jwtObject = new JSONObject(tokenExtractedFromRequest);
            Log.e("JSONObject", jwtObject + "");
            return jwtObject.getString("email");
        } catch (Exception e) {
            return null;
        }
    }



}

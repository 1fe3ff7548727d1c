/*
 * Two static helpers that turn bytes into strings through ByteEncoder: one makes a random nonce
 * and the other an MD5 digest of a password plus salt.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class TokenUtils {

    /**
     * A single SecureRandom instance is shared by all calls.
     */
    private final static Random secureRandom = new SecureRandom();

    public static String generateNonce() {
        //Generates a simple nonce
        byte[] buff = new byte[16];
        // Sixteen bytes give 128 random bits before encoding.
        secureRandom.nextBytes(buff);
        return new String(ByteEncoder.encode(buff));
    }

    /**
     * Hashes password followed by salt with no separator, so ("ab","c") and ("a","bc") give the same
     * result.
     */
    public static String md5Of(String password, String salt){

        String totalStr = password + salt;

        byte[] bytesOfMessage;
        MessageDigest md = null;
        byte[] thedigest = null;

        try {

            // UTF-8 is fixed, so the same text gives the same bytes and digest on every device.
            bytesOfMessage = totalStr.getBytes("UTF-8");
            md = MessageDigest.getInstance("MD5");
            // MD5 always yields 16 bytes, so the encoded length does not depend on the input
            // length.
            thedigest = md.digest(bytesOfMessage);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return new String(ByteEncoder.encode(thedigest));

    }


}

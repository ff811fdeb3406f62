package cz.syrerio.app.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing of PIN codes; the server stores the same hash in AppData.pinCode and Section.pinCode.
 */
public final class SecurityUtils {

    /**
     * SHA-256 of the UTF-8 PIN as lowercase hex, for example "1234" gives "03ac6742...".
     */
    public static String getPinCodeHash(String pinCode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(pinCode.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }

    private SecurityUtils() {
    }
}

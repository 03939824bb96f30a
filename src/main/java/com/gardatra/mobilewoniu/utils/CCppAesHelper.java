/*
 * Holds the app's crypto helpers. One lazily created instance provides AES encryption of strings
 * to hex and back, the time-based 8-digit passcode, and the access settings read from system
 * properties. Nothing is shared between calls, so the methods can be called in any order.
 */
package com.gardatra.mobilewoniu.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Java form of what a native library did for the app: the cipher of the local account store, the
 * dynamic passcode and the access fields of the signed requests.
 * getFieldVar is a stand-in: it gives the settings below (plain defaults the stub server accepts),
 * not the access credentials the native library held.
 */
public class CCppAesHelper {
    private static final String[] FIELD_NAMES = {"mobilewoniu.access.id", "mobilewoniu.access.passwd",
            "mobilewoniu.access.type", "mobilewoniu.access.seed"};
    private static final String[] FIELD_DEFAULTS = {"stub-access-id", "stub-access-passwd",
            "stub-access-type", "stub-access-seed"};

    private static CCppAesHelper instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CCppAesHelper getInstance() {
        if (instance == null)
            instance = new CCppAesHelper();
        return instance;
    }

    private CCppAesHelper() {
    }

    /**
     * AES/ECB/PKCS5Padding with the 16-character seed as key; lower-case hex out.
     */
    public String encode(String plain, String seed) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(seed));
            return Hex.encodeHexString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Checked crypto errors are wrapped as unchecked, so callers of encode need no try
            // block, unlike decode.
            throw new IllegalStateException("encode failed", e);
        }
    }

    /**
     * Fails on odd-length or non-hex input through Hex.decodeHex, and with a cipher exception when
     * the seed differs from the one used to encode.
     */
    public String decode(String encoded, String seed) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(seed));
        return new String(cipher.doFinal(Hex.decodeHex(encoded)), StandardCharsets.UTF_8);
    }

    private SecretKeySpec key(String seed) {
        // The seed's UTF-8 bytes are cut or zero-padded to exactly 16, giving an AES-128 key. A
        // 20-character ASCII seed, for example, uses only its first 16 characters.
        return new SecretKeySpec(Arrays.copyOf(seed.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    /**
     * The 8-digit passcode of the current minute: HMAC-SHA1 keyed with the token data over the
     * minute counter (local minutes since the epoch plus the drift in minutes, 8 bytes big-endian),
     * truncated as in RFC 4226 and taken modulo 10^8.
     */
    public String getPasspodNum(String tokenData, int drift) {
        // Integer division floors to whole minutes. A drift of -1 yields the previous minute's
        // code, and +1 the next minute's.
        long counter = System.currentTimeMillis() / 60000 + drift;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(tokenData.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The low nibble of the last byte picks an offset from 0 to 15, so offset+3 is at most
            // 18 and stays inside the 20-byte SHA-1 result.
            int offset = hash[hash.length - 1] & 0x0F;
            // Masking the top byte with 0x7F keeps the 31-bit value non-negative before the
            // modulo.
            int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                    | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
            // %08d keeps leading zeros. A remainder of 1234567 becomes "01234567".
            return String.format("%08d", binary % 100000000);
        } catch (Exception e) {
            throw new IllegalStateException("passcode failed", e);
        }
    }

    /**
     * 0 access id, 1 access password, 2 access type, 3 seed.
     */
    public String getFieldVar(int index) {
        // Any index outside 0..3 yields an empty string rather than an exception.
        if (index < 0 || index >= FIELD_NAMES.length)
            return "";
        // A system property set under the matching name overrides the built-in default.
        return System.getProperty(FIELD_NAMES[index], FIELD_DEFAULTS[index]);
    }
}

/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, keyed by text taken from
 * a SHA-256 hex digest of the caller's key. encrypt hashes the key, picks a random 16-character
 * hex string as IV, prepends a second random string to the text, runs cipher and Base64-encodes
 * the bytes. decrypt hashes the key the same way, runs cipher in decrypt mode, which
 * Base64-decodes first, and drops the first 16 characters. One Cipher and the key and IV buffers
 * are instance fields that every cipher call overwrites, so an instance carries state from call to
 * call.
 */
package com.weldalia.authentication.internal.dataencryption.utils.crypt;

import android.util.Base64;

import androidx.annotation.VisibleForTesting;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;

import app.logging.ExceptionLogger;

public class CryptLibImpl {
    /**
     * Created once in the constructor and reinitialized on every cipher call.
     */
    private Cipher cipher;
    /**
     * 32 bytes selects AES-256. Bytes past the copied length keep whatever an earlier call left,
     * which is zero at first.
     */
    private byte[] key = new byte[32];
    /**
     * AES block size; filled from the IV text the same way the key buffer is.
     */
    private byte[] iv = new byte[16];

    public CryptLibImpl() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); //NoSuchAlgorithm, NoSuchPadding Exception is thrown
    }

    /**
     * Returns 16 lowercase hex characters: 16 random bytes give 32 hex characters, and since 16 is
     * not greater than 32 the ternary keeps the first 16, the hex of the first 8 bytes.
     */
    private String randomString() {
        SecureRandom random = new SecureRandom();
        int length = 16;
        byte[] bytes = new byte[length];

        random.nextBytes(bytes);
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < length; i++) {
            stringBuilder.append(String.format("%02x",bytes[i]));
        }
        return length > stringBuilder.toString().length()
                ? stringBuilder.toString() : stringBuilder.toString().substring(0,length);
    }

    @VisibleForTesting
    public byte[] cipher(String plainText, String key, EncryptMode encryptMode, String randomString)
            throws UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // The key text is used as its UTF-8 bytes, capped at 32, so a 32-character hex key fills
        // the buffer exactly.
        int len = key.getBytes("UTF-8").length; // length of the key	provided
        if (key.getBytes("UTF-8").length > this.key.length) len = this.key.length;

        // Capped at 16 bytes; a randomString value is 16 ASCII characters and fills the IV.
        int ivlen = randomString.getBytes("UTF-8").length;

        if (randomString.getBytes("UTF-8").length > iv.length) ivlen = iv.length;

        System.arraycopy(key.getBytes("UTF-8"), 0, this.key, 0, len);
        System.arraycopy(randomString.getBytes("UTF-8"), 0, iv, 0, ivlen);

        SecretKeySpec keySpec = new SecretKeySpec(this.key, "AES"); // Create a new SecretKeySpec for the specified key data and algorithm name.

        IvParameterSpec ivSpec = new IvParameterSpec(iv); // Create a new IvParameterSpec instance with the bytes from the specified buffer iv used as initialization vector.

        // Encrypt returns raw cipher bytes, while decrypt expects Base64 text, matching how
        // encrypt and decrypt wrap this method.
        if(encryptMode.equals(EncryptMode.ENCRYPT)) {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);	// Potential InvalidKeyException
            return cipher.doFinal(plainText.getBytes("UTF-8"));
        } else {
            byte[] byteValue;
            try {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                byte[] decodedValue = Base64.decode(plainText.getBytes(), Base64.DEFAULT);
                byteValue=cipher.doFinal(decodedValue);
            } catch (Exception e) {
                // Any failure, such as bad Base64, a wrong key or bad padding, yields 16 zero
                // bytes instead of an exception. decrypt turns them into 16 NUL characters and
                // strips them, returning an empty string.
                return new byte[16];
            }
            return byteValue;
        }
    }

    /**
     * The digest gives 64 hex characters, so size 32 returns the first half and any size of 64 or
     * more returns all 64.
     */
    @VisibleForTesting
    public String hash(String password, int size) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-256"); // NoSuchAlgorithm Exception is thrown

        // Update using the given byte array.
        md.update(password.getBytes("UTF-8"));	// Potential UnsupportedEncoding Exception
        byte[] bytes = md.digest();

        StringBuilder buffer = new StringBuilder();

        for (byte b:bytes) {
            buffer.append(String.format("%02x",b));
        }

        return size > buffer.toString().length()
                ? buffer.toString() : buffer.toString().substring(0,size);
    }

    @NotNull
    public String encrypt(@NotNull String plainText, @NotNull String key) throws Exception {
        String hashedKey = hash(key, 32);
        String randomString = randomString();

        // The prefix comes from a second randomString call, separate from the IV, and fills
        // exactly the first 16-byte block of plain text.
        byte[] encrypted = cipher(randomString() + plainText, hashedKey, CryptLibImpl.EncryptMode.ENCRYPT, randomString);

        return Base64.encodeToString(encrypted, 0);
    }

    @NotNull
    public String decrypt(@NotNull String cipherText, @NotNull String key) throws Exception {
        String out = null;

        byte[] bytes = new byte[0];
        try {
            String hashedKey = hash(key, 32);
            // The IV here is a fresh random value, not the one used to encrypt; under CBC the IV
            // changes only the first decrypted 16-byte block, the block that held the random
            // prefix.
            bytes = cipher(cipherText, hashedKey, CryptLibImpl.EncryptMode.DECRYPT, randomString());
            out = new String(bytes);

            // skip the 16-character random prefix added on encryption
            out = out.substring(16);
        } catch (Exception e) {
            // Reached on any failure, including output shorter than 16 characters; the caller gets
            // an empty string.
            HashMap<String, Object> params = new HashMap<>();
            params.put("Key","CryptLib");
            params.put("Value", "value cipherText is " + cipherText + " and value bytes is " + Arrays.toString(bytes) + " and value out is " + out + " Exception : " + e.getLocalizedMessage());

            ExceptionLogger.logHandledException(new Exception(e.getLocalizedMessage()), params);
            return "";
        }

        return out;
    }

    @VisibleForTesting
    public enum EncryptMode {
        ENCRYPT, DECRYPT;
    }
}

package app.config;

/**
 * Keys of the package store. The project does not have the AES key: it is empty, so decryption
 * fails and the check refuses.
 */
public class CryptoKeys {
    public static final byte[] AES_KEY = new byte[0];
}

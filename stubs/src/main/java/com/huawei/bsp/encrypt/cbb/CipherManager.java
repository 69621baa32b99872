/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * encrypts and decrypts with AES-256/GCM through javax.crypto (version 1, the only one). Output is a
 * random 12-byte IV followed by the cipher text; the char[] forms carry it as Base64 text.
 * The key of a (key type, key name) is, in this order:
 *   - the Base64 AES key in system property bsp.cipher.key.<keyname> or environment variable
 *     BSP_CIPHER_KEY_<KEYNAME> (upper case);
 *   - the file <key dir>/<keytype>_<keyname>.key (Base64), key dir from system property bsp.cipher.keydir or
 *     environment variable BSP_CIPHER_KEYDIR, default <user home>/.dsoe/cipher (one key for every run on
 *     the machine, as the database is one); a missing file is created with a new random key, readable by
 *     its owner only.
 */
package com.huawei.bsp.encrypt.cbb;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.Settings;

public final class CipherManager {
    private static final int VERSION = 1;

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final int KEY_BYTES = 32;

    private static final CipherManager INSTANCE = new CipherManager();

    private final SecureRandom random = new SecureRandom();

    private final Map<String, SecretKey> keys = new ConcurrentHashMap<>();

    private CipherManager() {
    }

    /**
     * Returns the manager of the given algorithm version.
     *
     * @throws CipherException for a version other than 1
     */
    public static CipherManager getInstance(int version) throws CipherException {
        if (version != VERSION) {
            throw new CipherException("Unsupported cipher version " + version);
        }
        return INSTANCE;
    }

    public byte[] encrypt(byte[] plain, KeyType keyType, String keyName) throws CipherException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(keyType, keyName), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain);
            return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
        } catch (GeneralSecurityException e) {
            throw new CipherException("Encryption failed", e);
        }
    }

    public byte[] decrypt(byte[] encrypted, KeyType keyType, String keyName) throws CipherException {
        if (encrypted == null || encrypted.length <= IV_LENGTH) {
            throw new CipherException("Cipher text too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(keyType, keyName),
                new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
            return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new CipherException("Decryption failed", e);
        }
    }

    /**
     * Encrypts text; the result is the Base64 text of the encrypted UTF-8 bytes.
     */
    public char[] encrypt(char[] plain, KeyType keyType, String keyName) throws CipherException {
        byte[] bytes = toBytes(plain);
        try {
            return new String(Base64.getEncoder().encode(encrypt(bytes, keyType, keyName)), StandardCharsets.US_ASCII)
                .toCharArray();
        } finally {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /**
     * Decrypts the Base64 text that encrypt(char[], ...) made.
     */
    public char[] decrypt(char[] encrypted, KeyType keyType, String keyName) throws CipherException {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(new String(encrypted).trim());
        } catch (IllegalArgumentException e) {
            throw new CipherException("Cipher text is not Base64", e);
        }
        byte[] plain = decrypt(bytes, keyType, keyName);
        try {
            CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
            return Arrays.copyOf(chars.array(), chars.limit());
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    private static byte[] toBytes(char[] chars) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        return Arrays.copyOf(buffer.array(), buffer.limit());
    }

    private SecretKey key(KeyType keyType, String keyName) throws CipherException {
        String id = keyType.name().toLowerCase(Locale.ROOT) + "_" + keyName;
        SecretKey key = keys.get(id);
        if (key == null) {
            synchronized (keys) {
                key = keys.get(id);
                if (key == null) {
                    key = new SecretKeySpec(loadKey(keyType, keyName), "AES");
                    keys.put(id, key);
                }
            }
        }
        return key;
    }

    private byte[] loadKey(KeyType keyType, String keyName) throws CipherException {
        String configured = Settings.get("bsp.cipher.key." + keyName, "BSP_CIPHER_KEY_" + keyName.toUpperCase(Locale.ROOT), null);
        if (configured != null) {
            return decodeKey(configured, "setting of key " + keyName);
        }
        String dir = Settings.get("bsp.cipher.keydir", "BSP_CIPHER_KEYDIR", null);
        Path keyDir = dir != null ? Paths.get(dir) : Paths.get(System.getProperty("user.home"), ".dsoe", "cipher");
        Path keyFile = keyDir.resolve(keyType.name().toLowerCase(Locale.ROOT) + "_" + keyName + ".key");
        try {
            if (!Files.exists(keyFile)) {
                createKeyFile(keyDir, keyFile);
            }
            return decodeKey(new String(Files.readAllBytes(keyFile), StandardCharsets.US_ASCII), keyFile.toString());
        } catch (IOException e) {
            throw new CipherException("Cannot read key file " + keyFile, e);
        }
    }

    private void createKeyFile(Path keyDir, Path keyFile) throws IOException {
        Files.createDirectories(keyDir);
        byte[] newKey = new byte[KEY_BYTES];
        random.nextBytes(newKey);
        try {
            Files.createFile(keyFile);
        } catch (FileAlreadyExistsException e) {
            return;
        }
        try {
            Files.setPosixFilePermissions(keyFile, PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException e) {
            keyFile.toFile().setReadable(false, false);
            keyFile.toFile().setReadable(true, true);
        }
        Files.write(keyFile, Base64.getEncoder().encode(newKey));
    }

    private static byte[] decodeKey(String base64, String source) throws CipherException {
        byte[] key;
        try {
            key = Base64.getDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            throw new CipherException("The " + source + " is not Base64", e);
        }
        if (key.length != 16 && key.length != 24 && key.length != KEY_BYTES) {
            throw new CipherException("The " + source + " is not a 128, 192 or 256 bit AES key");
        }
        return key;
    }
}

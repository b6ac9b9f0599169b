/*
 * Tests the AES and RSA encryptors directly and through CryptoUtils and RsaService, using a fresh
 * 2048-bit RSA pair per test. newKeyPair is also used by CryptoFilterTest.
 */
package io.github.dormerix.crypto.support;

import io.github.dormerix.crypto.core.EncodeType;
import io.github.dormerix.crypto.core.EncryptContext;
import io.github.dormerix.crypto.core.IEncryptor;
import io.github.dormerix.crypto.core.encryptor.AesEncryptor;
import io.github.dormerix.crypto.core.encryptor.RsaEncryptor;
import io.github.dormerix.crypto.properties.CryptoProperties;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

public class CryptoUtilsTest {

    /**
     * Mixes non-ASCII text, a space and the characters + / =, which clash with Base64 and URL
     * encoding.
     */
    static final String TEXT = "{\"name\":\"加密 text+/=\"}";
    /**
     * 32 bytes, so AES-256.
     */
    static final String PASSWORD = "0123456789abcdef0123456789abcdef";

    public static String[] newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        // getEncoded gives X.509 for the public key and PKCS#8 for the private key, the formats
        // RsaEncryptor parses.
        return new String[] {
                Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()),
                Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded())};
    }

    @Test
    void aesAndRsaRoundTripInBase64AndHex() throws Exception {
        String[] keys = newKeyPair();
        EncryptContext context = new EncryptContext();
        context.setPassword(PASSWORD);
        context.setPublicKey(keys[0]);
        context.setPrivateKey(keys[1]);
        // One context holds all the keys, so both encryptors run the same checks.
        for (IEncryptor encryptor : new IEncryptor[] {new AesEncryptor(context), new RsaEncryptor(context)}) {
            String hex = encryptor.encrypt(TEXT, EncodeType.HEX);
            assertThat(hex).matches("[0-9a-f]+");
            assertThat(encryptor.decrypt(hex)).isEqualTo(TEXT);
            // decrypt takes no encoding type, so it is expected to accept both hex and DEFAULT
            // output.
            assertThat(encryptor.decrypt(encryptor.encrypt(TEXT, EncodeType.DEFAULT))).isEqualTo(TEXT);
        }
    }

    @Test
    void wrongOrShortKeyFails() {
        String encrypted = CryptoUtils.encryptByAes(TEXT, PASSWORD);
        // A key of valid length but different value is expected to throw rather than return text.
        assertThatThrownBy(() -> CryptoUtils.decryptByAes(encrypted, "fedcba9876543210"))
                .isInstanceOf(RuntimeException.class);
        // "short" is 5 bytes, not a valid AES key length.
        assertThatThrownBy(() -> CryptoUtils.encryptByAes(TEXT, "short"))
                .isInstanceOf(RuntimeException.class);
    }

    @Test
    void rsaServiceDecryptsUrlEncodedValue() throws Exception {
        String[] keys = newKeyPair();
        CryptoProperties properties = new CryptoProperties();
        properties.setPrivateKey(keys[1]);
        String encrypted = CryptoUtils.encryptByRsa("id=42", keys[0]);
        // URL encoding turns + / = into percent escapes, so getRawData is expected to undo that
        // before RSA decryption.
        String urlEncoded = URLEncoder.encode(encrypted, StandardCharsets.UTF_8);
        assertThat(new RsaService(properties).getRawData(urlEncoded)).isEqualTo("id=42");
    }
}

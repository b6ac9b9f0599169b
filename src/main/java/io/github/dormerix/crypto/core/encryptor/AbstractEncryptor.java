/*
 * Implements IEncryptor's encrypt and decrypt once on top of javax.crypto.Cipher, so a subclass
 * only supplies algorithm() and a key for each mode. Text goes to UTF-8 bytes, through the cipher,
 * and out as Hex or Base64 text; decrypt runs the same steps in reverse.
 */
package io.github.dormerix.crypto.core.encryptor;

import io.github.dormerix.crypto.core.EncodeType;
import io.github.dormerix.crypto.core.EncryptContext;
import io.github.dormerix.crypto.core.IEncryptor;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Description : 加解密器的抽象类
 */
public abstract class AbstractEncryptor implements IEncryptor {

    /**
     * Matches the whole string as one or more pairs of hex digits; decrypt uses it to tell hex
     * input from Base64, so an odd count of hex digits falls through to the Base64 decoder.
     */
    private static final Pattern HEX = Pattern.compile("([0-9a-fA-F]{2})+");

    /*
     * ----------------- 下列构造方法可以额外添加加密算法需要的参数 ---------------------------
     */
    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public AbstractEncryptor(EncryptContext context) {
    }

    /**
     * 加密或解密所用的密钥
     *
     * @param mode Cipher.ENCRYPT_MODE 或 Cipher.DECRYPT_MODE
     * @return 密钥
     */
    protected abstract Key getKey(int mode) throws GeneralSecurityException;

    @Override
    public String encrypt(String clientData, EncodeType encodeType) {
        byte[] result = doFinal(Cipher.ENCRYPT_MODE, clientData.getBytes(StandardCharsets.UTF_8));
        // DEFAULT与BASE64一样输出Base64
        return encodeType == EncodeType.HEX
                ? HexFormat.of().formatHex(result)
                : Base64.getEncoder().encodeToString(result);
    }

    @Override
    public String decrypt(String clientData) {
        // The format is judged from the text itself: for example "0a1B" is read as two hex bytes,
        // while "q83v" goes to Base64, and invalid Base64 throws IllegalArgumentException.
        byte[] data = HEX.matcher(clientData).matches()
                ? HexFormat.of().parseHex(clientData)
                : Base64.getDecoder().decode(clientData);
        return new String(doFinal(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
    }

    /**
     * A new Cipher is created and initialised on every call, with the key picked by mode, so no
     * cipher state carries over between calls.
     */
    private byte[] doFinal(int mode, byte[] data) {
        try {
            // 算法名即默认的转换: AES/ECB/PKCS5Padding, RSA/ECB/PKCS1Padding
            Cipher cipher = Cipher.getInstance(algorithm().name());
            cipher.init(mode, getKey(mode));
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException e) {
            throw new RuntimeException(algorithm() + "加解密失败", e);
        }
    }
}

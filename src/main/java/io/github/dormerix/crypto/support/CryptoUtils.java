package io.github.dormerix.crypto.support;

import io.github.dormerix.crypto.core.EncodeType;
import io.github.dormerix.crypto.core.EncryptContext;
import io.github.dormerix.crypto.core.encryptor.AesEncryptor;
import io.github.dormerix.crypto.core.encryptor.RsaEncryptor;

/**
 * Description : 加解密的静态方法, 密文为Base64, 密钥或密文不对时抛出非受检异常
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * RSA私钥解密
     *
     * @param data 密文
     * @param privateKey 私钥(PKCS#8, Base64)
     * @return 明文
     */
    public static String decryptByRsa(String data, String privateKey) {
        EncryptContext context = new EncryptContext();
        context.setPrivateKey(privateKey);
        return new RsaEncryptor(context).decrypt(data);
    }

    /**
     * RSA公钥加密
     *
     * @param data 明文
     * @param publicKey 公钥(X.509, Base64)
     * @return 密文
     */
    public static String encryptByRsa(String data, String publicKey) {
        EncryptContext context = new EncryptContext();
        context.setPublicKey(publicKey);
        return new RsaEncryptor(context).encrypt(data, EncodeType.BASE64);
    }

    /**
     * AES加密
     *
     * @param data 明文
     * @param password 密钥
     * @return 密文
     */
    public static String encryptByAes(String data, String password) {
        return aes(password).encrypt(data, EncodeType.BASE64);
    }

    /**
     * AES解密
     *
     * @param data 密文
     * @param password 密钥
     * @return 明文
     */
    public static String decryptByAes(String data, String password) {
        return aes(password).decrypt(data);
    }

    private static AesEncryptor aes(String password) {
        EncryptContext context = new EncryptContext();
        context.setPassword(password);
        return new AesEncryptor(context);
    }
}

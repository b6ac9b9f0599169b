/*
 * Turns URL-encoded RSA ciphertext, such as a GET parameter, back into plain text using the
 * private key from CryptoProperties.
 */
package io.github.dormerix.crypto.support;

import io.github.dormerix.crypto.properties.CryptoProperties;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Description : 将照常考的加密做个简易的封装
 */
public class RsaService {

    private final CryptoProperties cryptoProperties;

    /**
     * constructor
     *
     * @param cryptoProperties 加密配置
     */
    public RsaService(CryptoProperties cryptoProperties) {
        this.cryptoProperties = cryptoProperties;
    }

    /**
     * Description : 将GET请求过来的地址用RSA加密解密
     *
     * @param data 欲解密的字段
     * @return java.lang.String
     */
    public String getRawData(String data) {
        // 先URL转义
        data = URLDecoder.decode(data, StandardCharsets.UTF_8);
        // 然后用私钥解密
        String secretKey = this.cryptoProperties.getPrivateKey();
        // URL decoding turns '+' into a space, so a literal '+' in the ciphertext has to arrive as
        // %2B.
        return CryptoUtils.decryptByRsa(data, secretKey);
    }

}

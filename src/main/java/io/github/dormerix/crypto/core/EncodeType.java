package io.github.dormerix.crypto.core;

/**
 * Description : 格式化编码类型
 */
public enum EncodeType {
    /**
     * 经过AES加密后的字段内容<br>
     * 如果加密的公钥是RSA, 则采用对应的方式进行解译并输出
     */
    DEFAULT,
    /**
     * AES加密后需要经过Base64编码
     */
    BASE64,
    /**
     * AES加密后要经过HEX十六进行格式化输出
     */
    HEX
}

package io.github.dormerix.crypto.core;

import lombok.Data;

/**
 * Description : 加解密器的上下文, 存放加密算法需要的参数
 */
@Data
public class EncryptContext {
    /**
     * AES的密钥, 其UTF-8字节长度为16、24或32
     */
    private String password;

    /**
     * RSA的公钥(X.509, Base64)
     */
    private String publicKey;

    /**
     * RSA的私钥(PKCS#8, Base64)
     */
    private String privateKey;
}

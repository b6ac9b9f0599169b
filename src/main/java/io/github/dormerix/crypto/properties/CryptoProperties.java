package io.github.dormerix.crypto.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Description : 响应加密、请求解密配置
 */
@ConfigurationProperties(prefix = "crypto.endpoint")
@Data
public class CryptoProperties {
    /**
     * 是否启动交互加解密
     */
    private boolean enabled;

    /**
     * 对于存放加密类型的请求头KEY
     */
    private String headerFlag = "X-Encrypt-Key";

    /**
     * RSA加密的公钥
     */
    private String publicKey;

    /**
     * RSA加密的私钥
     */
    private String privateKey;
}

/*
 * Symmetric encryptor whose key is the UTF-8 bytes of the context password, built once and used
 * for both encryption and decryption.
 */
package io.github.dormerix.crypto.core.encryptor;

import io.github.dormerix.crypto.core.AlgorithmType;
import io.github.dormerix.crypto.core.EncryptContext;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * Description : AES加解密器, 密钥为password的UTF-8字节
 */
public class AesEncryptor extends AbstractEncryptor {

    private final Key key;

    /**
     * 构造方法
     *
     * @param context 上下文, 需要password
     */
    public AesEncryptor(EncryptContext context) {
        super(context);
        // The key length is not checked here: SecretKeySpec accepts, for example, 5 bytes, and the
        // error appears only when the cipher runs. A null password throws NullPointerException at
        // this point.
        this.key = new SecretKeySpec(context.getPassword().getBytes(StandardCharsets.UTF_8), "AES");
    }

    @Override
    public AlgorithmType algorithm() {
        return AlgorithmType.AES;
    }

    @Override
    protected Key getKey(int mode) {
        return key;
    }
}

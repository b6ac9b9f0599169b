/*
 * RSA encryptor that keeps the two Base64 key strings and parses the needed one on every getKey
 * call. The public key is used for encryption and the private key for everything else.
 */
package io.github.dormerix.crypto.core.encryptor;

import io.github.dormerix.crypto.core.AlgorithmType;
import io.github.dormerix.crypto.core.EncryptContext;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Description : RSA加解密器, 公钥加密, 私钥解密
 */
public class RsaEncryptor extends AbstractEncryptor {

    private final String publicKey;
    private final String privateKey;

    /**
     * 构造方法
     *
     * @param context 上下文, 加密需要publicKey, 解密需要privateKey
     */
    public RsaEncryptor(EncryptContext context) {
        super(context);
        this.publicKey = context.getPublicKey();
        this.privateKey = context.getPrivateKey();
    }

    @Override
    public AlgorithmType algorithm() {
        return AlgorithmType.RSA;
    }

    @Override
    protected Key getKey(int mode) throws GeneralSecurityException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // Any mode other than ENCRYPT_MODE, decryption included, takes the private-key path. So a
        // context holding only a public key can encrypt but not decrypt: decoding the null key
        // string throws.
        if(mode == Cipher.ENCRYPT_MODE) {
            return keyFactory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        }
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
    }
}

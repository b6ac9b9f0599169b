package io.github.dormerix.crypto.core.encryptor;

import io.github.dormerix.crypto.core.EncryptContext;
import io.github.dormerix.crypto.core.IEncryptor;

/**
 * Description : 加解密器的抽象类
 */
public abstract class AbstractEncryptor implements IEncryptor {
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
}

package io.github.dormerix.crypto.core;

/**
 * Description : 加密器
 */
public interface IEncryptor {
    /**
     * 加密算法
     *
     * @return 返回加密算法的类型
     */
    AlgorithmType algorithm();

    /**
     * 加密方法
     *
     * @param clientData 待加密内容
     * @param encodeType 加密结果的格式化输出
     * @return 直接加密出来的结果
     */
    String encrypt(String clientData, EncodeType encodeType);

    /**
     * 解密方法
     *
     * @param clientData 待解密内容
     * @return 解密之后的原内容
     */
    String decrypt(String clientData);
}

package io.github.dormerix.crypto.core;

/**
 * Description : 加密算法类型
 */
public enum AlgorithmType {
    /**
     * 对称加密AES
     */
    AES,
    /**
     * 非对称加密RSA
     */
    RSA
}

/*
 * Captures everything a controller writes into an in-memory buffer, then encrypts it with a fresh
 * AES key whose RSA-encrypted form goes into a header. The writer and the output stream both feed
 * the same buffer. Nothing reaches the real response until the caller writes the string returned
 * by getEncryptContent.
 */
package io.github.dormerix.crypto.wrapper;

import io.github.dormerix.crypto.properties.CryptoProperties;
import io.github.dormerix.crypto.support.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Description : 加密响应体的响应包装器, controller写出的内容只留在内存中
 */
public class CryptoResponseWrapper extends HttpServletResponseWrapper {

    /**
     * Shared across all requests; SecureRandom is thread-safe.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final CryptoProperties cryptoProperties;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Text written here stays in the encoder's buffer until flushed, so this writer must be
     * flushed before the byte buffer is read.
     */
    private final PrintWriter writer = new PrintWriter(new OutputStreamWriter(buffer, StandardCharsets.UTF_8));
    private final ServletOutputStream outputStream = new ServletOutputStream() {
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void setWriteListener(WriteListener writeListener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void write(int b) {
            buffer.write(b);
        }
    };

    /**
     * 构造方法
     *
     * @param response 原响应
     * @param cryptoProperties 加密属性
     */
    public CryptoResponseWrapper(HttpServletResponse response, CryptoProperties cryptoProperties) {
        super(response);
        this.cryptoProperties = cryptoProperties;
    }

    @Override
    public ServletOutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public PrintWriter getWriter() {
        return writer;
    }

    @Override
    public void flushBuffer() {
        // Only flushes into the buffer and does not call super. So a flush by the controller does
        // not commit the real response, and headers set afterwards still take effect.
        writer.flush();
    }

    /**
     * 用新的随机AES密钥加密留下的响应体, 并把用公钥加密的密钥放到给定响应的请求头中
     *
     * @param response 要写出的响应
     * @return Base64的密文
     */
    public String getEncryptContent(HttpServletResponse response) {
        // Without this flush, text still held by the writer would be missing from the encrypted
        // body.
        writer.flush();
        // 24个随机字节的Base64正好是32个字符
        byte[] random = new byte[24];
        RANDOM.nextBytes(random);
        // The 32-character password is 32 UTF-8 bytes, a valid AES-256 key length.
        String password = Base64.getEncoder().encodeToString(random);
        // Each call draws a new key, and setHeader replaces the earlier value. So only the content
        // from the latest call matches the header.
        response.setHeader(cryptoProperties.getHeaderFlag(), CryptoUtils.encryptByRsa(password, cryptoProperties.getPublicKey()));
        // Must happen before the caller obtains the real writer, or the encoding does not apply.
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        return CryptoUtils.encryptByAes(buffer.toString(StandardCharsets.UTF_8), password);
    }
}

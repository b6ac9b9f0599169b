/*
 * Replaces a request's body with its decrypted form. The constructor reads the whole original body
 * once, so the wrapper must be built before anything else consumes that stream. Later readers get
 * the plaintext from memory.
 */
package io.github.dormerix.crypto.wrapper;

import io.github.dormerix.crypto.properties.CryptoProperties;
import io.github.dormerix.crypto.support.CryptoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * Description : 解密请求体的请求包装器
 */
public class CryptoRequestWrapper extends HttpServletRequestWrapper {

    /**
     * 解密之后的请求体
     */
    private final byte[] body;

    /**
     * 构造方法, 用私钥解出请求头中的AES密钥, 再用它解密请求体
     *
     * @param request 原请求
     * @param cryptoProperties 加密属性
     * @throws IOException 读取请求体失败
     */
    public CryptoRequestWrapper(HttpServletRequest request, CryptoProperties cryptoProperties) throws IOException {
        super(request);
        // The header is mandatory; without it construction fails with IllegalArgumentException
        // before the body is read.
        String encryptKey = request.getHeader(cryptoProperties.getHeaderFlag());
        if(encryptKey == null) {
            throw new IllegalArgumentException("缺少请求头: " + cryptoProperties.getHeaderFlag());
        }
        // The header carries the AES password encrypted with RSA, and the configured private key
        // recovers it.
        String password = CryptoUtils.decryptByRsa(encryptKey, cryptoProperties.getPrivateKey());
        String content = StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8);
        // trim drops surrounding whitespace or a trailing newline from the Base64 ciphertext. The
        // plaintext is stored as UTF-8 bytes.
        this.body = CryptoUtils.decryptByAes(content.trim(), password).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public ServletInputStream getInputStream() {
        // A new stream per call lets the body be read more than once, each time from the start.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                return inputStream.available() == 0;
            }

            @Override
            public boolean isReady() {
                // The data is already in memory, so reads never block. Asynchronous reading
                // through a listener is not supported.
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return inputStream.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // Decodes as UTF-8 to match how the body was stored, whatever charset the request
        // declares.
        return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
    }
}

package io.github.dormerix.crypto.anotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记该controller中所有请求都需要或方法上标记请求用加密的请求方式 或者 所有响应都加密(ResponseBody的方式)
 * 不支持IOC容器加载的controller，即只支持SpringMVC的controller
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CryptoEndpoint {
    /**
     * 请求是否需要解密
     */
    boolean decryptRequest() default true;

    /**
     * 是否需要加密返回
     */
    boolean encryptResponse() default false;
}

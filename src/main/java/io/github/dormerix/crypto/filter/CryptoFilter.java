/*
 * Servlet filter that acts on POST requests only: it resolves the Spring MVC handler method the
 * request will reach and reads its CryptoEndpoint annotation, method first and then class. It
 * wraps the request in CryptoRequestWrapper when decryptRequest is true and the response in
 * CryptoResponseWrapper when encryptResponse is true, then runs the chain. Afterwards it replaces
 * the response body with the wrapper's encrypted content. Requests with any other method, no
 * handler method or no annotation pass through unchanged.
 */
package io.github.dormerix.crypto.filter;

import io.github.dormerix.crypto.anotation.CryptoEndpoint;
import io.github.dormerix.crypto.properties.CryptoProperties;
import io.github.dormerix.crypto.wrapper.CryptoRequestWrapper;
import io.github.dormerix.crypto.wrapper.CryptoResponseWrapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.util.ObjectUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.util.ServletRequestPathUtils;

/**
 * Description : 加密过滤器
 */
public class CryptoFilter implements Filter {

    private static final Logger			log = LoggerFactory.getLogger(CryptoFilter.class);
    private final CryptoProperties			cryptoProperties;
    /**
     * This mapping is used only to find the handler ahead of the DispatcherServlet; the filter
     * does not dispatch the request itself.
     */
    private final RequestMappingHandlerMapping	requestMappingHandlerMapping;

    /**
     * 构造方法
     *
     * @param cryptoProperties  加密属性
     * @param requestMappingHandlerMapping SpringMVC实例化过程中自带的映射器
     */
    public CryptoFilter(
            CryptoProperties cryptoProperties,
            RequestMappingHandlerMapping requestMappingHandlerMapping
    ) {
        this.cryptoProperties = cryptoProperties;
        this.requestMappingHandlerMapping = requestMappingHandlerMapping;
    }

    /* ========================================================================== */
    @Override
    public void doFilter(
            ServletRequest request,
            ServletResponse response,
            FilterChain chain
    ) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        // 只处理POST请求
        if(!HttpMethod.POST.matches(httpRequest.getMethod())) {
            chain.doFilter(request, response);
            return;
        }

        // 检查是否需要加密
        CryptoEndpoint cryptoEndpoint = getCryptoEndpointAnnotation(httpRequest);
        // Null covers four cases: no matching handler, a handler that is not a HandlerMethod, no
        // annotation, and a lookup that threw.
        if(cryptoEndpoint == null) {
            chain.doFilter(request, response);
            return;
        }

        // 创建请求包装器
        CryptoRequestWrapper requestWrapper = null;
        // With the defaults (decryptRequest true, encryptResponse false) only the request is
        // wrapped; if both flags are false, nothing is wrapped but the chain still runs here.
        if(cryptoEndpoint.decryptRequest()) {
            requestWrapper = new CryptoRequestWrapper(httpRequest, cryptoProperties);
        }

        // 创建响应包装器
        CryptoResponseWrapper responseWrapper = null;
        if(cryptoEndpoint.encryptResponse()) {
            responseWrapper = new CryptoResponseWrapper(httpResponse, cryptoProperties);
        }

        // 使用包装后的请求和响应继续过滤链处理
        try {
            // A wrapper is passed only if it was created; otherwise the original object goes on,
            // because defaultIfNull treats a null wrapper as empty.
            chain.doFilter(
                    defaultIfNull(requestWrapper, request),
                    defaultIfNull(responseWrapper, response));
        } finally {
            // A committed response (sendError, say) goes out as it is; reset() would throw. This
            // runs even when the chain threw.
            if(responseWrapper != null && !response.isCommitted()) {
                // reset() drops buffered output, status and headers; the status is set again.
                int status = httpResponse.getStatus();
                response.reset();
                httpResponse.setStatus(status);
                // The encrypted text is produced after reset and the restored status, and it is
                // written through the underlying response's writer, not the wrapper's.
                String encryptContent = responseWrapper.getEncryptContent(httpResponse);
                response.getWriter().write(encryptContent);
            }
        }
    }
    /* ======================================== 私有方法 ===================================== */

    /**
     * 检查controller中是否有加密注解标识, 方法上的注解优先级高于类上的注解
     *
     * @param request 请求
     * @return 请求加密注解
     */
    private CryptoEndpoint getCryptoEndpointAnnotation(HttpServletRequest request) {
        try {
            // Any exception during lookup is logged below and treated as no annotation.
            // The path-pattern mapping needs the path that the DispatcherServlet parses later on.
            ServletRequestPathUtils.parseAndCache(request);
            // Returns null when no mapping matches; interceptors carried in the chain are ignored
            // here.
            HandlerExecutionChain handlerChain = requestMappingHandlerMapping.getHandler(request);
            if(handlerChain == null) {
                return null;
            }

            // Guards the cast below; any other handler type counts as unannotated.
            if(!(handlerChain.getHandler() instanceof HandlerMethod)) {
                return null;
            }

            HandlerMethod handlerMethod = (HandlerMethod) handlerChain.getHandler();

            // 首先查看方法级别注解
            CryptoEndpoint methodAnnotation = handlerMethod.getMethodAnnotation(CryptoEndpoint.class);
            // A method annotation replaces the class annotation as a whole, flags included: a
            // method marked @CryptoEndpoint(encryptResponse = true) gives both flags true,
            // whatever the class sets.
            if(methodAnnotation != null) {
                return methodAnnotation;
            }

            // 然后查看类级别注解
            return handlerMethod.getBeanType().getAnnotation(CryptoEndpoint.class);
        }
        catch (Exception e) {
            // Only the message is logged, not the stack trace, and the request then goes on
            // unencrypted.
            log.warn("获取加密注解失败: {}", e.getMessage());
            return null;
        }
    }

    /* ========================================================================== */
    @Override
    public void init(FilterConfig filterConfig) {
        // Filter初始化方法
    }

    @Override
    public void destroy() {
        // Filter销毁方法
    }

    /**
     * 如果值是null就使用默认值
     *
     * @param object 待判断的值
     * @param defaultValue 默认值
     * @return 给定value或defaultValue
     */
    public static <T> T defaultIfNull(T object, T defaultValue) {
        // ObjectUtils.isEmpty is true for null and for empty strings, arrays, collections, maps
        // and Optionals; for the wrapper types passed here it acts as a plain null check.
        return ObjectUtils.isEmpty(object) ? defaultValue : object;
    }
}

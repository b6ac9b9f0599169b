/*
 * Registers the servlet filter for crypto endpoints and the RSA and JSON helper beans, but only
 * when crypto.endpoint.enabled is the string true. If the property is absent or has any other
 * value, none of the three beans exist. CryptoProperties is bound from configuration and shared by
 * the filter and RsaService.
 */
package io.github.dormerix.crypto.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import io.github.dormerix.crypto.filter.CryptoFilter;
import io.github.dormerix.crypto.properties.CryptoProperties;
import io.github.dormerix.crypto.support.CryptoService;
import io.github.dormerix.crypto.support.RsaService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Description : 自动配置, crypto.endpoint.enabled=true 时生效
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "crypto.endpoint", name = "enabled", havingValue = "true")
@EnableConfigurationProperties(CryptoProperties.class)
public class CryptoAutoConfiguration {

    /**
     * 注册加密过滤器
     *
     * @param cryptoProperties 加密属性
     * @param requestMappingHandlerMapping SpringMVC的映射器
     * @return 过滤器的注册
     */
    @Bean
    public FilterRegistrationBean<CryptoFilter> cryptoFilter(
            CryptoProperties cryptoProperties,
            RequestMappingHandlerMapping requestMappingHandlerMapping
    ) {
        // Built with no URL patterns, so Spring Boot applies the filter to all paths. It also
        // needs a RequestMappingHandlerMapping bean, so it only works in a Spring MVC app.
        return new FilterRegistrationBean<>(new CryptoFilter(cryptoProperties, requestMappingHandlerMapping));
    }

    @Bean
    public RsaService rsaService(CryptoProperties cryptoProperties) {
        return new RsaService(cryptoProperties);
    }

    /**
     * Bean methods are not proxied, which works because none of them calls another. CryptoService
     * reuses the context's ObjectMapper.
     */
    @Bean
    public CryptoService cryptoService(ObjectMapper objectMapper) {
        return new CryptoService(objectMapper);
    }
}

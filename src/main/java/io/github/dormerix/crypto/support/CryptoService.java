/*
 * Wraps a caller-supplied Jackson ObjectMapper with small JSON helpers. A failed serialisation is
 * logged and returns an empty string, while a failed parse throws an unchecked RuntimeException.
 */
package io.github.dormerix.crypto.support;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

/**
 * Description : 与加密相关的一些常用方法JSON的转换等
 */
public class CryptoService {

    /**
     * Description : ObjectMapper
     */
    private final ObjectMapper objectMapper;

    /**
     * Description : constructor
     *
     * @param objectMapper
     */
    public CryptoService(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Description : 对象转Json字符串
     *
     * @param object
     * @return java.lang.String
     */
    public String objectToJson(Object object) {
        try {
            return objectMapper.writeValueAsString(object);
        }
        catch (JsonProcessingException jsonProcessingException) {
            logger.error("对象转换Json失败", jsonProcessingException);
            // Callers get an empty string instead of an exception, and the cause shows up only in
            // the error log.
            return "";
        }
    }

    /**
     * Description : 将Json序列化为java对象
     *
     * @param content 欲转换的内容
     * @param clz 转义之后希望回来的类型
     * @return T 泛型对象
     */
    public <T> T jsonToObj(String content, Class<T> clz) {
        try {
            // 将Json序列化为java对象
            return objectMapper.readValue(content, clz);
        }
        catch (JsonProcessingException e) {
            // The checked JsonProcessingException is wrapped so callers need no catch; it stays
            // attached as the cause.
            throw new RuntimeException("反序列化失败", e);
        }
    }

    /**
     * 将对象转换为 Map
     *
     * @param obj 给定待转换的对象
     * @return 转换之后的Map对象
     */
    public Map<String, Object> objToMap(Object obj) {
        // Null and empty values (empty string, collection, map or array) give a new empty HashMap
        // and never reach convertValue.
        if(ObjectUtils.isEmpty(obj)) {
            return new HashMap<>();
        }
        // 使用 ObjectMapper 将对象转换为 Map
        return objectMapper.convertValue(obj, Map.class);
    }

    /**
     * Description : 对象转Json字符串 忽略null字段
     *
     * @param object
     * @return java.lang.String
     */
    public String objectToJsonIgnoreNull(Object object) {
        try {
            // 使用副本, 避免影响共享的ObjectMapper
            ObjectMapper ignoreNullMapper = objectMapper.copy();
            ignoreNullMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            return ignoreNullMapper.writeValueAsString(object);
        }
        catch (JsonProcessingException jsonProcessingException) {
            logger.error("对象转换Json失败", jsonProcessingException);
            return "";
        }
    }
}

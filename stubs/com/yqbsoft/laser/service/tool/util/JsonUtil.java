/*
 * Stand-in for the framework's JSON binder (the framework is not served): hands the work to Jackson.
 * Unknown fields are ignored, decimals stay exact; text that is not JSON gives null.
 */
package com.yqbsoft.laser.service.tool.util;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {

    private static final JsonUtil NORMAL = new JsonUtil(JsonInclude.Include.ALWAYS);

    private static final JsonUtil NON_DEFAULT = new JsonUtil(JsonInclude.Include.NON_DEFAULT);

    private final ObjectMapper mapper;

    private JsonUtil(JsonInclude.Include include) {
        mapper = new ObjectMapper().setSerializationInclusion(include)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    }

    public static JsonUtil buildNormalBinder() {
        return NORMAL;
    }

    public static JsonUtil buildNonDefaultBinder() {
        return NON_DEFAULT;
    }

    public <T> T getJsonToObject(String json, Class<T> type) {
        return read(json, mapper.constructType(type));
    }

    public <T> List<T> getJsonToList(String json, Class<T> type) {
        return read(json, mapper.getTypeFactory().constructCollectionType(List.class, type));
    }

    public <K, V> Map<K, V> getJsonToMap(String json, Class<K> keyType, Class<V> valueType) {
        return read(json, mapper.getTypeFactory().constructMapType(Map.class, keyType, valueType));
    }

    public String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private <T> T read(String json, JavaType type) {
        try {
            return json == null ? null : mapper.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}

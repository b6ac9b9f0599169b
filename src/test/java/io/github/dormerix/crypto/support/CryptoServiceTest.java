/*
 * Unit tests for CryptoService's JSON helpers, built on a plain ObjectMapper.
 */
package io.github.dormerix.crypto.support;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class CryptoServiceTest {

    private final CryptoService cryptoService = new CryptoService(new ObjectMapper());

    @Test
    void convertsJsonBothWaysAndToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "a");
        map.put("empty", null);
        String json = cryptoService.objectToJson(map);
        // objectToJson keeps null fields, while objectToJsonIgnoreNull drops them.
        assertThat(json).contains("\"empty\":null");
        assertThat(cryptoService.jsonToObj(json, Map.class)).isEqualTo(map);
        assertThat(cryptoService.objectToJsonIgnoreNull(map)).isEqualTo("{\"name\":\"a\"}");
        // An empty list maps to an empty map, and a record maps by its components.
        assertThat(cryptoService.objToMap(List.of())).isEmpty();
        assertThat(cryptoService.objToMap(new Point(1, 2))).containsEntry("x", 1).containsEntry("y", 2);
    }

    @Test
    void parseFailureThrowsUnchecked() {
        assertThatThrownBy(() -> cryptoService.jsonToObj("{broken", Map.class))
                .isInstanceOf(RuntimeException.class);
        // A plain ObjectMapper cannot serialize an object with no properties. Unlike jsonToObj,
        // objectToJson is expected to return an empty string rather than throw.
        assertThat(cryptoService.objectToJson(new Object())).isEmpty();
    }

    record Point(int x, int y) {
    }
}

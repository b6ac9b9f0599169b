/*
 * Boots the app on a random port with crypto endpoints enabled and posts through TestRestTemplate,
 * encrypting the body and key header as a client would. KEYS is set before the context starts and
 * feeds both the server properties and the client-side encryption and decryption. The nested
 * controllers cover a class-level annotation, method-level overrides and an unannotated
 * controller. A separate context runner checks the enable switch.
 */
package io.github.dormerix.crypto.filter;

import io.github.dormerix.crypto.anotation.CryptoEndpoint;
import io.github.dormerix.crypto.config.CryptoAutoConfiguration;
import io.github.dormerix.crypto.support.CryptoService;
import io.github.dormerix.crypto.support.CryptoUtils;
import io.github.dormerix.crypto.support.CryptoUtilsTest;
import io.github.dormerix.crypto.support.RsaService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "crypto.endpoint.enabled=true")
class CryptoFilterTest {

    static String[] KEYS;
    /**
     * 16 bytes, so AES-128.
     */
    static final String PASSWORD = "0123456789abcdef";
    /**
     * The non-ASCII name checks that UTF-8 survives decryption.
     */
    static final String JSON = "{\"name\":\"张三\"}";

    @Autowired
    TestRestTemplate rest;

    @DynamicPropertySource
    static void keys(DynamicPropertyRegistry registry) throws Exception {
        KEYS = CryptoUtilsTest.newKeyPair();
        registry.add("crypto.endpoint.public-key", () -> KEYS[0]);
        registry.add("crypto.endpoint.private-key", () -> KEYS[1]);
    }

    /**
     * With encrypt on, this mirrors the format the server expects. The AES password is
     * RSA-encrypted under X-Encrypt-Key, which must match the configured header flag. The body is
     * replaced by its Base64 AES ciphertext.
     */
    ResponseEntity<String> post(String path, String body, boolean encrypt) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if(encrypt) {
            headers.set("X-Encrypt-Key", CryptoUtils.encryptByRsa(PASSWORD, KEYS[0]));
            body = CryptoUtils.encryptByAes(body, PASSWORD);
        }
        return rest.postForEntity(path, new HttpEntity<>(body, headers), String.class);
    }

    @Test
    void encryptedPostReachesControllerDecrypted() {
        // Echo comes back as plain JSON, so the class-level annotation alone decrypts the request
        // but leaves the response unencrypted.
        assertThat(post("/crypto/echo", JSON, true).getBody()).isEqualTo(JSON);
    }

    @Test
    void encryptsResponseWithControllerStatus() {
        ResponseEntity<String> response = post("/crypto/created", JSON, true);
        assertThat(response.getStatusCodeValue()).isEqualTo(201);
        // Client side of the reply: the private key recovers the per-response AES password from
        // the header.
        String password = CryptoUtils.decryptByRsa(response.getHeaders().getFirst("X-Encrypt-Key"), KEYS[1]);
        assertThat(CryptoUtils.decryptByAes(response.getBody(), password)).isEqualTo(JSON);
        // Spring的sendError(400)已提交响应, 照原样发出
        assertThat(post("/crypto/created", "{broken", true).getStatusCodeValue()).isEqualTo(400);
    }

    @Test
    void untouchedWhereNoDecryptIsAsked() {
        // A method with decryptRequest = false and an unannotated controller both take the plain
        // body as it is.
        assertThat(post("/crypto/plain", JSON, false).getBody()).isEqualTo(JSON);
        assertThat(post("/open", JSON, false).getBody()).isEqualTo(JSON);
        // A GET carrying the value in the query string has no body to decrypt and still answers in
        // clear text.
        assertThat(rest.getForObject("/crypto/echo?value={v}", String.class, JSON)).isEqualTo(JSON);
    }

    @Test
    void postWithoutHeaderNeverReachesController() {
        // Without the key header the request fails on the server instead of reaching echo. Only
        // the 5xx class is asserted.
        assertThat(post("/crypto/echo", JSON, false).getStatusCode().is5xxServerError()).isTrue();
    }

    @Test
    void nothingExistsUnlessEnabled() {
        // Setting enabled=false and leaving the property unset (only header-flag given) must both
        // leave out all three beans.
        for (String property : new String[] {"crypto.endpoint.enabled=false", "crypto.endpoint.header-flag=X"}) {
            new WebApplicationContextRunner()
                    .withConfiguration(AutoConfigurations.of(CryptoAutoConfiguration.class))
                    .withPropertyValues(property)
                    .run(context -> assertThat(context).doesNotHaveBean(FilterRegistrationBean.class)
                            .doesNotHaveBean(RsaService.class).doesNotHaveBean(CryptoService.class));
        }
    }

    @SpringBootApplication
    @Import({CryptoController.class, OpenController.class})
    static class TestApplication {
    }

    @RestController
    @CryptoEndpoint
    static class CryptoController {
        @PostMapping("/crypto/echo")
        String echo(@RequestBody String body) {
            return body;
        }

        @GetMapping("/crypto/echo")
        String get(@RequestParam String value) {
            return value;
        }

        /**
         * The method-level annotation turns on response encryption, and the 201 status shows the
         * controller's status survives the wrapping.
         */
        @CryptoEndpoint(encryptResponse = true)
        @PostMapping("/crypto/created")
        ResponseEntity<Map<String, Object>> created(@RequestBody Map<String, Object> body) {
            return ResponseEntity.status(201).body(body);
        }

        /**
         * Overrides the class-level annotation to skip request decryption.
         */
        @CryptoEndpoint(decryptRequest = false)
        @PostMapping("/crypto/plain")
        String plain(@RequestBody String body) {
            return body;
        }
    }

    @RestController
    static class OpenController {
        @PostMapping("/open")
        String open(@RequestBody String body) {
            return body;
        }
    }
}

/*
 * Checks two behaviours of the running application over HTTP. The first is the /test123 plain-text
 * reply and its 400 status when card_number is not numeric. The second is the P5CONFIG.USE_API
 * switch: the test turns it off, expects client and card requests to fail with a 500 and a fixed
 * message, then turns it back on and expects the same requests to succeed.
 */
package ru.elvanix.api_oc;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

class ApiOcApplicationTests extends ApiTestSupport {

    @Test
    void test123AnswersAndRefusesNonNumericCardNumber() {
        assertThat(rest.getForObject("/test123?id_cont=ASD&card_number=2354345435", String.class))
                .isEqualTo("MyMethod OK");
        assertThat(status("/test123?id_cont=ASD&card_number=abc")).isEqualTo(400);
    }

    @Test
    void useApiGateStopsClientAndCardHandlers() {
        // The nanoTime suffix keeps the name unique, so the count of clients with this name sees
        // only rows from this run.
        String name = "Gate" + System.nanoTime();
        long cardNum = newCard();
        String[] urls = { "/client/add_client?client_name=" + name, "/card/chg_holder?card_num=" + cardNum + "&card_holder=" + name };
        try {
            // This updates every P5CONFIG row, so the finally block must restore USE_API = 1, or
            // every later test on the same database would get the 500 answer.
            jdbcTemplate.update("UPDATE P5CONFIG SET USE_API = 0");
            for (String url : urls) {
                ResponseEntity<Map> answer = rest.getForEntity(url, Map.class);
                assertThat(answer.getStatusCode().value()).isEqualTo(500);
                assertThat(answer.getBody().get("message")).isEqualTo("Your version of Database doesn't support API.");
            }
            assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM clients WHERE client_name = ?", Integer.class, name)).isZero();
        } finally {
            jdbcTemplate.update("UPDATE P5CONFIG SET USE_API = 1");
        }
        // Repeating the same URLs with the flag back on shows that the earlier 500s came from the
        // flag and not from bad parameters.
        for (String url : urls) {
            assertThat(status(url)).isEqualTo(200);
        }
        assertThat(jdbcTemplate.queryForObject("SELECT CARD_HOLDER FROM ECFIL012 WHERE GR_NOMER = ?", String.class, cardNum)).isEqualTo(name);
    }
}

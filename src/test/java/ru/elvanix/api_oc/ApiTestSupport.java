/*
 * Gives the handler tests a base class that starts the full application on a random port and
 * injects an HTTP client and a JdbcTemplate on the same database. Its helpers call an endpoint and
 * assert a 200, then return the JSON body, one numeric field, a bare integer body or only the
 * status. The creation helpers chain: newOnlineCard calls newOnlineClient (which calls newClient),
 * then newCard and issue. Each test therefore builds fresh rows and does not depend on rows made
 * by other tests.
 */
package ru.elvanix.api_oc;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

// Общее для тестов обработчиков: HTTP-вызовы против заглушки БД (stubs/start-db.sh) и новые клиенты и карты
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class ApiTestSupport {

    /**
     * Seeded from the clock so values differ between runs. For example, millis 1_700_000_012_345 %
     * 100_000_000 = 12_345, and times 1000 gives 12_345_000. Each incrementAndGet adds one, giving
     * unique client-name suffixes and card numbers within the JVM.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100_000_000L * 1000);

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    protected Map<String, Object> json(String url) {
        ResponseEntity<Map> answer = rest.getForEntity(url, Map.class);
        // as(url) labels a failed status assertion with the URL that was called.
        assertThat(answer.getStatusCode().value()).as(url).isEqualTo(200);
        return answer.getBody();
    }

    protected int code(String url, String field) {
        // Casts through Number so the call works whatever numeric type the JSON parser chose for
        // the field.
        return ((Number) json(url).get(field)).intValue();
    }

    protected int number(String url) {
        ResponseEntity<String> answer = rest.getForEntity(url, String.class);
        assertThat(answer.getStatusCode().value()).as(url).isEqualTo(200);
        // The body must be a bare integer; parseInt throws on any other text, which fails the
        // test.
        return Integer.parseInt(answer.getBody());
    }

    protected int status(String url) {
        return rest.getForEntity(url, String.class).getStatusCode().value();
    }

    protected int intOf(Map<String, Object> row, String column) {
        return ((Number) row.get(column)).intValue();
    }

    protected double decimal(String sql, Object... args) {
        return jdbcTemplate.queryForObject(sql, Double.class, args);
    }

    protected int newClient() {
        return code("/client/add_client?client_name=Client" + SEQ.incrementAndGet(), "clientId");
    }

    protected int newOnlineClient() {
        int client = newClient();
        // The client only counts as online if /client/online answers errorCode 0. The fixed date
        // is the one ClientControllerTest later reads back as DATE_ONLINE.
        assertThat(code("/client/online?id_client=" + client + "&check_lim=1&date_onl=2019-04-04", "errorCode")).isZero();
        return client;
    }

    // Невыданная карта в ECFIL012, как карты в seed-строках заглушки
    protected long newCard() {
        // The base keeps card numbers at 16 digits, e.g. sequence 12_345_001 gives
        // 7100000012345001.
        long cardNum = 7100000000000000L + SEQ.incrementAndGet();
        // The card id is taken as one above the largest existing ID_KARTY inside the same INSERT,
        // and only the number and id are set.
        jdbcTemplate.update("INSERT INTO ECFIL012 (ID_KARTY, GR_NOMER) SELECT max(ID_KARTY) + 1, ? FROM ECFIL012", cardNum);
        return cardNum;
    }

    protected long issue(int client, long cardNum, int recordOnCard) {
        // The holder is always Ivanov and the start date fixed; CardControllerTest checks both
        // values. An answer of 0 means success.
        assertThat(number("/card/issue_card?id_client=" + client + "&card_num=" + cardNum + "&record_on_card=" + recordOnCard
                + "&start_date=2024-05-06 10:11:12&card_holder=Ivanov")).isZero();
        return cardNum;
    }

    protected long newOnlineCard() {
        return issue(newOnlineClient(), newCard(), 1);
    }
}

/*
 * Exercises the /card endpoints end to end. Each test makes its own card, and a client where
 * needed, through the base class helpers, calls endpoints, then reads ECFIL012, OC_ONL_CARDS,
 * OC_ONL_CARDS_LIMITS, card_services and related tables directly to check what was written.
 * SUM_LIMIT_ONL and OPER_LIMIT_ONL take the card number, then the active flag, through formatted.
 * The last tests pin the numeric error codes, the -1 answer and the 500 statuses returned for
 * unknown cards, unknown services and cards that are not online.
 */
package ru.elvanix.api_oc;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CardControllerTest extends ApiTestSupport {

    private static final String CARD = "SELECT * FROM ECFIL012 WHERE GR_NOMER = ?";
    private static final String ONLINE_CARD = "SELECT * FROM OC_ONL_CARDS WHERE CARDNUM = ?";
    /**
     * SERVICES_ID = 0 selects the card-wide limit groups, ordered by LIMIT_TYPE. The expected
     * lists in limitGroups' callers show the sum group sorting before the operation group, which
     * is inserted by hand with LIMIT_TYPE 1.
     */
    private static final String CARD_LIMITS = "SELECT LIMIT_TYPE, ACTIVE, DAILY_LIMIT, WEEKLY_LIMIT, MONTHLY_LIMIT"
            + " FROM OC_ONL_CARDS_LIMITS WHERE CARDNUM = ? AND SERVICES_ID = 0 ORDER BY LIMIT_TYPE";
    private static final String SERVICE_LIMIT = "SELECT ACTIVE, DAILY_LIMIT, WEEKLY_LIMIT, MONTHLY_LIMIT, IND_LIMIT"
            + " FROM OC_ONL_CARDS_LIMITS WHERE CARDNUM = ? AND SERVICES_ID = ?";
    /**
     * The sum group uses 100/200/300 and the operation group 10/20/30, so the two groups can be
     * told apart in limitGroups output.
     */
    private static final String SUM_LIMIT_ONL = "/card/chg_sum_limit_onl?card_num=%d&active=%d&day_limit=100&week_limit=200&month_limit=300";
    private static final String OPER_LIMIT_ONL = "/card/chg_oper_limit_onl?card_num=%d&active=%d&day_limit=10&week_limit=20&month_limit=30";

    /**
     * The tests expect these calls to leave no system_events rows for the card, so they assert
     * this count is zero.
     */
    private int systemEvents(long cardNum) {
        return jdbcTemplate.queryForObject("SELECT count(*) FROM system_events WHERE card_number = ?", Integer.class, cardNum);
    }

    /**
     * The balance is passed as a ready "&balance=..." fragment, or as an empty string to leave the
     * parameter out of the URL.
     */
    private String chgLimUrl(long cardNum, String balance, int chgLim, int limit) {
        return "/card/chg_lim?card_num=" + cardNum + balance + "&oper_id=1&id_service=13&scheme=1&limit_type=1&periodity=2"
                + "&chg_lim=" + chgLim + "&limit=" + limit + "&chg_currLim=1&curr_lim=20";
    }

    @Test
    void issueCardGivesCardToClientAndMakesItOnline() {
        int client = newOnlineClient();
        // record_on_card 1 makes the card online, while 0 only assigns it. Only the first card
        // gets an OC_ONL_CARDS row, keyed "2_" plus the client id.
        long online = issue(client, newCard(), 1);
        long plain = issue(client, newCard(), 0);

        Map<String, Object> card = jdbcTemplate.queryForMap(CARD, online);
        assertThat(intOf(card, "id_vladeltza")).isEqualTo(client);
        assertThat(card).containsEntry("card_holder", "Ivanov");
        assertThat(card).containsEntry("issue_date", java.sql.Timestamp.valueOf("2024-05-06 10:11:12"));
        assertThat(jdbcTemplate.queryForMap(ONLINE_CARD, online)).containsEntry("customers_id", "2_" + client);
        assertThat(jdbcTemplate.queryForList(ONLINE_CARD, plain)).isEmpty();
        // Both issues, online or not, write a card_actions row for this client, hence a count of
        // 2.
        assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM card_actions WHERE card_number IN (?, ?) AND client_id = ?",
                Integer.class, online, plain, client)).isEqualTo(2);
        assertThat(systemEvents(online) + systemEvents(plain)).isZero();
    }

    @Test
    void chgHolderRenamesHolder() {
        long cardNum = issue(newClient(), newCard(), 0);
        assertThat(number("/card/chg_holder?card_num=" + cardNum + "&card_holder=Petrov")).isZero();
        assertThat(jdbcTemplate.queryForMap(CARD, cardNum)).containsEntry("card_holder", "Petrov");
    }

    @Test
    void chgStateBlocksCardWithReason() {
        long cardNum = issue(newClient(), newCard(), 0);
        assertThat(number("/card/chg_state?card_num=" + cardNum + "&card_state=2&reason=lost")).isZero();
        Map<String, Object> card = jdbcTemplate.queryForMap(CARD, cardNum);
        assertThat(intOf(card, "card_state")).isEqualTo(2);
        assertThat(card).containsEntry("state_reason", "lost");
        assertThat(systemEvents(cardNum)).isZero();
    }

    @Test
    void chgLimSendsBalanceAsGivenAndMaxLimitOnlyWhenAsked() {
        long cardNum = newOnlineCard();
        // The first call sends balance -150 with chg_lim 1 and limit 500. The second omits balance
        // and sends chg_lim 0 with limit 900. The stored row still holds -150 and 500, so an
        // absent balance is not overwritten and max_limit changes only when chg_lim is 1.
        // current_limit 20 comes from curr_lim.
        assertThat(json(chgLimUrl(cardNum, "&balance=-150", 1, 500))).containsEntry("errorCode", 0).containsEntry("testRequest", 0);
        assertThat(json(chgLimUrl(cardNum, "", 0, 900))).containsEntry("errorCode", 0);

        Map<String, Object> service = jdbcTemplate.queryForMap("SELECT * FROM online_card_services WHERE cardnum = ? AND service_id = 13", cardNum);
        assertThat(intOf(service, "balance")).isEqualTo(-150);
        assertThat(intOf(service, "max_limit")).isEqualTo(500);
        assertThat(intOf(service, "current_limit")).isEqualTo(20);
        assertThat(systemEvents(cardNum)).isZero();
    }

    @Test
    void addServiceGivesCardServiceWithLimit() {
        // The card is never issued, so add_service works on an unassigned card.
        long cardNum = newCard();
        assertThat(code("/card/add_service?card_num=" + cardNum + "&id_service=15&scheme=1&limit_type=1&periodity=1&limit=100", "errorCode")).isZero();
        assertThat(decimal("SELECT limit_value FROM card_services WHERE card_num = ? AND service_id = 15", cardNum)).isEqualTo(100);
    }

    @Test
    void chgServiceChangesLimitOfCardService() {
        long cardNum = newCard();
        code("/card/add_service?card_num=" + cardNum + "&id_service=15&scheme=1&limit_type=1&periodity=1&limit=100", "errorCode");
        assertThat(code("/card/chg_service?card_num=" + cardNum + "&id_service=15&limit_type=2&periodity=3&limit=250", "errorCode")).isZero();
        Map<String, Object> service = jdbcTemplate.queryForMap("SELECT * FROM card_services WHERE card_num = ?", cardNum);
        assertThat(intOf(service, "limit_value")).isEqualTo(250);
        assertThat(intOf(service, "periodity_limit")).isEqualTo(3);
    }

    @Test
    void delServiceRemovesCardServiceOnce() {
        long cardNum = newCard();
        code("/card/add_service?card_num=" + cardNum + "&id_service=27&scheme=1&limit_type=1&periodity=1&limit=100", "errorCode");
        assertThat(code("/card/del_service?card_num=" + cardNum + "&id_service=27", "errorCode")).isZero();
        assertThat(jdbcTemplate.queryForList("SELECT * FROM card_services WHERE card_num = ?", cardNum)).isEmpty();
        // The second delete finds nothing to remove and answers 1.
        assertThat(code("/card/del_service?card_num=" + cardNum + "&id_service=27", "errorCode")).isEqualTo(1);
    }

    @Test
    void chgSumLimitSetsCardSumLimit() {
        long cardNum = newCard();
        assertThat(code("/card/chg_sum_limit?card_num=" + cardNum + "&periodity=2&limit=1000", "errorCode")).isZero();
        // The second call replaces the first. queryForMap would throw if two rows existed, so one
        // row holding 2000 and periodity 3 proves an update rather than an insert.
        assertThat(code("/card/chg_sum_limit?card_num=" + cardNum + "&periodity=3&limit=2000", "errorCode")).isZero();
        Map<String, Object> limit = jdbcTemplate.queryForMap("SELECT * FROM card_sum_limits WHERE card_num = ?", cardNum);
        assertThat(intOf(limit, "sum_limit")).isEqualTo(2000);
        assertThat(intOf(limit, "periodity_limit")).isEqualTo(3);
    }

    @Test
    void chgLimitServiceWritesServiceLimitsOfOnlineCard() {
        long cardNum = newOnlineCard();
        assertThat(number("/card/chg_limit_service?card_num=" + cardNum + "&id_service=13&day_limit=10&week_limit=20&month_limit=30&ind_limit=1")).isZero();
        Map<String, Object> limit = jdbcTemplate.queryForMap(SERVICE_LIMIT, cardNum, 13);
        assertThat(intOf(limit, "active")).isEqualTo(1);
        assertThat(intOf(limit, "weekly_limit")).isEqualTo(20);
        assertThat(intOf(limit, "ind_limit")).isEqualTo(1);
    }

    @Test
    void setLimitServiceActiveKeepsStoredLimits() {
        long cardNum = newOnlineCard();
        number("/card/chg_limit_service?card_num=" + cardNum + "&id_service=13&day_limit=10&week_limit=20&month_limit=30&ind_limit=1");
        Map<String, Object> before = jdbcTemplate.queryForMap(SERVICE_LIMIT, cardNum, 13);

        assertThat(number("/card/set_limit_service_active?card_num=" + cardNum + "&id_service=13&active=false")).isZero();
        Map<String, Object> after = jdbcTemplate.queryForMap(SERVICE_LIMIT, cardNum, 13);
        assertThat(intOf(after, "active")).isZero();
        // Dropping active from the earlier snapshot lets containsAllEntriesOf prove that every
        // other limit column is unchanged.
        before.remove("active");
        assertThat(after).containsAllEntriesOf(before);
    }

    @Test
    void delLimitServiceRemovesServiceLimits() {
        long cardNum = newOnlineCard();
        number("/card/chg_limit_service?card_num=" + cardNum + "&id_service=15&day_limit=1&week_limit=2&month_limit=3&ind_limit=0");
        assertThat(number("/card/del_limit_service?card_num=" + cardNum + "&id_service=15")).isZero();
        assertThat(jdbcTemplate.queryForList(SERVICE_LIMIT, cardNum, 15)).isEmpty();
    }

    @Test
    void chgOnlineStoresGivenSettingsAndKeepsOmittedOnes() {
        long cardNum = newOnlineCard();
        assertThat(json("/card/chg_online?card_num=" + cardNum + "&card_type=2&days=1111100&ask_pin=1&pin=1234"
                + "&time_from=08:30:00&time_to=20:15:30")).containsEntry("er_code", 0);
        assertThat(json("/card/chg_online?card_num=" + cardNum + "&ask_platenum=1&platenum=A123BC&sum_service_limit=500&period_sum_lim=2"))
                .containsEntry("er_code", 0);

        Map<String, Object> card = jdbcTemplate.queryForMap(ONLINE_CARD, cardNum);
        assertThat(card).containsEntry("time_from", 30600).containsEntry("time_to", 72930)
                .containsEntry("pin", "1234").containsEntry("days", "1111100").containsEntry("platenum", "A123BC");
        assertThat(intOf(card, "online_cardtype")).isEqualTo(2);
        assertThat(intOf(card, "sum_service_limit")).isEqualTo(500);
        assertThat(intOf(card, "period_sum_limit")).isEqualTo(2);
    }

    private List<String> limitGroups(long cardNum) {
        // Formats each group as active/daily/weekly/monthly, e.g. "1/10/20/30", keeping the
        // LIMIT_TYPE order of CARD_LIMITS.
        return jdbcTemplate.queryForList(CARD_LIMITS, cardNum).stream()
                .map(l -> intOf(l, "active") + "/" + intOf(l, "daily_limit") + "/" + intOf(l, "weekly_limit") + "/" + intOf(l, "monthly_limit"))
                .toList();
    }

    // Одна группа лимитов меняется, другая и настройки карты (время тоже) пересылаются как есть
    private void assertChangesOneGroupAndResendsTheRest(String first, String second, String... limits) {
        // Sets times first so that a resend can be seen: 07:00:00 is 25200 seconds and 19:00:01 is
        // 19*3600 + 1 = 68401. The first template is then written active, the second inactive. The
        // expected lists show only the second group switched off, the other group still active and
        // both times intact.
        long cardNum = newOnlineCard();
        json("/card/chg_online?card_num=" + cardNum + "&time_from=07:00:00&time_to=19:00:01");
        json(first.formatted(cardNum, 1));

        assertThat(json(second.formatted(cardNum, 0))).containsEntry("er_code", 0);
        assertThat(limitGroups(cardNum)).containsExactly(limits);
        assertThat(jdbcTemplate.queryForMap(ONLINE_CARD, cardNum)).containsEntry("time_from", 25200).containsEntry("time_to", 68401);
    }

    @Test
    void chgSumLimitOnlSetsSumGroupAndResendsTheRest() {
        // The sum group is changed to inactive while the operation group written first stays
        // 1/10/20/30.
        assertChangesOneGroupAndResendsTheRest(OPER_LIMIT_ONL, SUM_LIMIT_ONL, "0/100/200/300", "1/10/20/30");
    }

    @Test
    void chgSumLimitOnlKeepsOperGroupOfCardWithoutSumGroup() {
        long cardNum = newOnlineCard();
        // Inserts only the operation group, so the card has no sum group. The call must create the
        // sum group and leave this row as it is.
        jdbcTemplate.update("INSERT INTO OC_ONL_CARDS_LIMITS (CARDNUM, SERVICES_ID, LIMIT_TYPE, ACTIVE, DAILY_LIMIT, WEEKLY_LIMIT, MONTHLY_LIMIT)"
                + " VALUES (?, 0, 1, 1, 10, 20, 30)", cardNum);
        assertThat(json(SUM_LIMIT_ONL.formatted(cardNum, 1))).containsEntry("er_code", 0);
        assertThat(limitGroups(cardNum)).containsExactly("1/100/200/300", "1/10/20/30");
    }

    @Test
    void chgOperLimitOnlSetsOperGroupAndResendsTheRest() {
        assertChangesOneGroupAndResendsTheRest(SUM_LIMIT_ONL, OPER_LIMIT_ONL, "1/100/200/300", "0/10/20/30");
    }

    @Test
    void issueCardAnswersErrorCodeOfOnlineClientId() {
        long cardNum = newCard();
        // The client is not online, so issuing an online card answers 2, and the card stays
        // unassigned with no system events. Card 1 is not in ECFIL012, so the second call answers
        // 1.
        assertThat(number("/card/issue_card?id_client=" + newClient() + "&card_num=" + cardNum
                + "&record_on_card=1&start_date=2024-05-06 10:11:12")).isEqualTo(2);
        assertThat(systemEvents(cardNum)).isZero();
        assertThat(jdbcTemplate.queryForMap(CARD, cardNum)).containsEntry("id_vladeltza", null);
        assertThat(number("/card/issue_card?id_client=" + newOnlineClient() + "&card_num=1&record_on_card=1&start_date=2024-05-06 10:11:12"))
                .isEqualTo(1);
    }

    @Test
    void errorCodesForUnknownCardServiceOrOfflineCard() {
        long cardNum = newCard();
        String addService = "/card/add_service?card_num=" + cardNum + "&id_service=15&scheme=1&limit_type=1&periodity=1&limit=100";
        // The first add succeeds and the repeat answers 3. Service 16 answers 2, and card 1
        // answers 1. chg_service for service 27, never added to this card, also answers 1.
        code(addService, "errorCode");
        assertThat(code(addService, "errorCode")).isEqualTo(3);
        assertThat(code(addService.replace("id_service=15", "id_service=16"), "errorCode")).isEqualTo(2);
        assertThat(code(addService.replace("card_num=" + cardNum, "card_num=1"), "errorCode")).isEqualTo(1);
        assertThat(code("/card/chg_service?card_num=" + cardNum + "&id_service=27&limit_type=2&periodity=3&limit=250", "errorCode")).isEqualTo(1);
        assertThat(code("/card/chg_sum_limit?card_num=1&periodity=2&limit=1000", "errorCode")).isEqualTo(1);
        assertThat(code(chgLimUrl(cardNum, "&balance=1", 1, 500), "errorCode")).isEqualTo(1);
        // The card was never issued online, so each online-only call answers er_code 1, and
        // chg_online also gives a message naming the card.
        assertThat(json("/card/chg_online?card_num=" + cardNum + "&time_from=08:00:00&time_to=09:00:00"))
                .containsEntry("er_code", 1).containsEntry("er_message", "Card " + cardNum + " is not online");
        assertThat(json("/card/chg_online?card_num=" + cardNum + "&card_type=2")).containsEntry("er_code", 1);
        assertThat(json(SUM_LIMIT_ONL.formatted(cardNum, 1))).containsEntry("er_code", 1);
        assertThat(number("/card/chg_state?card_num=1&card_state=2")).isEqualTo(1);
    }

    @Test
    void unknownCardOrMissingLimitsAnswer500OrMinusOne() {
        long cardNum = newOnlineCard();
        // These calls fail with HTTP 500 instead of an error code: a holder change on card 1,
        // service limits on a card never issued online, and deleting limits of service 15, which
        // this card does not have. set_limit_service_active for the same missing service answers
        // -1 with a 200.
        assertThat(status("/card/chg_holder?card_num=1&card_holder=Petrov")).isEqualTo(500);
        assertThat(status("/card/chg_limit_service?card_num=" + newCard() + "&id_service=13&day_limit=1&week_limit=2&month_limit=3&ind_limit=0"))
                .isEqualTo(500);
        assertThat(status("/card/del_limit_service?card_num=" + cardNum + "&id_service=15")).isEqualTo(500);
        assertThat(number("/card/set_limit_service_active?card_num=" + cardNum + "&id_service=15&active=true")).isEqualTo(-1);
    }
}

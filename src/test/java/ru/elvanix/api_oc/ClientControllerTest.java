/*
 * Exercises the /client endpoints end to end, checking the clients, client_accounts, tariff,
 * OC_ONL_CUSTOMERS and limit tables after each call. Online customers are keyed "2_" plus the
 * client id, which the limits helper builds. sumLimUrl and vcLimUrl derive six limit values from
 * one base n, so a test can tell which call wrote a row, and each test snapshots the other limit
 * table to prove it is left untouched. The last tests pin error codes, 500 statuses and a direct
 * service call with a null argument.
 */
package ru.elvanix.api_oc;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.elvanix.api_oc.services.ClientService;

class ClientControllerTest extends ApiTestSupport {

    @Autowired
    private ClientService clientService;

    private static final String SUM_LIMITS = "SELECT LIMIT_TYPE, ACTIVE, DAILY_LIMIT, WEEKLY_LIMIT, MONTHLY_LIMIT"
            + " FROM OC_ONL_CUSTOMERS_LIMITS WHERE CUSTOMERS_ID = ? ORDER BY LIMIT_TYPE";
    private static final String VC_LIMITS = SUM_LIMITS.replace("OC_ONL_CUSTOMERS_LIMITS", "OC_ONL_VCOUPONS_LIMITS");

    /**
     * With n = 100 the sum group gets 100/101/102 and is active, and the operation group gets
     * 103/104/105 and is inactive.
     */
    private String sumLimUrl(int client, int n) {
        return "/client/chg_sumlim?id_client=" + client + "&active_sum=1&day_lim_sum=" + n + "&week_lim_sum=" + (n + 1)
                + "&month_lim_sum=" + (n + 2) + "&active_oper=0&day_lim_oper=" + (n + 3) + "&week_lim_oper=" + (n + 4)
                + "&month_lim_oper=" + (n + 5);
    }

    /**
     * The sum group is inactive and the count group active; with n = 10 the monthly values are 12
     * and 15.
     */
    private String vcLimUrl(int client, int n) {
        return "/client/chg_vclim?id_client=" + client + "&active_vc_sum=0&day_vc_sum=" + n + "&week_vc_sum=" + (n + 1)
                + "&month_vc_sum=" + (n + 2) + "&active_vc_cnt=1&day_vc_cnt=" + (n + 3) + "&week_vc_cnt=" + (n + 4)
                + "&month_vc_cnt=" + (n + 5);
    }

    private List<Map<String, Object>> limits(String sql, int client) {
        return jdbcTemplate.queryForList(sql, "2_" + client);
    }

    private int tariffId(String name) {
        // Tariff names carry a nanoTime suffix, so this lookup finds exactly one row.
        return jdbcTemplate.queryForObject("SELECT ID_GRUPPY_TARIFOV FROM ECFIL033 WHERE NAZVANIE_GRUPPY_TARIFOV = ?", Integer.class, name);
    }

    @Test
    void addClientCreatesClientOnceByName() {
        String name = "Name" + System.nanoTime();
        Map<String, Object> first = json("/client/add_client?client_name=" + name);
        assertThat(first).containsEntry("clientExists", 0).containsEntry("errorCode", 0);
        assertThat(jdbcTemplate.queryForObject("SELECT client_name FROM clients WHERE client_id = ?", String.class,
                first.get("clientId"))).isEqualTo(name);

        // Adding the same name again returns the first clientId with clientExists 1 instead of
        // making a second client.
        assertThat(json("/client/add_client?client_name=" + name))
                .containsEntry("clientId", first.get("clientId")).containsEntry("clientExists", 1);
    }

    @Test
    void addAccountOpensAccountWithZeroBalance() {
        int client = newClient();
        assertThat(number("/client/add_account?id_client=" + client + "&id_usl=27")).isZero();
        assertThat(decimal("SELECT balance FROM client_accounts WHERE client_id = ? AND service_id = 27", client)).isZero();
    }

    @Test
    void delAccountClosesAccountOnce() {
        int client = newClient();
        number("/client/add_account?id_client=" + client + "&id_usl=34");
        assertThat(code("/client/del_account?id_client=" + client + "&id_usl=34", "errorCode")).isZero();
        assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM client_accounts WHERE client_id = ?", Integer.class, client)).isZero();
        assertThat(code("/client/del_account?id_client=" + client + "&id_usl=34", "errorCode")).isEqualTo(1);
    }

    @Test
    void chgAccountMovesBalanceAndRecordsOperations() {
        int client = newClient();
        number("/client/add_account?id_client=" + client + "&id_usl=27");
        // Balance 100.5 minus 30 gives 70.5. The second call omits comments, so ordering by
        // operation yields "Note" and then null.
        assertThat(code("/client/chg_account?id_client=" + client + "&id_usl=27&id_oper=1&sum_balance=100.5&sum_price=50&comments=Note", "errorCode")).isZero();
        assertThat(code("/client/chg_account?id_client=" + client + "&id_usl=27&id_oper=2&sum_balance=-30", "errorCode")).isZero();

        assertThat(decimal("SELECT balance FROM client_accounts WHERE client_id = ? AND service_id = 27", client)).isEqualTo(70.5);
        assertThat(jdbcTemplate.queryForList("SELECT operation, price, comments FROM client_account_operations WHERE client_id = ? ORDER BY operation", client))
                .extracting(row -> row.get("comments")).containsExactly("Note", null);
    }

    @Test
    void chgTariffSetsClientTariffGroup() {
        int client = newClient();
        String name = "Tariff" + System.nanoTime();
        number("/client/newtariff?tariff_name=" + name);
        int tariff = tariffId(name);

        assertThat(number("/client/chg_tariff?id_client=" + client + "&id_tariff=" + tariff)).isZero();
        assertThat(jdbcTemplate.queryForObject("SELECT tariff_id FROM clients WHERE client_id = ?", Integer.class, client)).isEqualTo(tariff);
    }

    @Test
    void onlineMakesOnlineClientWithZeroLimits() {
        int client = newClient();
        // check_lim=0 is stored as CHECK_LIMIT 0 while CHECK_BALANCE is 1. Going online also
        // creates two customer limit groups with zero daily limits.
        Map<String, Object> answer = json("/client/online?id_client=" + client + "&check_lim=0&date_onl=2019-04-04");
        assertThat(answer).containsEntry("customersId", "2_" + client).containsEntry("errorCode", 0);

        Map<String, Object> row = jdbcTemplate.queryForMap("SELECT CHECK_BALANCE, CHECK_LIMIT, ACTIVE, to_char(DATE_ONLINE, 'YYYY-MM-DD') AS DAY"
                + " FROM OC_ONL_CUSTOMERS WHERE ID_VLADELTZA = ?", client);
        assertThat(row).containsEntry("check_balance", new java.math.BigDecimal(1)).containsEntry("check_limit", new java.math.BigDecimal(0))
                .containsEntry("day", "2019-04-04");
        assertThat(limits(SUM_LIMITS, client)).hasSize(2).allSatisfy(l -> assertThat(((Number) l.get("daily_limit")).doubleValue()).isZero());
    }

    @Test
    void chgSumlimSetsSumAndOperLimitsAndKeepsVcLimits() {
        int client = newOnlineClient();
        json(vcLimUrl(client, 10));
        // The snapshot taken before the sum-limit change is compared with the rows after it.
        List<Map<String, Object>> vc = limits(VC_LIMITS, client);

        assertThat(json(sumLimUrl(client, 100))).containsEntry("customersId", "2_" + client).containsEntry("errorCode", 0);
        // Weekly values 101 and 104 are n+1 and n+4 for n = 100, ordered by LIMIT_TYPE.
        assertThat(limits(SUM_LIMITS, client)).extracting(l -> intOf(l, "weekly_limit")).containsExactly(101, 104);
        assertThat(limits(VC_LIMITS, client)).isEqualTo(vc);
    }

    @Test
    void chgVclimSetsVcLimitsAndKeepsSumLimits() {
        int client = newOnlineClient();
        json(sumLimUrl(client, 100));
        List<Map<String, Object>> sum = limits(SUM_LIMITS, client);

        assertThat(json(vcLimUrl(client, 10))).containsEntry("errorCode", 0);
        // Monthly values 12 and 15 are n+2 and n+5 for n = 10. DATE_ONLINE still holds the
        // 2019-04-04 set by newOnlineClient, so the change does not reset it.
        assertThat(limits(VC_LIMITS, client)).extracting(l -> intOf(l, "monthly_limit")).containsExactly(12, 15);
        assertThat(limits(SUM_LIMITS, client)).isEqualTo(sum);
        assertThat(jdbcTemplate.queryForObject("SELECT to_char(DATE_ONLINE, 'YYYY-MM-DD') FROM OC_ONL_CUSTOMERS WHERE ID_VLADELTZA = ?",
                String.class, client)).isEqualTo("2019-04-04");
    }

    @Test
    void chgServlimKeepsServiceLimitsOfOnlineClient() {
        int client = newOnlineClient();
        assertThat(code("/client/chg_servlim?id_client=" + client + "&id_usl=13&day_lim=1&week_lim=2&mon_lim=3", "errorCode")).isZero();
        assertThat(decimal("SELECT monthly_limit FROM customer_service_limits WHERE customers_id = ? AND service_id = 13", "2_" + client))
                .isEqualTo(3);
    }

    @Test
    void addLimserviceOpensAccountAndSyncsItOnline() {
        int client = newOnlineClient();
        number("/client/add_account?id_client=" + client + "&id_usl=15");
        // Service 15 gets balance 25 before the sync. Service 13 has no account, so add_limservice
        // opens one at 0, and ordering by service_id gives 0 then 25.
        code("/client/chg_account?id_client=" + client + "&id_usl=15&id_oper=1&sum_balance=25", "errorCode");

        assertThat(number("/client/add_limservice?id_client=" + client + "&id_usl=15")).isZero();
        assertThat(number("/client/add_limservice?id_client=" + client + "&id_usl=13")).isZero();
        assertThat(jdbcTemplate.queryForList("SELECT service_id, balance FROM online_accounts WHERE customers_id = ? ORDER BY service_id", "2_" + client))
                .extracting(row -> intOf(row, "balance")).containsExactly(0, 25);
    }

    @Test
    void newtariffCreatesGroupWithPriceAndLogsIt() {
        String name = "Tariff" + System.nanoTime();
        assertThat(number("/client/newtariff?tariff_name=" + name)).isZero();
        int tariff = tariffId(name);
        // A new tariff group starts with price 1 for service 1 and writes exactly one log message
        // containing its name.
        assertThat(decimal("SELECT price FROM tariff_prices WHERE tariff_group = ? AND service_id = 1", tariff)).isEqualTo(1);
        assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM event_log WHERE message = ?", Integer.class,
                "Добавить тариф пересчета для клиентов " + name)).isEqualTo(1);
    }

    @Test
    void chgtariffSetsServicePriceFromDateAndLogsIt() {
        String name = "Tariff" + System.nanoTime();
        number("/client/newtariff?tariff_name=" + name);
        int tariff = tariffId(name);

        assertThat(number("/client/chgtariff?id_tariff=" + tariff + "&id_usl=27&price=50&start_date=2019-04-04&comment=Comment")).isZero();
        assertThat(jdbcTemplate.queryForMap("SELECT price, comments FROM tariff_prices WHERE tariff_group = ? AND service_id = 27"
                + " AND start_from = DATE '2019-04-04'", tariff)).containsEntry("comments", "Comment");
        // The LIKE pattern requires the message to end with the tariff name in brackets;
        // singleElement fails unless exactly one such message exists.
        assertThat(jdbcTemplate.queryForList("SELECT message FROM event_log WHERE message LIKE ?", String.class, "%(" + name + ")"))
                .singleElement().asString().contains("50.0 на услугу ДТ");
    }

    @Test
    void errorCodesForEmptyNameMissingAccountUnknownOrOfflineClient() {
        // An empty name answers errorCode 1. A balance change without an account answers 1. Client
        // 0 answers 1 with a null customersId, and service limits for a client that is not online
        // answer 1.
        assertThat(json("/client/add_client?client_name=")).containsEntry("errorCode", 1);
        int client = newClient();
        assertThat(code("/client/chg_account?id_client=" + client + "&id_usl=27&id_oper=1&sum_balance=5", "errorCode")).isEqualTo(1);
        assertThat(json("/client/online?id_client=0&check_lim=1&date_onl=2019-04-04"))
                .containsEntry("customersId", null).containsEntry("errorCode", 1);
        assertThat(code("/client/chg_servlim?id_client=" + client + "&id_usl=13&day_lim=1&week_lim=2&mon_lim=3", "errorCode")).isEqualTo(1);
    }

    @Test
    void unknownClientTariffOrOfflineClientAnswers500() {
        int client = newClient();
        // Client 0, tariff 0 and add_limservice for a client that is not online all fail with HTTP
        // 500.
        assertThat(status("/client/add_account?id_client=0&id_usl=27")).isEqualTo(500);
        assertThat(status("/client/chg_tariff?id_client=" + client + "&id_tariff=0")).isEqualTo(500);
        assertThat(status("/client/chgtariff?id_tariff=0&id_usl=27&price=50&start_date=2019-04-04")).isEqualTo(500);
        assertThat(status("/client/add_limservice?id_client=" + client + "&id_usl=15")).isEqualTo(500);
    }

    @Test
    void onlineAnswers400WhenDaoGivesNoMap() {
        // Calls the service bean directly, bypassing HTTP, with a null last argument, and expects
        // error code 400.
        assertThat(clientService.Online(newClient(), 1, null).getErrorCode()).isEqualByComparingTo("400");
    }
}

-- Stand-in, not the real thing: the PostgreSQL schema that stands in for the card system's Oracle
-- database (see README). stubs/start-db.sh loads it afresh into an empty database on each run.
-- It holds the Oracle built-ins that the given SQL uses, the tables that it reads (with the
-- columns it reads), the plain tables that a procedure must keep, the seed rows, and one schema
-- per package with one plpgsql function per procedure that the DAOs call, its parameters in the
-- DAO's declareParameter order.

-- Oracle built-ins: schema standin comes before pg_catalog on the role's search_path, so its
-- TO_DATE hides PostgreSQL's own.
CREATE SCHEMA standin;
ALTER ROLE CURRENT_USER SET search_path = standin, pg_catalog, public;

CREATE VIEW standin.dual AS SELECT 'X'::varchar(1) AS dummy;

-- SYS_CONTEXT('USERENV', 'SESSIONID'): the session's id
CREATE FUNCTION standin.sys_context(p_namespace text, p_parameter text) RETURNS text
LANGUAGE sql STABLE AS $$
    SELECT CASE WHEN upper(p_namespace) = 'USERENV' AND upper(p_parameter) = 'SESSIONID'
                THEN pg_backend_pid()::text END
$$;

-- TO_CHAR(number)
CREATE FUNCTION standin.to_char(p_number numeric) RETURNS text
LANGUAGE sql IMMUTABLE AS $$ SELECT p_number::text $$;

-- TO_DATE(text, mask) as Oracle: a timestamp; SSSSS = seconds past midnight; a mask with time
-- fields only gives that time on the first day of the current month.
CREATE FUNCTION standin.to_date(p_text text, p_mask text) RETURNS timestamp
LANGUAGE sql STABLE AS $$
    SELECT CASE
        WHEN upper(p_mask) = 'SSSSS'
            THEN date_trunc('month', localtimestamp) + p_text::integer * interval '1 second'
        WHEN upper(p_mask) ~ '^(HH24|HH12|HH|MI|SS|AM|PM|[^A-Z0-9])+$'
            THEN date_trunc('month', localtimestamp) + pg_catalog.to_timestamp(p_text, p_mask)::time
        ELSE pg_catalog.to_timestamp(p_text, p_mask)::timestamp
    END
$$;

-- Помощник процедур: исключение, если искомой записи нет
CREATE FUNCTION standin.need(p_found boolean, p_what text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    IF NOT p_found THEN
        RAISE EXCEPTION '% does not exist', p_what;
    END IF;
END
$$;

-- Настройки картсистемы
CREATE TABLE P5CONFIG (
    USE_API numeric NOT NULL
);
INSERT INTO P5CONFIG (USE_API) VALUES (1);

-- Услуги
CREATE TABLE ECFIL001 (
    ID_USLUGI       numeric PRIMARY KEY,
    NAZVANIE_USLUGI varchar(100) NOT NULL
);
INSERT INTO ECFIL001 (ID_USLUGI, NAZVANIE_USLUGI) VALUES
    (1, 'Общая'), (13, 'АИ-92'), (15, 'АИ-95'), (27, 'ДТ'), (34, 'Газ');

CREATE FUNCTION standin.is_service(p_service_id numeric) RETURNS boolean
LANGUAGE sql STABLE AS $$ SELECT EXISTS (SELECT 1 FROM ECFIL001 WHERE ID_USLUGI = p_service_id) $$;

-- Группы тарифов
CREATE TABLE ECFIL033 (
    ID_GRUPPY_TARIFOV       numeric PRIMARY KEY,
    NAZVANIE_GRUPPY_TARIFOV varchar(100) NOT NULL
);
CREATE SEQUENCE SQ_ECFIL033_ID_TARIFF;

------------------------------------------------------------------------------------------------
-- Clients
------------------------------------------------------------------------------------------------
CREATE TABLE clients (
    client_id      integer GENERATED ALWAYS AS IDENTITY PRIMARY KEY,
    client_type    numeric NOT NULL,
    client_name    varchar(255) NOT NULL,
    name           varchar(255),
    patronymic     varchar(255),
    inn            varchar(20),
    manager_id     numeric,
    client_in_card numeric,
    filial_in_card numeric,
    tariff_id      numeric REFERENCES ECFIL033,
    user_id        numeric
);

CREATE FUNCTION standin.is_client(p_client_id numeric, p_client_type numeric) RETURNS boolean
LANGUAGE sql STABLE AS $$
    SELECT EXISTS (SELECT 1 FROM clients WHERE client_id = p_client_id AND client_type = p_client_type)
$$;

-- Лицевые счета клиента по услугам и операции по ним
CREATE TABLE client_accounts (
    client_id   numeric NOT NULL,
    client_type numeric NOT NULL,
    service_id  numeric NOT NULL REFERENCES ECFIL001,
    balance     numeric NOT NULL DEFAULT 0,
    PRIMARY KEY (client_id, client_type, service_id)
);

CREATE TABLE client_account_operations (
    client_id      numeric NOT NULL,
    client_type    numeric NOT NULL,
    service_id     numeric NOT NULL,
    operation_date timestamp NOT NULL,
    operation      numeric,
    reason_id      numeric,
    balance        numeric,
    price          numeric,
    comments       varchar(4000),
    user_id        numeric
);

-- Цены услуг по группам тарифов
CREATE TABLE tariff_prices (
    tariff_group numeric NOT NULL REFERENCES ECFIL033,
    service_id   numeric NOT NULL REFERENCES ECFIL001,
    start_from   timestamp NOT NULL,
    price        numeric,
    comments     varchar(4000),
    user_id      numeric,
    PRIMARY KEY (tariff_group, service_id, start_from)
);

CREATE TABLE event_log (
    record_time timestamp NOT NULL DEFAULT localtimestamp,
    message     varchar(4000),
    action_type numeric,
    user_id     numeric,
    lnr         numeric
);

-- Онлайн-клиенты и их лимиты (LIMIT_TYPE 0 - по сумме, 1 - по операциям / по количеству)
CREATE TABLE OC_ONL_CUSTOMERS (
    CUSTOMERS_ID   varchar(40) PRIMARY KEY,
    CLIENT_TYPE    numeric NOT NULL,
    ID_VLADELTZA   numeric NOT NULL,
    CHECK_BALANCE  numeric,
    CHECK_LIMIT    numeric,
    ACTIVE         numeric,
    OVERDRAFT      numeric,
    DATE_ONLINE    timestamp,
    RECEIVE_VC     numeric,
    CARD_NUM_VC    numeric,
    VC_FP          numeric,
    VC_POSP        numeric,
    VC_AUTO_RETURN numeric,
    UNIQUE (CLIENT_TYPE, ID_VLADELTZA)
);

CREATE TABLE OC_ONL_CUSTOMERS_LIMITS (
    CUSTOMERS_ID  varchar(40) NOT NULL REFERENCES OC_ONL_CUSTOMERS,
    LIMIT_TYPE    numeric NOT NULL,
    ACTIVE        numeric,
    DAILY_LIMIT   numeric,
    WEEKLY_LIMIT  numeric,
    MONTHLY_LIMIT numeric,
    PRIMARY KEY (CUSTOMERS_ID, LIMIT_TYPE)
);

CREATE TABLE OC_ONL_VCOUPONS_LIMITS (LIKE OC_ONL_CUSTOMERS_LIMITS INCLUDING ALL);

-- Лимиты онлайн-клиента по отдельной услуге
CREATE TABLE customer_service_limits (
    customers_id  varchar(40) NOT NULL REFERENCES OC_ONL_CUSTOMERS,
    service_id    numeric NOT NULL REFERENCES ECFIL001,
    active        numeric,
    receive_vc    numeric,
    daily_limit   numeric,
    weekly_limit  numeric,
    monthly_limit numeric,
    PRIMARY KEY (customers_id, service_id)
);

-- Счета онлайн-клиента
CREATE TABLE online_accounts (
    customers_id varchar(40) NOT NULL REFERENCES OC_ONL_CUSTOMERS,
    service_id   numeric NOT NULL,
    balance      numeric NOT NULL,
    account_date timestamp,
    card_num     numeric,
    PRIMARY KEY (customers_id, service_id)
);

CREATE SCHEMA petrol5_bd;

CREATE FUNCTION petrol5_bd.add_client(
    INOUT p_client_id numeric, p_client_type numeric, p_client_name varchar, p_name varchar,
    p_patronymic varchar, p_inn varchar, p_user_id numeric, p_check_name numeric,
    p_manager_id numeric, p_client_in_card numeric, p_filial_in_card numeric, p_commit numeric,
    OUT p_client_exists numeric, OUT p_error_code numeric)
LANGUAGE plpgsql AS $$
BEGIN
    p_client_exists := 0;
    IF coalesce(trim(p_client_name), '') = '' THEN
        p_error_code := 1;
        RETURN;
    END IF;
    p_error_code := 0;
    IF p_check_name = 1 THEN
        SELECT client_id INTO p_client_id FROM clients
         WHERE client_type = p_client_type AND client_name = p_client_name ORDER BY client_id LIMIT 1;
        IF FOUND THEN
            p_client_exists := 1;
            RETURN;
        END IF;
    END IF;
    INSERT INTO clients (client_type, client_name, name, patronymic, inn, manager_id, client_in_card,
                         filial_in_card, user_id)
    VALUES (p_client_type, p_client_name, p_name, p_patronymic, p_inn, p_manager_id, p_client_in_card,
            p_filial_in_card, p_user_id)
    RETURNING client_id INTO p_client_id;
END
$$;

CREATE SCHEMA oc_accounts_pack;

CREATE FUNCTION oc_accounts_pack.add_client_account(
    p_client_id numeric, p_client_type numeric, p_service_id numeric, p_user_id numeric, p_commit numeric)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    PERFORM standin.need(standin.is_client(p_client_id, p_client_type), 'client ' || p_client_id);
    PERFORM standin.need(standin.is_service(p_service_id), 'service ' || p_service_id);
    INSERT INTO client_accounts (client_id, client_type, service_id)
    VALUES (p_client_id, p_client_type, p_service_id) ON CONFLICT DO NOTHING;
END
$$;

CREATE FUNCTION oc_accounts_pack.del_client_account(
    p_client_id numeric, p_client_type numeric, p_service_id numeric, p_user_id numeric, p_commit numeric,
    OUT p_error_code numeric)
LANGUAGE plpgsql AS $$
BEGIN
    DELETE FROM client_accounts
     WHERE client_id = p_client_id AND client_type = p_client_type AND service_id = p_service_id;
    p_error_code := CASE WHEN FOUND THEN 0 ELSE 1 END;
END
$$;

CREATE FUNCTION oc_accounts_pack.change_client_account(
    p_client numeric, p_client_type numeric, p_date timestamp, p_service_id numeric, p_operation numeric,
    p_reason_id numeric, p_balance numeric, p_price numeric, p_comments varchar, p_trn_guid varchar,
    p_link_guid varchar, p_without_em_acc numeric, p_send_pc_correction numeric, p_where_from numeric,
    p_send_pc numeric, p_user_id numeric, p_need_commit numeric, p_contract_guid varchar,
    OUT p_error_code numeric)
LANGUAGE plpgsql AS $$
BEGIN
    UPDATE client_accounts SET balance = balance + coalesce(p_balance, 0)
     WHERE client_id = p_client AND client_type = p_client_type AND service_id = p_service_id;
    IF NOT FOUND THEN
        p_error_code := 1;
        RETURN;
    END IF;
    INSERT INTO client_account_operations (client_id, client_type, service_id, operation_date, operation,
                                           reason_id, balance, price, comments, user_id)
    VALUES (p_client, p_client_type, p_service_id, p_date, p_operation, p_reason_id, p_balance, p_price,
            p_comments, p_user_id);
    p_error_code := 0;
END
$$;

CREATE SCHEMA oc_tariffs_pack;

CREATE FUNCTION oc_tariffs_pack.change_client_tariff(
    p_client_id numeric, p_client_type numeric, p_tariff_id numeric, p_user_id numeric, p_commit numeric)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    PERFORM standin.need(EXISTS (SELECT 1 FROM ECFIL033 WHERE ID_GRUPPY_TARIFOV = p_tariff_id),
                         'tariff group ' || p_tariff_id);
    UPDATE clients SET tariff_id = p_tariff_id WHERE client_id = p_client_id AND client_type = p_client_type;
    PERFORM standin.need(FOUND, 'client ' || p_client_id);
END
$$;

CREATE FUNCTION oc_tariffs_pack.add_client_tariff(
    p_tariff_group numeric, p_service numeric, p_price numeric, p_start_from timestamp, p_user_id numeric,
    p_comment varchar, p_commit numeric)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    PERFORM standin.need(EXISTS (SELECT 1 FROM ECFIL033 WHERE ID_GRUPPY_TARIFOV = p_tariff_group),
                         'tariff group ' || p_tariff_group);
    PERFORM standin.need(standin.is_service(p_service), 'service ' || p_service);
    INSERT INTO tariff_prices (tariff_group, service_id, start_from, price, comments, user_id)
    VALUES (p_tariff_group, p_service, p_start_from, p_price, p_comment, p_user_id)
    ON CONFLICT (tariff_group, service_id, start_from)
    DO UPDATE SET price = EXCLUDED.price, comments = EXCLUDED.comments, user_id = EXCLUDED.user_id;
END
$$;

CREATE SCHEMA oc_sertification;

CREATE FUNCTION oc_sertification.add_event_log_record(
    p_message varchar, p_action_type numeric, p_user_id numeric, p_lnr numeric, p_commit numeric)
RETURNS void LANGUAGE sql AS $$
    INSERT INTO event_log (message, action_type, user_id, lnr) VALUES (p_message, p_action_type, p_user_id, p_lnr)
$$;

CREATE SCHEMA oc_online;

CREATE FUNCTION oc_online.change_client(
    p_client_type numeric, p_client_id numeric, p_check_balance numeric, p_check_limit numeric,
    p_active numeric, p_overdraft numeric, p_date_online timestamp, p_change_limit numeric,
    p_active_sum numeric, p_day_limit_sum numeric, p_week_limit_sum numeric, p_month_limit_sum numeric,
    p_active_oper numeric, p_day_limit_oper numeric, p_week_limit_oper numeric, p_month_limit_oper numeric,
    p_receive_vc numeric, p_active_vc_sum numeric, p_day_vc_limit_sum numeric, p_week_vc_limit_sum numeric,
    p_month_vc_limit_sum numeric, p_active_vc_cnt numeric, p_day_vc_limit_cnt numeric,
    p_week_vc_limit_cnt numeric, p_month_vc_limit_cnt numeric, p_card_num_vc numeric, p_vc_fp numeric,
    p_vc_posp numeric, p_vc_auto_return numeric, p_need_commit numeric, p_user_id numeric,
    OUT p_customers_id varchar, OUT p_er_code numeric)
LANGUAGE plpgsql AS $$
BEGIN
    IF NOT standin.is_client(p_client_id, p_client_type) THEN
        p_er_code := 1;
        RETURN;
    END IF;
    INSERT INTO OC_ONL_CUSTOMERS (CUSTOMERS_ID, CLIENT_TYPE, ID_VLADELTZA, CHECK_BALANCE, CHECK_LIMIT, ACTIVE,
                                  OVERDRAFT, DATE_ONLINE, RECEIVE_VC, CARD_NUM_VC, VC_FP, VC_POSP, VC_AUTO_RETURN)
    VALUES (p_client_type || '_' || p_client_id, p_client_type, p_client_id, p_check_balance, p_check_limit,
            p_active, p_overdraft, p_date_online, p_receive_vc, p_card_num_vc, p_vc_fp, p_vc_posp, p_vc_auto_return)
    ON CONFLICT (CLIENT_TYPE, ID_VLADELTZA) DO UPDATE
       SET CHECK_BALANCE = EXCLUDED.CHECK_BALANCE, CHECK_LIMIT = EXCLUDED.CHECK_LIMIT, ACTIVE = EXCLUDED.ACTIVE,
           OVERDRAFT = EXCLUDED.OVERDRAFT, DATE_ONLINE = EXCLUDED.DATE_ONLINE, RECEIVE_VC = EXCLUDED.RECEIVE_VC,
           CARD_NUM_VC = EXCLUDED.CARD_NUM_VC, VC_FP = EXCLUDED.VC_FP, VC_POSP = EXCLUDED.VC_POSP,
           VC_AUTO_RETURN = EXCLUDED.VC_AUTO_RETURN
    RETURNING CUSTOMERS_ID INTO p_customers_id;
    IF p_change_limit = 1 THEN
        DELETE FROM OC_ONL_CUSTOMERS_LIMITS WHERE CUSTOMERS_ID = p_customers_id;
        INSERT INTO OC_ONL_CUSTOMERS_LIMITS (CUSTOMERS_ID, LIMIT_TYPE, ACTIVE, DAILY_LIMIT, WEEKLY_LIMIT, MONTHLY_LIMIT)
        VALUES (p_customers_id, 0, p_active_sum, p_day_limit_sum, p_week_limit_sum, p_month_limit_sum),
               (p_customers_id, 1, p_active_oper, p_day_limit_oper, p_week_limit_oper, p_month_limit_oper);
        DELETE FROM OC_ONL_VCOUPONS_LIMITS WHERE CUSTOMERS_ID = p_customers_id;
        INSERT INTO OC_ONL_VCOUPONS_LIMITS (CUSTOMERS_ID, LIMIT_TYPE, ACTIVE, DAILY_LIMIT, WEEKLY_LIMIT, MONTHLY_LIMIT)
        VALUES (p_customers_id, 0, p_active_vc_sum, p_day_vc_limit_sum, p_week_vc_limit_sum, p_month_vc_limit_sum),
               (p_customers_id, 1, p_active_vc_cnt, p_day_vc_limit_cnt, p_week_vc_limit_cnt, p_month_vc_limit_cnt);
    END IF;
    p_er_code := 0;
END
$$;

CREATE FUNCTION oc_online.change_limit_service_client(
    p_customers_id varchar, p_service_id numeric, p_active numeric, p_receive_vc numeric, p_day_limit numeric,
    p_week_limit numeric, p_month_limit numeric, p_do_commit numeric, p_user_id numeric,
    OUT p_er_code numeric)
LANGUAGE plpgsql AS $$
BEGIN
    IF NOT EXISTS (SELECT 1 FROM OC_ONL_CUSTOMERS WHERE CUSTOMERS_ID = p_customers_id) THEN
        p_er_code := 1;
    ELSIF NOT standin.is_service(p_service_id) THEN
        p_er_code := 2;
    ELSE
        INSERT INTO customer_service_limits (customers_id, service_id, active, receive_vc, daily_limit,
                                             weekly_limit, monthly_limit)
        VALUES (p_customers_id, p_service_id, p_active, p_receive_vc, p_day_limit, p_week_limit, p_month_limit)
        ON CONFLICT (customers_id, service_id) DO UPDATE
           SET active = EXCLUDED.active, receive_vc = EXCLUDED.receive_vc, daily_limit = EXCLUDED.daily_limit,
               weekly_limit = EXCLUDED.weekly_limit, monthly_limit = EXCLUDED.monthly_limit;
        p_er_code := 0;
    END IF;
END
$$;

CREATE FUNCTION oc_online.change_account_sync(
    p_customers_id varchar, p_date timestamp, p_card_num numeric, p_service_id numeric, p_user_id numeric,
    p_need_commit numeric)
RETURNS void LANGUAGE plpgsql AS $$
DECLARE
    v_balance numeric;
BEGIN
    SELECT a.balance INTO v_balance
      FROM OC_ONL_CUSTOMERS c
      JOIN client_accounts a ON a.client_id = c.ID_VLADELTZA AND a.client_type = c.CLIENT_TYPE
     WHERE c.CUSTOMERS_ID = p_customers_id AND a.service_id = p_service_id;
    PERFORM standin.need(FOUND, 'account of online client ' || coalesce(p_customers_id, 'NULL')
                                || ' for service ' || p_service_id);
    INSERT INTO online_accounts (customers_id, service_id, balance, account_date, card_num)
    VALUES (p_customers_id, p_service_id, v_balance, p_date, p_card_num)
    ON CONFLICT (customers_id, service_id) DO UPDATE
       SET balance = EXCLUDED.balance, account_date = EXCLUDED.account_date, card_num = EXCLUDED.card_num;
END
$$;

------------------------------------------------------------------------------------------------
-- Cards
------------------------------------------------------------------------------------------------
-- Карты (GR_NOMER - номер карты; ID_VLADELTZA - клиент, NULL пока карта не выдана)
CREATE TABLE ECFIL012 (
    ID_KARTY          numeric PRIMARY KEY,
    GR_NOMER          numeric NOT NULL UNIQUE,
    ID_VLADELTZA      numeric,
    CLIENT_TYPE       numeric,
    ID_PRINADLEJNOSTI numeric NOT NULL DEFAULT 0,
    ID_FILIAL_KART    numeric,
    ID_FIRM_KART      numeric,
    ASK_RFID          numeric NOT NULL DEFAULT 0,
    ASK_ODOMETR       numeric NOT NULL DEFAULT 0,
    CARD_HOLDER       varchar(100),
    CHANGE_ID_FIRM    numeric,
    CHANGE_ID_FILIAL  numeric,
    ISSUE_DATE        timestamp,
    CARD_STATE        numeric NOT NULL DEFAULT 0,
    STATE_REASON      varchar(4000)
);
INSERT INTO ECFIL012 (ID_KARTY, GR_NOMER, ASK_RFID, ASK_ODOMETR) VALUES
    (1, 7000100000000001, 0, 0), (2, 7000100000000002, 0, 1), (3, 7000100000000003, 1, 0),
    (4, 7000100000000004, 0, 0), (5, 7000100000000005, 0, 0), (6, 7000100000000006, 0, 0);

CREATE FUNCTION standin.is_card(p_card_num numeric) RETURNS boolean
LANGUAGE sql STABLE AS $$ SELECT EXISTS (SELECT 1 FROM ECFIL012 WHERE GR_NOMER = p_card_num) $$;

-- Онлайн-карты (TIME_FROM/TIME_TO - секунды от полуночи)
CREATE TABLE OC_ONL_CARDS (
    CARDNUM                numeric PRIMARY KEY REFERENCES ECFIL012 (GR_NOMER),
    CUSTOMERS_ID           varchar(40) NOT NULL REFERENCES OC_ONL_CUSTOMERS,
    PSN                    numeric,
    ONLINE_CARDTYPE        numeric NOT NULL DEFAULT 0,
    ASK_PIN                numeric NOT NULL DEFAULT 0,
    ASK_PLATENUM           numeric NOT NULL DEFAULT 0,
    ASK_ODOMETER           numeric NOT NULL DEFAULT 0,
    PIN                    varchar(20),
    PLATENUM               varchar(20),
    DAYS                   varchar(20),
    TIME_FROM              integer NOT NULL DEFAULT 0,
    TIME_TO                integer NOT NULL DEFAULT 86399,
    MIN_TIME               numeric NOT NULL DEFAULT 0,
    ALLOW_TRANS_NO_SERVICE numeric NOT NULL DEFAULT 0,
    SUM_SERVICE_LIMIT      numeric,
    PERIOD_SUM_LIMIT       numeric NOT NULL DEFAULT 0,
    IS_CLIENT_PRICE_USED   numeric NOT NULL DEFAULT 0,
    FORM_FACTOR            numeric NOT NULL DEFAULT 0
);

CREATE FUNCTION standin.is_online_card(p_cardnum numeric) RETURNS boolean
LANGUAGE sql STABLE AS $$ SELECT EXISTS (SELECT 1 FROM OC_ONL_CARDS WHERE CARDNUM = p_cardnum) $$;

-- Лимиты онлайн-карт: SERVICES_ID 0 - лимиты карты (LIMIT_TYPE 0 - по сумме, 1 - на операцию),
-- иначе лимиты по услуге
CREATE TABLE OC_ONL_CARDS_LIMITS (
    CARDNUM       numeric NOT NULL REFERENCES OC_ONL_CARDS,
    SERVICES_ID   numeric NOT NULL,
    LIMIT_TYPE    numeric NOT NULL DEFAULT 0,
    ACTIVE        numeric,
    DAILY_LIMIT   numeric,
    WEEKLY_LIMIT  numeric,
    MONTHLY_LIMIT numeric,
    IND_LIMIT     numeric,
    PRIMARY KEY (CARDNUM, SERVICES_ID, LIMIT_TYPE)
);

-- Услуги онлайн-карты
CREATE TABLE online_card_services (
    cardnum         numeric NOT NULL REFERENCES OC_ONL_CARDS,
    service_id      numeric NOT NULL REFERENCES ECFIL001,
    operation_id    numeric,
    scheme          numeric,
    limit_type      numeric,
    periodity_limit numeric,
    max_limit       numeric,
    current_limit   numeric,
    balance         numeric,
    PRIMARY KEY (cardnum, service_id)
);

-- Услуги карты с лимитом и суммовой лимит карты
CREATE TABLE card_services (
    card_num        numeric NOT NULL REFERENCES ECFIL012 (GR_NOMER),
    service_id      numeric NOT NULL REFERENCES ECFIL001,
    scheme          numeric,
    limit_value     numeric,
    limit_type      numeric,
    periodity_limit numeric,
    PRIMARY KEY (card_num, service_id)
);

CREATE TABLE card_sum_limits (
    card_num        numeric PRIMARY KEY REFERENCES ECFIL012 (GR_NOMER),
    sum_limit       numeric,
    periodity_limit numeric
);

-- Операции над картой, идущие с рабочих мест, и журнал действий с картами
CREATE TABLE system_events (
    event_time     timestamp NOT NULL DEFAULT localtimestamp,
    card_number    numeric NOT NULL,
    card_id        numeric,
    operation_id   numeric,
    reason_id      numeric,
    reason_string  varchar(4000),
    guid           varchar(100),
    workstation_id numeric,
    user_id        numeric
);

CREATE TABLE card_actions (
    action_time timestamp NOT NULL DEFAULT localtimestamp,
    change_id   numeric,
    client_id   numeric,
    client_type numeric,
    card_number numeric NOT NULL,
    id_actions  numeric,
    id_who      numeric
);

CREATE SCHEMA oc_log_pack;

CREATE FUNCTION oc_log_pack.add_system_events(
    p_card_number numeric, p_card_id numeric, p_user_id numeric, p_operation_id numeric, p_reason_id numeric,
    p_reason_string varchar, p_guid varchar, p_need_commit numeric, INOUT p_workstation_id numeric,
    OUT p_error_code numeric)
LANGUAGE plpgsql AS $$
BEGIN
    IF NOT EXISTS (SELECT 1 FROM ECFIL012 WHERE GR_NOMER = p_card_number AND ID_KARTY = p_card_id) THEN
        p_error_code := 1;
        RETURN;
    END IF;
    INSERT INTO system_events (card_number, card_id, operation_id, reason_id, reason_string, guid,
                               workstation_id, user_id)
    VALUES (p_card_number, p_card_id, p_operation_id, p_reason_id, p_reason_string, p_guid,
            p_workstation_id, p_user_id);
    p_error_code := 0;
END
$$;

CREATE FUNCTION oc_log_pack.del_system_events(
    p_user_id numeric, p_reason_id numeric, p_card_number numeric, p_workstation_id numeric,
    p_operation_id numeric, p_need_commit numeric)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    DELETE FROM system_events
     WHERE card_number = p_card_number AND workstation_id = p_workstation_id AND operation_id = p_operation_id;
    PERFORM standin.need(FOUND, 'system event of card ' || p_card_number);
END
$$;

CREATE SCHEMA oc_cards_pack;

CREATE FUNCTION oc_cards_pack.change_card_holder(
    p_card_num numeric, p_card_holder varchar, p_person_id numeric, p_max_consumption numeric,
    p_petroltank numeric, p_user_id numeric, p_need_commit numeric)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    UPDATE ECFIL012 SET CARD_HOLDER = p_card_holder WHERE GR_NOMER = p_card_num;
    PERFORM standin.need(FOUND, 'card ' || p_card_num);
END
$$;

CREATE FUNCTION oc_cards_pack.change_card_state(
    p_card_id numeric, p_card_state numeric, p_reason varchar, p_with_card numeric, p_user_id numeric,
    p_tranzaction numeric)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    UPDATE ECFIL012 SET CARD_STATE = p_card_state, STATE_REASON = p_reason WHERE ID_KARTY = p_card_id;
    PERFORM standin.need(FOUND, 'card id ' || p_card_id);
END
$$;

CREATE FUNCTION oc_cards_pack.online_client_id(
    p_cardnum numeric, p_psn numeric, p_firm_id numeric, p_filial_id numeric, p_need_commit numeric,
    p_user_id numeric, OUT p_error_code numeric, OUT p_test_request numeric)
LANGUAGE plpgsql AS $$
DECLARE
    v_customers_id varchar;
BEGIN
    p_test_request := 0;
    SELECT CUSTOMERS_ID INTO v_customers_id FROM OC_ONL_CUSTOMERS WHERE ID_VLADELTZA = p_firm_id;
    IF NOT standin.is_card(p_cardnum) THEN
        p_error_code := 1;
    ELSIF v_customers_id IS NULL THEN
        p_error_code := 2;
    ELSE
        INSERT INTO OC_ONL_CARDS (CARDNUM, CUSTOMERS_ID, PSN) VALUES (p_cardnum, v_customers_id, p_psn)
        ON CONFLICT (CARDNUM) DO UPDATE SET CUSTOMERS_ID = EXCLUDED.CUSTOMERS_ID, PSN = EXCLUDED.PSN;
        p_error_code := 0;
    END IF;
END
$$;

CREATE FUNCTION oc_cards_pack.issue_card(
    p_card_id numeric, p_client_id numeric, p_client_type numeric, p_firm_on_card numeric,
    p_filial_on_card numeric, p_ask_rfid numeric, p_card_holder varchar, p_ask_odometer numeric,
    p_change_id_firm numeric, p_change_id_filial numeric, p_date timestamp, p_user_id numeric,
    p_commit numeric)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    PERFORM standin.need(standin.is_client(p_client_id, p_client_type), 'client ' || p_client_id);
    UPDATE ECFIL012
       SET ID_VLADELTZA = p_client_id, CLIENT_TYPE = p_client_type, ID_FIRM_KART = p_firm_on_card,
           ID_FILIAL_KART = p_filial_on_card, ASK_RFID = p_ask_rfid, CARD_HOLDER = p_card_holder,
           ASK_ODOMETR = p_ask_odometer, CHANGE_ID_FIRM = p_change_id_firm,
           CHANGE_ID_FILIAL = p_change_id_filial, ISSUE_DATE = p_date
     WHERE ID_KARTY = p_card_id AND ID_VLADELTZA IS NULL;
    PERFORM standin.need(FOUND, 'unissued card id ' || p_card_id);
END
$$;

CREATE FUNCTION oc_cards_pack.online_card_service(
    p_cardnum numeric, p_psn numeric, p_operation_id numeric, p_service_id numeric, p_scheme numeric,
    p_limit_type numeric, p_periodity_limit numeric, p_current_limit numeric, p_max_limit numeric,
    p_balance numeric, p_change_limit numeric, p_change_cur_limit numeric, p_commit numeric, p_user_id numeric,
    OUT p_error_code numeric, OUT p_test_request numeric)
LANGUAGE plpgsql AS $$
BEGIN
    p_test_request := 0;
    IF NOT standin.is_online_card(p_cardnum) THEN
        p_error_code := 1;
    ELSIF NOT standin.is_service(p_service_id) THEN
        p_error_code := 2;
    ELSE
        INSERT INTO online_card_services AS s (cardnum, service_id, operation_id, scheme, limit_type,
                                               periodity_limit, balance, max_limit, current_limit)
        VALUES (p_cardnum, p_service_id, p_operation_id, p_scheme, p_limit_type, p_periodity_limit, p_balance,
                CASE WHEN p_change_limit = 1 THEN p_max_limit END,
                CASE WHEN p_change_cur_limit = 1 THEN p_current_limit END)
        ON CONFLICT (cardnum, service_id) DO UPDATE
           SET operation_id = EXCLUDED.operation_id, scheme = EXCLUDED.scheme, limit_type = EXCLUDED.limit_type,
               periodity_limit = EXCLUDED.periodity_limit, balance = coalesce(EXCLUDED.balance, s.balance),
               max_limit = CASE WHEN p_change_limit = 1 THEN p_max_limit ELSE s.max_limit END,
               current_limit = CASE WHEN p_change_cur_limit = 1 THEN p_current_limit ELSE s.current_limit END;
        p_error_code := 0;
    END IF;
END
$$;

CREATE FUNCTION petrol5_bd.card_action(
    p_change_id numeric, p_client_id numeric, p_client_type numeric, p_card_number numeric,
    p_id_actions numeric, p_id_who numeric, p_commit numeric)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    PERFORM standin.need(standin.is_card(p_card_number), 'card ' || p_card_number);
    INSERT INTO card_actions (change_id, client_id, client_type, card_number, id_actions, id_who)
    VALUES (p_change_id, p_client_id, p_client_type, p_card_number, p_id_actions, p_id_who);
END
$$;

CREATE SCHEMA p5_application;

CREATE FUNCTION p5_application.add_card_service(
    p_card_num numeric, p_service_id numeric, p_scheme numeric, p_limit numeric, p_limit_type numeric,
    p_periodity_limit numeric, p_user_id numeric, p_commit numeric, OUT p_error_code numeric)
LANGUAGE plpgsql AS $$
BEGIN
    IF NOT standin.is_card(p_card_num) THEN
        p_error_code := 1;
    ELSIF NOT standin.is_service(p_service_id) THEN
        p_error_code := 2;
    ELSE
        INSERT INTO card_services (card_num, service_id, scheme, limit_value, limit_type, periodity_limit)
        VALUES (p_card_num, p_service_id, p_scheme, p_limit, p_limit_type, p_periodity_limit)
        ON CONFLICT DO NOTHING;
        p_error_code := CASE WHEN FOUND THEN 0 ELSE 3 END;
    END IF;
END
$$;

CREATE FUNCTION p5_application.change_card_service(
    p_card_num numeric, p_service_id numeric, p_limit numeric, p_limit_type numeric, p_periodity_limit numeric,
    p_user_id numeric, p_commit numeric, OUT p_error_code numeric)
LANGUAGE plpgsql AS $$
BEGIN
    UPDATE card_services SET limit_value = p_limit, limit_type = p_limit_type, periodity_limit = p_periodity_limit
     WHERE card_num = p_card_num AND service_id = p_service_id;
    p_error_code := CASE WHEN FOUND THEN 0 ELSE 1 END;
END
$$;

CREATE FUNCTION p5_application.delete_card_service(
    p_card_num numeric, p_service_id numeric, p_user_id numeric, p_commit numeric, OUT p_error_code numeric)
LANGUAGE plpgsql AS $$
BEGIN
    DELETE FROM card_services WHERE card_num = p_card_num AND service_id = p_service_id;
    p_error_code := CASE WHEN FOUND THEN 0 ELSE 1 END;
END
$$;

CREATE FUNCTION p5_application.change_sum_card_limit(
    p_card_num numeric, p_limit numeric, p_periodity_limit numeric, p_user_id numeric, p_commit numeric,
    OUT p_error_code numeric)
LANGUAGE plpgsql AS $$
BEGIN
    IF NOT standin.is_card(p_card_num) THEN
        p_error_code := 1;
        RETURN;
    END IF;
    INSERT INTO card_sum_limits (card_num, sum_limit, periodity_limit) VALUES (p_card_num, p_limit, p_periodity_limit)
    ON CONFLICT (card_num) DO UPDATE SET sum_limit = EXCLUDED.sum_limit, periodity_limit = EXCLUDED.periodity_limit;
    p_error_code := 0;
END
$$;

CREATE FUNCTION oc_online.change_limit_service_card(
    p_cardnum numeric, p_service_id numeric, p_active numeric, p_day_limit numeric, p_week_limit numeric,
    p_month_limit numeric, p_ind_limit numeric, p_user_id numeric, p_do_commit numeric)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    PERFORM standin.need(standin.is_online_card(p_cardnum), 'online card ' || p_cardnum);
    PERFORM standin.need(standin.is_service(p_service_id), 'service ' || p_service_id);
    DELETE FROM OC_ONL_CARDS_LIMITS WHERE CARDNUM = p_cardnum AND SERVICES_ID = p_service_id;
    INSERT INTO OC_ONL_CARDS_LIMITS (CARDNUM, SERVICES_ID, ACTIVE, DAILY_LIMIT, WEEKLY_LIMIT, MONTHLY_LIMIT, IND_LIMIT)
    VALUES (p_cardnum, p_service_id, p_active, p_day_limit, p_week_limit, p_month_limit, p_ind_limit);
END
$$;

CREATE FUNCTION oc_online.delete_limit_service_card(
    p_cardnum numeric, p_service_id numeric, p_user_id numeric, p_do_commit numeric)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    DELETE FROM OC_ONL_CARDS_LIMITS WHERE CARDNUM = p_cardnum AND SERVICES_ID = p_service_id;
    PERFORM standin.need(FOUND, 'limits of card ' || p_cardnum || ' for service ' || p_service_id);
END
$$;

CREATE FUNCTION oc_online.change_card(
    p_cardnum numeric, p_card_type numeric, p_ask_pin numeric, p_ask_platenum numeric, p_ask_odometer numeric,
    p_pin varchar, p_pin_cert_uid varchar, p_platenum varchar, p_days varchar, p_time_from timestamp,
    p_time_to timestamp, p_min_time numeric, p_change_limit numeric, p_active_sum numeric,
    p_day_limit_sum numeric, p_week_limit_sum numeric, p_month_limit_sum numeric, p_active_oper numeric,
    p_day_limit_oper numeric, p_week_limit_oper numeric, p_month_limit_oper numeric,
    p_allow_no_service numeric, p_sum_service_limit numeric, p_period_sum_limit numeric,
    p_client_price_used numeric, p_do_commit numeric, p_user_id numeric, p_form_factor numeric,
    p_odometer numeric, OUT p_er_code numeric, OUT p_er_message varchar)
LANGUAGE plpgsql AS $$
BEGIN
    UPDATE OC_ONL_CARDS
       SET ONLINE_CARDTYPE = p_card_type, ASK_PIN = p_ask_pin, ASK_PLATENUM = p_ask_platenum,
           ASK_ODOMETER = p_ask_odometer, PIN = p_pin, PLATENUM = p_platenum, DAYS = p_days,
           TIME_FROM = extract(epoch FROM p_time_from::time)::integer,
           TIME_TO = extract(epoch FROM p_time_to::time)::integer, MIN_TIME = p_min_time,
           ALLOW_TRANS_NO_SERVICE = p_allow_no_service, SUM_SERVICE_LIMIT = p_sum_service_limit,
           PERIOD_SUM_LIMIT = p_period_sum_limit, IS_CLIENT_PRICE_USED = p_client_price_used,
           FORM_FACTOR = p_form_factor
     WHERE CARDNUM = p_cardnum;
    IF NOT FOUND THEN
        p_er_code := 1;
        p_er_message := 'Card ' || p_cardnum || ' is not online';
        RETURN;
    END IF;
    IF p_change_limit = 1 THEN
        DELETE FROM OC_ONL_CARDS_LIMITS WHERE CARDNUM = p_cardnum AND SERVICES_ID = 0;
        INSERT INTO OC_ONL_CARDS_LIMITS (CARDNUM, SERVICES_ID, LIMIT_TYPE, ACTIVE, DAILY_LIMIT, WEEKLY_LIMIT, MONTHLY_LIMIT)
        VALUES (p_cardnum, 0, 0, p_active_sum, p_day_limit_sum, p_week_limit_sum, p_month_limit_sum),
               (p_cardnum, 0, 1, p_active_oper, p_day_limit_oper, p_week_limit_oper, p_month_limit_oper);
    END IF;
    p_er_code := 0;
END
$$;

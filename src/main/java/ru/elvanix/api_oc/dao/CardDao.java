/*
 * Wraps fifteen Oracle stored procedures that act on cards, their services, limits, online
 * settings and system events, and adds a few single-row lookups, all behind one Spring repository.
 * Each method that calls a procedure builds and compiles a fresh StoredProcedure subclass on the
 * DataSource of jdbcTemplateStandBy. It fills a map keyed by the procedure's parameter names with
 * caller values and fixed constants, such as 700 in the user slot, and returns the map Spring
 * produces from the call. Plain SELECT lookups and the TO_DATE conversions go through jdbcTemplate
 * instead. Several procedures need a card's full stored state in one call, so their execute
 * methods first read it with findByCardNum, findOnlCardParams or findCardLimits and resend the
 * fields they do not change. The only state shared between calls is the set of injected templates.
 */
package ru.elvanix.api_oc.dao;

import static java.sql.Types.NUMERIC;
import static java.sql.Types.VARCHAR;

import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlInOutParameter;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.stereotype.Repository;
import org.springframework.util.ObjectUtils;

import ru.elvanix.api_oc.frame.CardLimits;
import ru.elvanix.api_oc.frame.CardParams;
import ru.elvanix.api_oc.frame.OnlCardParams;
import ru.elvanix.api_oc.frame.OnlineCardLimit;

/**
 * Keeps no per-request state, and every procedure object is built inside the call that uses it and
 * never stored, so concurrent calls share only the injected templates.
 */
@Repository
public class CardDao {

    /**
     * Only this template's DataSource is used, and every stored procedure object below is built on
     * it. If the context holds several JdbcTemplate beans, Spring falls back to matching this
     * field's name against bean names, so renaming the field can change which database every
     * procedure call reaches.
     */
    @Autowired
    private JdbcTemplate jdbcTemplateStandBy;
    /**
     * Runs every plain SELECT in this class: the card lookups, the session id, and the TO_DATE
     * conversions for the CHANGE_CARD time window. These reads therefore use a different template
     * from the procedure calls they feed.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DataSource dataSource;

    /**
     * A new procedure object is created and compiled on every call, so the parameter declarations
     * are rebuilt each time. The procedure declares no out parameters, so the returned map carries
     * no out-parameter values.
     */
    public Map <String, Object> ChgCardHolder(Long cardNum, String cardHolder) {
        ChgCardHolderProcedure procedure = new ChgCardHolderProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute(cardNum, cardHolder);
    }

    /**
     * StoredProcedure generates the call text with one placeholder per declared parameter, in
     * declaration order. That order must match the database procedure's signature, while the map
     * keys only supply values by name.
     */
    private class ChgCardHolderProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "OC_CARDS_PACK.CHANGE_CARD_HOLDER";
        private static final String CARD_NUM = "P_CARD_NUM";
        private static final String CARD_HOLDER = "P_CARD_HOLDER";
        private static final String PERSON_ID = "P_PERSON_ID";
        private static final String MAX_CONSUMPTION = "P_MAX_CONSUMPTION";
        private static final String PETROLTANK = "P_PETROLTANK";
        private static final String USER_ID = "P_USER_ID";
        private static final String NEED_COMMIT = "P_NEED_COMMIT";

        public ChgCardHolderProcedure(DataSource dataSource) {
            // The package-qualified name goes into the generated call text as written, so it must
            // match the schema object exactly.
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARD_NUM, NUMERIC ) );
            declareParameter( new SqlParameter( CARD_HOLDER, VARCHAR ) );
            declareParameter( new SqlParameter( PERSON_ID, NUMERIC ) );
            declareParameter( new SqlParameter( MAX_CONSUMPTION, NUMERIC) );
            declareParameter( new SqlParameter(PETROLTANK, NUMERIC) );
            declareParameter( new SqlParameter(USER_ID, NUMERIC) );
            declareParameter( new SqlParameter(NEED_COMMIT, NUMERIC) );
            // compile() has to come after the last declareParameter, because Spring throws
            // InvalidDataAccessApiUsageException when a parameter is declared on an already
            // compiled operation.
            compile();
        }

        public Map <String, Object> execute(Long cardNum, String cardHolder) {
            // Every declared input name must be present as a key, even with a null value, or
            // Spring rejects the call for a missing required input before it reaches the database.
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARD_NUM, cardNum );
            inputs.put( CARD_HOLDER, cardHolder );
            // PERSON_ID, MAX_CONSUMPTION and PETROLTANK always go out as 0. Only the card number
            // and the holder text come from the caller.
            inputs.put( PERSON_ID, 0 );
            inputs.put( MAX_CONSUMPTION, 0 );
            inputs.put( PETROLTANK, 0);
            // 700 is a fixed constant sent as the user id no matter who invokes this method. The
            // same number appears in every procedure call in this class.
            inputs.put( USER_ID, 700 );
            inputs.put( NEED_COMMIT, 1 );

            // Runs on a connection from the standby DataSource. The class issues no commit or
            // rollback of its own and only passes 1 in P_NEED_COMMIT.
            return super.execute( inputs );
        }
    }


    /**
     * Takes the printed card number, not the internal id. The inner procedure resolves it before
     * the call is made.
     */
    public Map <String, Object> ChgCardState(Long cardNum, int cardState, String reason) {
        ChgCardStateProcedure procedure = new ChgCardStateProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute(cardNum, cardState, reason);
    }

    /**
     * This is a non-static inner class so that execute can call the enclosing findByCardNum.
     * Making it static would cut that access.
     */
    private class ChgCardStateProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "OC_CARDS_PACK.CHANGE_CARD_STATE";
        private static final String CARD_ID = "P_CARD_ID";
        private static final String CARD_STATE = "P_CARD_STATE";
        private static final String REASON = "P_REASON";
        private static final String WITH_CARD = "P_WITH_CARD";
        private static final String USER_ID = "P_USER_ID";
        private static final String TRANZACTION = "P_TRANZACTION";

        public ChgCardStateProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARD_ID, NUMERIC ) );
            declareParameter( new SqlParameter( CARD_STATE, NUMERIC ) );
            declareParameter( new SqlParameter( REASON, VARCHAR ) );
            declareParameter( new SqlParameter( WITH_CARD, NUMERIC) );
            declareParameter( new SqlParameter(USER_ID, NUMERIC) );
            declareParameter( new SqlParameter(TRANZACTION, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute(Long cardNum, int cardState, String reason) {
            // Находим ID_karty по номеру карты
            CardParams cp = findByCardNum( cardNum );

            Map<String, Object> inputs = new HashMap<>();
            // The id comes from a separate query on jdbcTemplate, so the lookup and the procedure
            // call use different connections. With no matching row, cp is the no-argument
            // CardParams and its default id is sent. Two matching rows make findByCardNum throw
            // before the procedure runs.
            inputs.put( CARD_ID, cp.getId_karty() );
            inputs.put( CARD_STATE, cardState );
            inputs.put( REASON, reason );
            // WITH_CARD 0, user 700 and TRANZACTION 1 are fixed. Only the new state and the reason
            // text vary per call.
            inputs.put( WITH_CARD, 0 );
            inputs.put( USER_ID, 700 );
            inputs.put( TRANZACTION, 1 );

            return super.execute( inputs );
        }
    }


    /**
     * Looks up a card's internal attributes in ECFIL012 by GR_NOMER. When nothing matches it
     * returns an empty CardParams instead of null, so callers can read its getters without a null
     * check.
     */
    public CardParams findByCardNum(Long cardNum) {
        final String sql =
                "SELECT ID_KARTY, \n" +
                        " ID_VLADELTZA, \n" +
                        " ID_PRINADLEJNOSTI, \n" +
                        " ID_FILIAL_KART, \n" +
                        " ID_FIRM_KART, \n" +
                        " ASK_RFID, \n" +
                        " ASK_ODOMETR \n" +
                        "  FROM ECFIL012 \n" +
                        " WHERE GR_NOMER = ?";
        CardParams cp;

        // queryForObject needs exactly one row. Zero rows become the empty object below, while
        // more than one row raises IncorrectResultSizeDataAccessException, which is not caught
        // here. The Object[] argument binds cardNum to the single placeholder.
        try {
            // getInt returns 0 for SQL NULL, so a missing ASK_RFID or ASK_ODOMETR reads as 0. The
            // lower-case labels work because Oracle matches column labels without regard to case.
            cp = jdbcTemplate.queryForObject( sql,
                    new Object[]{ cardNum },
                    ( rs, rowNum ) -> new CardParams(
                            rs.getInt( "id_karty" ),
                            rs.getInt( "id_vladeltza" ),
                            rs.getInt( "id_prinadlejnosti" ),
                            rs.getInt( "id_filial_kart" ),
                            rs.getInt( "id_firm_kart" ),
                            rs.getInt( "ask_rfid" ),
                            rs.getInt( "ask_odometr" )
                    ) );
        } catch (EmptyResultDataAccessException e) {
            // No row is not treated as an error: the no-argument constructor's defaults stand in
            // for the card's attributes.
            cp = new CardParams();
        }
        return cp;
    }


    /**
     * sessionId is passed through as P_WORKSTATION_ID. REASON_ID is fixed at 12 and the user at
     * 700.
     */
    public Map <String, Object> DelSysEvent(Long cardNum, int operId, Long sessionId) {
        DelSysEventProcedure procedure = new DelSysEventProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute(cardNum, operId, sessionId);
    }

    /**
     * Declares no out parameters, so the returned map holds no out-parameter values. A failure
     * reaches the caller as a Spring DataAccessException subclass.
     */
    private class DelSysEventProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "OC_LOG_PACK.DEL_SYSTEM_EVENTS";
        private static final String USER_ID = "P_USER_ID";
        private static final String REASON_ID = "P_REASON_ID";
        private static final String CARD_NUM = "P_CARD_NUMBER";
        private static final String WORKSTATION_ID = "P_WORKSTATION_ID";
        private static final String OPERATION_ID = "P_OPERATION_ID";
        private static final String NEED_COMMIT = "P_NEED_COMMIT";

        public DelSysEventProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( USER_ID, NUMERIC ) );
            declareParameter( new SqlParameter( REASON_ID, NUMERIC ) );
            declareParameter( new SqlParameter( CARD_NUM, NUMERIC) );
            declareParameter( new SqlParameter(WORKSTATION_ID, NUMERIC) );
            declareParameter( new SqlParameter(OPERATION_ID, NUMERIC) );
            declareParameter( new SqlParameter(NEED_COMMIT, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute(Long cardNum, int operId, Long sessionId) {
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( USER_ID, 700 );
            inputs.put( REASON_ID, 12 );
            inputs.put( CARD_NUM, cardNum );
            // The value named sessionId fills P_WORKSTATION_ID. A null Long goes out as SQL NULL.
            inputs.put( WORKSTATION_ID, sessionId );
            inputs.put( OPERATION_ID, operId );
            inputs.put( NEED_COMMIT, 1 );

            return super.execute( inputs );
        }
    }


   /**
    * Reads USERENV SESSIONID for whichever pooled connection runs this query through jdbcTemplate,
    * and Spring converts the text result to Long. Procedure calls take connections from the other
    * template's DataSource, so this number need not be the session that runs them.
    */
   public Long idSession() {
        return jdbcTemplate.queryForObject( "SELECT SYS_CONTEXT('USERENV', 'SESSIONID') FROM DUAL",
                Long.class
           );
    }

    /**
     * Returns 1 whenever the query reaches the database and never any other number. An unreachable
     * database surfaces as a DataAccessException rather than 0 or null.
     */
    public Integer isUseApi() {
        return jdbcTemplate.queryForObject( "SELECT 1 FROM DUAL",
                Integer.class
        );
    }


    /**
     * Unlike DelSysEvent, this call also sends the internal card id and a free-text reason, and it
     * declares out values that come back in the returned map.
     */
    public Map <String, Object> AddSysEvent(
            Long cardNum,
            int operId,
            Long sessionId,
            String reasonStr
    ) {
        AddSysEventProcedure procedure = new AddSysEventProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute(cardNum, operId, sessionId, reasonStr );
    }

    /**
     * Non-static so that execute can reach findByCardNum. P_WORKSTATION_ID is in-out and
     * P_ERROR_CODE is out only, so the map returned by execute holds both under those names.
     */
    private class AddSysEventProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "OC_LOG_PACK.ADD_SYSTEM_EVENTS";
        private static final String CARD_NUM = "P_CARD_NUMBER";
        private static final String CARD_ID = "P_CARD_ID";
        private static final String USER_ID = "P_USER_ID";
        private static final String OPERATION_ID = "P_OPERATION_ID";
        private static final String REASON_ID = "P_REASON_ID";
        private static final String REASON_STRING = "P_REASON_STRING";
        private static final String GUID = "P_GUID";
        private static final String NEED_COMMIT = "P_NEED_COMMIT";
        private static final String WORKSTATION_ID = "P_WORKSTATION_ID";
        private static final String ERROR_CODE = "P_ERROR_CODE";

        public AddSysEventProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARD_NUM, NUMERIC ) );
            declareParameter( new SqlParameter( CARD_ID, NUMERIC ) );
            declareParameter( new SqlParameter( USER_ID, NUMERIC) );
            declareParameter( new SqlParameter( OPERATION_ID, NUMERIC) );
            declareParameter( new SqlParameter( REASON_ID, NUMERIC) );
            declareParameter( new SqlParameter( REASON_STRING, VARCHAR) );
            declareParameter( new SqlParameter( GUID, VARCHAR) );
            declareParameter( new SqlParameter( NEED_COMMIT, NUMERIC) );
            // An in-out parameter both takes the value put under its name and is read back after
            // the call, so sessionId must be in the input map even though a value also comes back.
            declareParameter( new SqlInOutParameter(WORKSTATION_ID, NUMERIC) );
            // An out-only parameter takes no input, so it needs no key in the map. Its value is
            // read from the statement after the call.
            declareParameter( new SqlOutParameter(ERROR_CODE, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute(
                Long cardNum,
                int operId,
                Long sessionId,
                String reasonStr
        ) {
            // Находим ID_karty по номеру карты
            CardParams cp = findByCardNum( cardNum );

            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARD_NUM, cardNum );
            // The internal id comes from ECFIL012. When no row matches, the default of an empty
            // CardParams is sent alongside the real card number.
            inputs.put( CARD_ID, cp.getId_karty() );
            inputs.put( USER_ID, 700);
            inputs.put( OPERATION_ID, operId );
            inputs.put( REASON_ID, 12 );
            inputs.put( REASON_STRING, reasonStr );
            // GUID is put explicitly as null because Spring requires a key for every declared
            // input. Dropping this line would make the call fail rather than send NULL.
            inputs.put( GUID, null );
            inputs.put( NEED_COMMIT, 1 );
            inputs.put( WORKSTATION_ID, sessionId );

            return super.execute( inputs );
        }
    }


    /**
     * idClient is sent as P_FIRM_ID, while PSN and FILIAL_ID are fixed at 0.
     */
    public Map <String, Object> OnlClientId(Long cardNum, int idClient) {
        OnlClientIdProcedure procedure = new OnlClientIdProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute(cardNum, idClient );
    }

    /**
     * Declares two out parameters, ERROR_CODE and TEST_REQUEST, and they are the procedure's only
     * values in the returned map. Nothing here inspects P_ERROR_CODE, so checking it is up to the
     * caller.
     */
    private class OnlClientIdProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "OC_CARDS_PACK.ONLINE_CLIENT_ID";
        private static final String CARDNUM = "P_CARDNUM";
        private static final String PSN = "P_PSN";
        private static final String FIRM_ID = "P_FIRM_ID";
        private static final String FILIAL_ID = "P_FILIAL_ID";
        private static final String NEED_COMMIT = "P_NEED_COMMIT";
        private static final String USER_ID = "P_USER_ID";
        private static final String ERROR_CODE = "P_ERROR_CODE";
        private static final String TEST_REQUEST = "P_TEST_REQUEST";

        public OnlClientIdProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARDNUM, NUMERIC ) );
            declareParameter( new SqlParameter( PSN, NUMERIC ) );
            declareParameter( new SqlParameter( FIRM_ID, NUMERIC) );
            declareParameter( new SqlParameter( FILIAL_ID, NUMERIC));
            declareParameter( new SqlParameter( NEED_COMMIT, NUMERIC) );
            declareParameter( new SqlParameter( USER_ID, NUMERIC));
            declareParameter( new SqlOutParameter( ERROR_CODE, NUMERIC) );
            declareParameter( new SqlOutParameter( TEST_REQUEST, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute( Long cardNum, int idClient ) {
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARDNUM, cardNum );
            inputs.put( PSN, 0 );
            inputs.put( FIRM_ID, idClient );
            inputs.put( FILIAL_ID, 0 );
            inputs.put( NEED_COMMIT, 1 );
            inputs.put( USER_ID, 700 );

            return super.execute( inputs );
        }
    }

    // Привязка карты к клиенту АЗС
    public Map <String, Object> CardAction(
            int idClient,
            Long cardNum
    ) {
        // The argument order is client id first, then card number, the reverse of most methods in
        // this class.
        CardActionProcedure procedure = new CardActionProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute( idClient, cardNum);
    }

    /**
     * CHANGE_ID and CLIENT_TYPE are both fixed at 2 and ID_ACTIONS at 0. The constant 700 goes to
     * P_ID_WHO, because this procedure has no P_USER_ID.
     */
    private class CardActionProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "PETROL5_BD.CARD_ACTION";
        private static final String CHANGE_ID = "P_CHANGE_ID";
        private static final String CLIENT_ID = "P_CLIENT_ID";
        private static final String CLIENT_TYPE = "P_CLIENT_TYPE";
        private static final String CARD_NUMBER = "P_CARD_NUMBER";
        private static final String ID_ACTIONS = "P_ID_ACTIONS";
        private static final String ID_WHO = "P_ID_WHO";
        private static final String COMMIT = "P_COMMIT";

        public CardActionProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CHANGE_ID, NUMERIC ) );
            declareParameter( new SqlParameter( CLIENT_ID, NUMERIC ) );
            declareParameter( new SqlParameter( CLIENT_TYPE, NUMERIC) );
            declareParameter( new SqlParameter( CARD_NUMBER, NUMERIC) );
            declareParameter( new SqlParameter( ID_ACTIONS, NUMERIC) );
            declareParameter( new SqlParameter( ID_WHO, NUMERIC) );
            declareParameter( new SqlParameter( COMMIT, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute(
                int idClient,
                Long cardNum
        ) {
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CHANGE_ID, 2 );
            inputs.put( CLIENT_ID, idClient );
            inputs.put( CLIENT_TYPE, 2 );
            inputs.put( CARD_NUMBER, cardNum );
            inputs.put( ID_ACTIONS, 0 );
            inputs.put( ID_WHO, 700 );
            inputs.put( COMMIT, 1 );

            return super.execute( inputs );
        }
    }


    // Привязка карты к клиенту ОС
    public Map <String, Object> IssueCard(
            int idClient,
            Long cardNum,
            String cardHolder,
            int recordOnCard,
            String startDate
    ) {
        // Returns null instead of a map when startDate fails to parse, so callers must test for
        // null before reading results.
        IssueCardProcedure procedure = new IssueCardProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute( idClient, cardNum, cardHolder, recordOnCard, startDate );
    }

    /**
     * Merges caller values with the card's current ECFIL012 attributes. ASK_RFID and ASK_ODOMETER
     * are copied from the stored row rather than taken as arguments.
     */
    private class IssueCardProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "OC_CARDS_PACK.ISSUE_CARD";
        private static final String CARD_ID = "P_CARD_ID";
        private static final String CLIENT_ID = "P_CLIENT_ID";
        private static final String CLIENT_TYPE = "P_CLIENT_TYPE";
        private static final String FIRM_ON_CARD = "P_FIRM_ON_CARD";
        private static final String FILIAL_ON_CARD = "P_FILIAL_ON_CARD";
        private static final String ASK_RFID = "P_ASK_RFID";
        private static final String CARD_HOLDER = "P_CARD_HOLDER";
        private static final String ASK_ODOMETER = "P_ASK_ODOMETER";
        private static final String CHANGE_ID_FIRM = "P_CHANGE_ID_FIRM";
        private static final String CHANGE_ID_FILIAL = "P_CHANGE_ID_FILIAL";
        private static final String DATE = "P_DATE";
        private static final String USER_ID = "P_USER_ID";
        private static final String COMMIT = "P_COMMIT";


        public IssueCardProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARD_ID, NUMERIC ) );
            declareParameter( new SqlParameter( CLIENT_ID, NUMERIC ) );
            declareParameter( new SqlParameter( CLIENT_TYPE, NUMERIC) );
            declareParameter( new SqlParameter( FIRM_ON_CARD, NUMERIC) );
            declareParameter( new SqlParameter( FILIAL_ON_CARD, NUMERIC) );
            declareParameter( new SqlParameter( ASK_RFID, NUMERIC) );
            declareParameter( new SqlParameter( CARD_HOLDER, VARCHAR) );
            declareParameter( new SqlParameter( ASK_ODOMETER, NUMERIC) );
            declareParameter( new SqlParameter( CHANGE_ID_FIRM, NUMERIC) );
            declareParameter( new SqlParameter( CHANGE_ID_FILIAL, NUMERIC) );
            // With Types.DATE declared, Spring binds the java.util.Date built in execute through
            // setDate as a java.sql.Date.
            declareParameter( new SqlParameter( DATE, Types.DATE) );
            declareParameter( new SqlParameter( USER_ID, NUMERIC) );
            declareParameter( new SqlParameter( COMMIT, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute(
                int idClient,
                Long cardNum,
                String cardHolder,
                int recordOnCard,
                String startDate
        ) {
            // Находим ID_karty по номеру карты
            CardParams cp = findByCardNum( cardNum );

            Map<String, Object> inputs = new HashMap<>();
            // The card id and both ask flags come from the same findByCardNum read. If there is no
            // row, all three come from the empty CardParams.
            inputs.put( CARD_ID, cp.getId_karty() );
            inputs.put( CLIENT_ID, idClient );
            inputs.put( CLIENT_TYPE, 2 );
            // idClient fills both CLIENT_ID and FIRM_ON_CARD, and FILIAL_ON_CARD is fixed at 0.
            inputs.put( FIRM_ON_CARD, idClient );
            inputs.put( FILIAL_ON_CARD, 0 );
            inputs.put( ASK_RFID, cp.getAsk_rfid() );
            inputs.put( CARD_HOLDER, cardHolder );
            inputs.put( ASK_ODOMETER, cp.getAsk_odometr() );
            // recordOnCard is sent twice, as CHANGE_ID_FIRM and as CHANGE_ID_FILIAL, so the two
            // values always agree.
            inputs.put( CHANGE_ID_FIRM, recordOnCard );
            inputs.put( CHANGE_ID_FILIAL, recordOnCard );
            try {
                // SimpleDateFormat keeps parse state inside the instance, so one is made per call
                // instead of being shared. The pattern expects a four-digit year, month and day, a
                // space, then 24-hour hours, minutes and seconds. The default lenient mode rolls
                // out-of-range fields over, so month 13 becomes January of the next year, and text
                // after the seconds is ignored.
                DateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
                inputs.put( DATE, new Date( sdf.parse( startDate ).getTime() ) );
            } catch (ParseException e) {
               // A parse failure abandons the call after the ECFIL012 lookup but before the
               // procedure runs, and the caller receives null.
               return null;
            }

            inputs.put( USER_ID, 700 );
            inputs.put( COMMIT, 1 );

            return super.execute( inputs );
        }
    }


    /**
     * Passes eleven caller values straight through. balance is second here, and limit and currLim
     * become P_MAX_LIMIT and P_CURRENT_LIMIT respectively.
     */
    public Map <String, Object> OnlCardService(
            Long cardNum,
            Double balance,
            int operId,
            int idService,
            int scheme,
            int limitType,
            int periodity,
            int chgLim,
            Double limit,
            int chgCurrLim,
            Double currLim
    ) {
        OnlCardServiceProcedure procedure = new OnlCardServiceProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute(
                cardNum,
                balance,
                operId,
                idService,
                scheme,
                limitType,
                periodity,
                chgLim,
                limit,
                chgCurrLim,
                currLim
        );
    }

    /**
     * Only PSN (0), COMMIT (1) and the user id are fixed. Everything else is the caller's,
     * including both change flags, and a null Double goes out as SQL NULL. ERROR_CODE and
     * TEST_REQUEST come back in the returned map.
     */
    private class OnlCardServiceProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "OC_CARDS_PACK.ONLINE_CARD_SERVICE";
        private static final String CARDNUM = "P_CARDNUM";
        private static final String PSN = "P_PSN";
        private static final String OPERATION_ID = "P_OPERATION_ID";
        private static final String SERVICE_ID = "P_SERVICE_ID";
        private static final String SCHEME = "P_SCHEME";
        private static final String LIMIT_TYPE = "P_LIMIT_TYPE";
        private static final String PERIODITY_LIMIT = "P_PERIODITY_LIMIT";
        private static final String CURRENT_LIMIT = "P_CURRENT_LIMIT";
        private static final String MAX_LIMIT = "P_MAX_LIMIT";
        private static final String BALANCE = "P_BALANCE";
        private static final String CHANGE_LIMIT = "P_CHANGE_LIMIT";
        private static final String CHANGE_CUR_LIMIT = "P_CHANGE_CUR_LIMIT";
        private static final String COMMIT = "P_COMMIT";
        private static final String USER_ID = "P_USER_ID";
        private static final String ERROR_CODE = "P_ERROR_CODE";
        private static final String TEST_REQUEST = "P_TEST_REQUEST";

        public OnlCardServiceProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARDNUM, NUMERIC ) );
            declareParameter( new SqlParameter( PSN, NUMERIC ) );
            declareParameter( new SqlParameter( OPERATION_ID, NUMERIC) );
            declareParameter( new SqlParameter( SERVICE_ID, NUMERIC) );
            declareParameter( new SqlParameter( SCHEME, NUMERIC) );
            declareParameter( new SqlParameter( LIMIT_TYPE, NUMERIC) );
            declareParameter( new SqlParameter( PERIODITY_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( CURRENT_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( MAX_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( BALANCE, NUMERIC) );
            declareParameter( new SqlParameter( CHANGE_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( CHANGE_CUR_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( COMMIT, NUMERIC) );
            declareParameter( new SqlParameter( USER_ID, NUMERIC) );
            declareParameter( new SqlOutParameter( ERROR_CODE, NUMERIC) );
            declareParameter( new SqlOutParameter( TEST_REQUEST, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute(
                Long cardNum,
                Double balance,
                int operId,
                int idService,
                int scheme,
                int limitType,
                int periodity,
                int chgLim,
                Double limit,
                int chgCurrLim,
                Double currLim
        ) {
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARDNUM, cardNum );
            inputs.put( PSN, 0 );
            inputs.put( OPERATION_ID, operId );
            inputs.put( SERVICE_ID, idService );
            inputs.put( SCHEME, scheme );
            inputs.put( LIMIT_TYPE, limitType );
            inputs.put( PERIODITY_LIMIT, periodity );
            // The map is filled in any order. CURRENT_LIMIT and MAX_LIMIT take their call
            // positions from the declaration order above.
            inputs.put( CURRENT_LIMIT, currLim );
            inputs.put( MAX_LIMIT, limit );
            inputs.put( BALANCE, balance );
            inputs.put( CHANGE_LIMIT, chgLim );
            inputs.put( CHANGE_CUR_LIMIT, chgCurrLim );
            inputs.put( COMMIT, 1 );
            inputs.put( USER_ID, 700 );

            return super.execute( inputs );
        }
    }



    /**
     * Unlike ChgCardService, this method takes a scheme. In both, P_ERROR_CODE is the only
     * declared out value in the returned map.
     */
    public Map <String, Object> AddCardService(
            Long cardNum,
            int idService,
            int scheme,
            int limitType,
            int periodity,
            Double limit
    ) {
        AddCardServiceProcedure procedure = new AddCardServiceProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute(
                cardNum,
                idService,
                scheme,
                limitType,
                periodity,
                limit
        );
    }

    /**
     * LIMIT is declared ahead of LIMIT_TYPE and PERIODITY_LIMIT, and that declaration order, not
     * the order execute fills the map, fixes the placeholder positions.
     */
    private class AddCardServiceProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "P5_APPLICATION.ADD_CARD_SERVICE";
        private static final String CARD_NUM = "P_CARD_NUM";
        private static final String SERVICE_ID = "P_SERVICE_ID";
        private static final String SCHEME = "P_SCHEME";
        private static final String LIMIT = "P_LIMIT";
        private static final String LIMIT_TYPE = "P_LIMIT_TYPE";
        private static final String PERIODITY_LIMIT = "P_PERIODITY_LIMIT";
        private static final String USER_ID = "P_USER_ID";
        private static final String COMMIT = "P_COMMIT";
        private static final String ERROR_CODE = "P_ERROR_CODE";

        public AddCardServiceProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARD_NUM, NUMERIC ) );
            declareParameter( new SqlParameter( SERVICE_ID, NUMERIC ) );
            declareParameter( new SqlParameter( SCHEME, NUMERIC) );
            declareParameter( new SqlParameter( LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( LIMIT_TYPE, NUMERIC) );
            declareParameter( new SqlParameter( PERIODITY_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter(USER_ID, NUMERIC) );
            declareParameter( new SqlParameter(COMMIT, NUMERIC) );
            declareParameter( new SqlOutParameter(ERROR_CODE, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute(
                Long cardNum,
                int idService,
                int scheme,
                int limitType,
                int periodity,
                Double limit
        ) {
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARD_NUM, cardNum );
            inputs.put( SERVICE_ID, idService );
            inputs.put( SCHEME, scheme );
            inputs.put( LIMIT, limit );
            inputs.put( LIMIT_TYPE, limitType);
            inputs.put( PERIODITY_LIMIT, periodity);
            inputs.put( USER_ID, 700 );
            inputs.put( COMMIT, 1 );

            return super.execute( inputs );
        }
    }


    /**
     * Takes the same inputs as AddCardService except the scheme. A null limit is sent as SQL NULL.
     */
    public Map <String, Object> ChgCardService(
            Long cardNum,
            int idService,
            int limitType,
            int periodity,
            Double limit
    ) {
        ChgCardServiceProcedure procedure = new ChgCardServiceProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute(
                cardNum,
                idService,
                limitType,
                periodity,
                limit
        );
    }

    /**
     * Declares one out parameter, P_ERROR_CODE, which comes back in the returned map for the
     * caller to check.
     */
    private class ChgCardServiceProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "P5_APPLICATION.CHANGE_CARD_SERVICE";
        private static final String CARD_NUM = "P_CARD_NUM";
        private static final String SERVICE_ID = "P_SERVICE_ID";
        private static final String LIMIT = "P_LIMIT";
        private static final String LIMIT_TYPE = "P_LIMIT_TYPE";
        private static final String PERIODITY_LIMIT = "P_PERIODITY_LIMIT";
        private static final String USER_ID = "P_USER_ID";
        private static final String COMMIT = "P_COMMIT";
        private static final String ERROR_CODE = "P_ERROR_CODE";

        public ChgCardServiceProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARD_NUM, NUMERIC ) );
            declareParameter( new SqlParameter( SERVICE_ID, NUMERIC ) );
            declareParameter( new SqlParameter( LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( LIMIT_TYPE, NUMERIC) );
            declareParameter( new SqlParameter( PERIODITY_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter(USER_ID, NUMERIC) );
            declareParameter( new SqlParameter(COMMIT, NUMERIC) );
            declareParameter( new SqlOutParameter(ERROR_CODE, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute(
                Long cardNum,
                int idService,
                int limitType,
                int periodity,
                Double limit
        ) {
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARD_NUM, cardNum );
            inputs.put( SERVICE_ID, idService );
            inputs.put( LIMIT, limit );
            inputs.put( LIMIT_TYPE, limitType);
            inputs.put( PERIODITY_LIMIT, periodity);
            inputs.put( USER_ID, 700 );
            inputs.put( COMMIT, 1 );

            return super.execute( inputs );
        }
    }


    /**
     * Sets day, week and month limits for one service on one card. Any of the three Double limits
     * may be null and is then sent as SQL NULL.
     */
    public Map < String, Object > ChgLimitServiceCard(
            Long cardNum,
            int idService,
            int active,
            Double dayLimit,
            Double weekLimit,
            Double monthLimit,
            int indLimit
    ) {
        ChgLimitServiceCardProcedure procedure = new ChgLimitServiceCardProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute( cardNum, idService, active, dayLimit, weekLimit, monthLimit, indLimit );
    }

    /**
     * USER_ID is declared before DO_COMMIT even though the constants list them the other way
     * round. The generated call follows the declareParameter order, so that is the order the
     * database procedure receives them in. No out parameters are declared.
     */
    private class ChgLimitServiceCardProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "OC_ONLINE.CHANGE_LIMIT_SERVICE_CARD";
        private static final String CARDNUM = "P_CARDNUM";
        private static final String SERVICE_ID = "P_SERVICE_ID";
        private static final String ACTIVE = "P_ACTIVE";
        private static final String DAY_LIMIT = "P_DAY_LIMIT";
        private static final String WEEK_LIMIT = "P_WEEK_LIMIT";
        private static final String MONTH_LIMIT = "P_MONTH_LIMIT";
        private static final String IND_LIMIT = "P_IND_LIMIT";
        private static final String DO_COMMIT = "P_DO_COMMIT";
        private static final String USER_ID = "P_USER_ID";

        public ChgLimitServiceCardProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARDNUM, NUMERIC ) );
            declareParameter( new SqlParameter( SERVICE_ID, NUMERIC ) );
            declareParameter( new SqlParameter( ACTIVE, NUMERIC) );
            declareParameter( new SqlParameter( DAY_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( WEEK_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( MONTH_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( IND_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter(USER_ID, NUMERIC) );
            declareParameter( new SqlParameter(DO_COMMIT, NUMERIC) );

            compile();
        }

        public Map <String, Object> execute(
                Long cardNum,
                int idService,
                int active,
                Double dayLimit,
                Double weekLimit,
                Double monthLimit,
                int indLimit
        ) {
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARDNUM, cardNum );
            inputs.put( SERVICE_ID, idService );
            inputs.put( ACTIVE, active );
            inputs.put( DAY_LIMIT, dayLimit );
            inputs.put( WEEK_LIMIT, weekLimit );
            inputs.put( MONTH_LIMIT, monthLimit );
            inputs.put( IND_LIMIT, indLimit );
            inputs.put( DO_COMMIT, 1 );
            inputs.put( USER_ID, 700 );

            return super.execute( inputs );
        }
    }


    /**
     * Reads the limits for one card and service pair without filtering on LIMIT_TYPE, so it
     * expects at most one row for that pair. No row gives an empty OnlineCardLimit, and NULL
     * limits read as 0 through getDouble and getInt.
     */
    public OnlineCardLimit getOnlineCardLimit(Long cardNum, int idService) {
        final String sql = "SELECT DAILY_LIMIT,\n" +
                "       WEEKLY_LIMIT,\n" +
                "       MONTHLY_LIMIT,\n" +
                "       IND_LIMIT\n" +
                "  FROM OC_ONL_CARDS_LIMITS \n" +
                "  WHERE OC_ONL_CARDS_LIMITS.CARDNUM = ? \n" +
                "  AND OC_ONL_CARDS_LIMITS.SERVICES_ID = ? \n";
        OnlineCardLimit ocl;

        try {
            // Binds cardNum to the first placeholder and idService to the second. A second
            // matching row raises IncorrectResultSizeDataAccessException, which is not caught.
            ocl = jdbcTemplate.queryForObject( sql,
                    new Object[]{ cardNum, idService },
                    ( rs, rowNum ) -> new OnlineCardLimit(
                            rs.getDouble( "DAILY_LIMIT" ),
                            rs.getDouble( "WEEKLY_LIMIT" ),
                            rs.getDouble( "MONTHLY_LIMIT" ),
                            rs.getInt( "IND_LIMIT" )
                    )
            );
        } catch (EmptyResultDataAccessException e) {
            ocl = new OnlineCardLimit();
        }
        return ocl;
    }


    /**
     * Takes only the card and the service. DO_COMMIT 1 and user 700 are fixed.
     */
    public Map <String, Object> DelLimitServiceCard(Long cardNum, int idService) {
        DelLimitServiceCardProcedure procedure = new DelLimitServiceCardProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute( cardNum, idService );
    }

    /**
     * As in the change call, USER_ID is declared ahead of DO_COMMIT. No out parameters are
     * declared.
     */
    private class DelLimitServiceCardProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "OC_ONLINE.DELETE_LIMIT_SERVICE_CARD";
        private static final String CARDNUM = "P_CARDNUM";
        private static final String SERVICE_ID = "P_SERVICE_ID";
        private static final String DO_COMMIT = "P_DO_COMMIT";
        private static final String USER_ID = "P_USER_ID";

        public DelLimitServiceCardProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARDNUM, NUMERIC ) );
            declareParameter( new SqlParameter( SERVICE_ID, NUMERIC ) );
            declareParameter( new SqlParameter(USER_ID, NUMERIC) );
            declareParameter( new SqlParameter(DO_COMMIT, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute(Long cardNum, int idService) {
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARDNUM, cardNum );
            inputs.put( SERVICE_ID, idService );
            inputs.put( DO_COMMIT, 1 );
            inputs.put( USER_ID, 700 );

            return super.execute( inputs );
        }
    }


    /**
     * A partial update of a card's online settings, where a null argument generally means keep the
     * stored value, following the rules in executeParams. This path sends CHANGE_LIMIT 0 with
     * zeroed limit fields.
     */
    public Map <String, Object> ChgCardOnline(
            Long cardNum,
            Integer cardType,
            String days,
            Integer askPin,
            String pin,
            Integer askPlatenum,
            String platenum,
            Integer askOdometer,
            Double odometer,
            Integer allowNoService,
            Integer clientPriceUsed,
            Double sumServiceLimit,
            Integer periodSumLim,
            String timeFrom,
            String  timeTo
    ) {
        // The three CHANGE_CARD entry points share one procedure class but call different execute
        // variants, each on a freshly built object.
        ChgCardOnlineProcedure procedure = new ChgCardOnlineProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.executeParams(
                cardNum,
                cardType,
                days,
                askPin,
                pin,
                askPlatenum,
                platenum,
                askOdometer,
                odometer,
                allowNoService,
                clientPriceUsed,
                sumServiceLimit,
                periodSumLim,
                timeFrom,
                timeTo
        );
    }

    // Поменять лимиты по сумме для карты
    public Map <String, Object> ChgCardSumLimOnl(Long cardNum, int active, Double d, Double w, Double m) {
        // active, d, w and m land in P_ACTIVE_SUM, P_DAY_LIMIT_SUM, P_WEEK_LIMIT_SUM and
        // P_MONTH_LIMIT_SUM. executeSumLim reads the operation group back so it is resent as
        // stored.
        ChgCardOnlineProcedure procedure = new ChgCardOnlineProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.executeSumLim( cardNum, active, d, w, m );
    }
    // Поменять лимиты по операциям для карты
    public Map <String, Object> ChgCardOperLimOnl(Long cardNum, int active, Double d, Double w, Double m) {
        // active, d, w and m land in the four P_*_OPER inputs, and the stored sum group is read
        // back and resent.
        ChgCardOnlineProcedure procedure = new ChgCardOnlineProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.executeOperLim( cardNum, active, d, w, m );
    }



    /**
     * The procedure takes 29 inputs and returns two outputs. Every variant must supply all 29
     * keys, so each one reads OC_ONL_CARDS and fills the fields it does not set mostly from there.
     * It is non-static so the variants can use findOnlCardParams, findCardLimits and jdbcTemplate.
     */
    private class ChgCardOnlineProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "OC_ONLINE.CHANGE_CARD";
        private static final String CARDNUM = "P_CARDNUM";
        private static final String CARD_TYPE = "P_CARD_TYPE";
        private static final String ASK_PIN = "P_ASK_PIN";
        private static final String ASK_PLATENUM = "P_ASK_PLATENUM";
        private static final String ASK_ODOMETER = "P_ASK_ODOMETER";
        private static final String PIN = "P_PIN";
        private static final String PIN_CERT_UID = "P_PIN_CERT_UID";
        private static final String PLATENUM = "P_PLATENUM";
        private static final String DAYS = "P_DAYS";
        private static final String TIME_FROM = "P_TIME_FROM";
        private static final String TIME_TO = "P_TIME_TO";
        private static final String MIN_TIME = "P_MIN_TIME";
        private static final String CHANGE_LIMIT = "P_CHANGE_LIMIT";
        private static final String ACTIVE_SUM = "P_ACTIVE_SUM";
        private static final String DAY_LIMIT_SUM = "P_DAY_LIMIT_SUM";
        private static final String WEEK_LIMIT_SUM = "P_WEEK_LIMIT_SUM";
        private static final String MONTH_LIMIT_SUM = "P_MONTH_LIMIT_SUM";
        private static final String ACTIVE_OPER = "P_ACTIVE_OPER";
        private static final String DAY_LIMIT_OPER = "P_DAY_LIMIT_OPER";
        private static final String WEEK_LIMIT_OPER = "P_WEEK_LIMIT_OPER";
        private static final String MONTH_LIMIT_OPER = "P_MONTH_LIMIT_OPER";
        private static final String ALLOW_NO_SERVICE = "P_ALLOW_NO_SERVICE";
        private static final String SUM_SERVICE_LIMIT = "P_SUM_SERVICE_LIMIT";
        private static final String PERIOD_SUM_LIMIT = "P_PERIOD_SUM_LIMIT";
        private static final String CLIENT_PRICE_USED = "P_CLIENT_PRICE_USED";
        private static final String DO_COMMIT = "P_DO_COMMIT";
        private static final String USER_ID = "P_USER_ID";
        private static final String FORM_FACTOR = "P_FORM_FACTOR";
        private static final String ODOMETER = "P_ODOMETER";
        private static final String ER_CODE = "P_ER_CODE";
        private static final String ER_MESSAGE = "P_ER_MESSAGE";

        public ChgCardOnlineProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARDNUM, NUMERIC ) );
            declareParameter( new SqlParameter( CARD_TYPE, NUMERIC) );
            declareParameter( new SqlParameter( ASK_PIN, NUMERIC) );
            declareParameter( new SqlParameter( ASK_PLATENUM, NUMERIC) );
            declareParameter( new SqlParameter( ASK_ODOMETER, NUMERIC) );
            declareParameter( new SqlParameter( PIN, VARCHAR) );
            declareParameter( new SqlParameter( PIN_CERT_UID, VARCHAR) );
            declareParameter( new SqlParameter( PLATENUM, VARCHAR) );
            declareParameter( new SqlParameter( DAYS, VARCHAR) );
            declareParameter( new SqlParameter( TIME_FROM, Types.DATE) );
            declareParameter( new SqlParameter( TIME_TO, Types.DATE) );
            declareParameter( new SqlParameter( MIN_TIME, NUMERIC) );
            declareParameter( new SqlParameter( CHANGE_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( ACTIVE_SUM, NUMERIC) );
            declareParameter( new SqlParameter( DAY_LIMIT_SUM, NUMERIC) );
            declareParameter( new SqlParameter( WEEK_LIMIT_SUM, NUMERIC) );
            declareParameter( new SqlParameter( MONTH_LIMIT_SUM, NUMERIC) );
            declareParameter( new SqlParameter( ACTIVE_OPER, NUMERIC) );
            declareParameter( new SqlParameter( DAY_LIMIT_OPER, NUMERIC) );
            declareParameter( new SqlParameter( WEEK_LIMIT_OPER, NUMERIC) );
            declareParameter( new SqlParameter( MONTH_LIMIT_OPER, NUMERIC) );
            declareParameter( new SqlParameter( ALLOW_NO_SERVICE, NUMERIC) );
            declareParameter( new SqlParameter( SUM_SERVICE_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( PERIOD_SUM_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( CLIENT_PRICE_USED, NUMERIC) );
            declareParameter( new SqlParameter( DO_COMMIT, NUMERIC) );
            declareParameter( new SqlParameter( USER_ID, NUMERIC) );
            declareParameter( new SqlParameter( FORM_FACTOR, NUMERIC) );
            declareParameter( new SqlParameter( ODOMETER, NUMERIC) );
            // The returned map carries P_ER_CODE and P_ER_MESSAGE. None of the wrappers inspects
            // them, so reacting to the code is left to the caller.
            declareParameter( new SqlOutParameter( ER_CODE, NUMERIC) );
            declareParameter( new SqlOutParameter( ER_MESSAGE, VARCHAR) );
            compile();
        }

        /**
         * Every value here comes from the two lookups or from a constant. The card number is the
         * only caller input, CHANGE_LIMIT is 1 and ODOMETER is 0.
         */
        public Map <String, Object> execute( Long cardNum) {
            // Находим Параметры OnlineCard
            OnlCardParams ocp = findOnlCardParams( cardNum );
            CardLimits clim = findCardLimits( cardNum );
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARDNUM, cardNum );
            inputs.put( CARD_TYPE, ocp.getOnline_cardtype() );
            inputs.put( ASK_PIN, ocp.getAsk_pin() );
            inputs.put( ASK_PLATENUM, ocp.getAsk_platenum() );
            inputs.put( ASK_ODOMETER, ocp.getAsk_odometer() );
            inputs.put( PIN, ocp.getPin() );
            inputs.put( PIN_CERT_UID, "" );
            inputs.put( PLATENUM, ocp.getPlatenum() );
            inputs.put( DAYS, ocp.getDays() );
            inputs.put( TIME_FROM, ocp.getTime_from() );
            inputs.put( TIME_TO, ocp.getTime_to() );
            inputs.put( MIN_TIME, ocp.getMin_time() );
            inputs.put( CHANGE_LIMIT, 1 );
            inputs.put( ACTIVE_SUM, clim.geta1() );
            inputs.put( DAY_LIMIT_SUM, clim.getd1() );
            inputs.put( WEEK_LIMIT_SUM, clim.getw1() );
            inputs.put( MONTH_LIMIT_SUM, clim.getm1() );
            inputs.put( ACTIVE_OPER, clim.geta2() );
            inputs.put( DAY_LIMIT_OPER, clim.getd2() );
            inputs.put( WEEK_LIMIT_OPER, clim.getw2());
            inputs.put( MONTH_LIMIT_OPER, clim.getm2() );
            inputs.put( ALLOW_NO_SERVICE, ocp.getAllow_trans_no_service() );
            inputs.put( SUM_SERVICE_LIMIT, ocp.getSum_service_limit() );
            inputs.put( PERIOD_SUM_LIMIT, ocp.getPeriod_sum_limit() );
            inputs.put( CLIENT_PRICE_USED, ocp.getIs_client_price_used() );
            inputs.put( DO_COMMIT, 1 );
            inputs.put( USER_ID, 700 );
            inputs.put( FORM_FACTOR, ocp.getForm_factor());
            inputs.put( ODOMETER, 0 );

            return super.execute( inputs );
        }

        /**
         * A null argument means keep the stored value from OC_ONL_CARDS, but a few fields follow a
         * flag argument instead of their own, as noted below. A card with no OC_ONL_CARDS row
         * supplies the empty OnlCardParams defaults.
         */
        public Map <String, Object> executeParams(
                Long cardNum,
                Integer cardType,
                String days,
                Integer askPin,
                String pin,
                Integer askPlatenum,
                String platenum,
                Integer askOdometer,
                Double odometer,
                Integer allowNoService,
                Integer clientPriceUsed,
                Double sumServiceLimit,
                Integer periodSumLim,
                String timeFrom,
                String  timeTo
        ) {
            // Находим Параметры OnlineCard
            OnlCardParams ocp = findOnlCardParams( cardNum );

            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARDNUM, cardNum );
            // ObjectUtils.isEmpty on an Integer is true only for null, so this is a null test.
            // Whichever later branch runs, a non-null cardType ends up as the value sent, because
            // when it equals the stored type the stored value is the same number.
            if(ObjectUtils.isEmpty( cardType )) {
                inputs.put( CARD_TYPE, ocp.getOnline_cardtype());
            } else if(cardType != ocp.getOnline_cardtype() ) {
                inputs.put(CARD_TYPE, cardType);
            } else {
                inputs.put( CARD_TYPE, ocp.getOnline_cardtype());
            }
            if(askPin != null) {
                inputs.put( ASK_PIN, askPin );
            } else {
                inputs.put( ASK_PIN, ocp.getAsk_pin() );
            }
            if(askPlatenum != null) {
                inputs.put( ASK_PLATENUM, askPlatenum );
            } else {
                inputs.put( ASK_PLATENUM, ocp.getAsk_platenum() );
            }
            if(askOdometer != null) {
                inputs.put( ASK_ODOMETER, askOdometer );
            } else {
                inputs.put( ASK_ODOMETER, ocp.getAsk_odometer() );
            }
            // PIN follows askPin, not pin. When askPin is given, pin is sent as passed, so it goes
            // out as NULL if pin is null. When askPin is null, the stored PIN is resent and pin is
            // ignored.
            if(askPin != null) {
                inputs.put( PIN, pin);
            } else {
                inputs.put( PIN, ocp.getPin() );
            }
            inputs.put( PIN_CERT_UID, "" );
            // The plate number is paired the same way: askPlatenum decides whether platenum or the
            // stored plate goes out.
            if(askPlatenum != null) {
                inputs.put(PLATENUM, platenum );
            } else {
                inputs.put( PLATENUM, ocp.getPlatenum() );
            }
            // Only a null days falls back to the stored value. In either of the later branches the
            // value sent equals the days that was passed.
            if(days == null) {
                inputs.put( DAYS, ocp.getDays() );
            } else if(  days != ocp.getDays() ){
                inputs.put( DAYS,  days );
            } else {
                inputs.put( DAYS, ocp.getDays() );
            }
            // TIME_FROM and TIME_TO are declared as DATE, so the database turns the HH24:MI:SS
            // text into an Oracle DATE. The stored value already arrives in that form from
            // findOnlCardParams, or as null when the card has no row or no stored time, and a null
            // gives a null DATE. A caller's value must match the mask, for example "08:30:00", or
            // the query fails. A TO_DATE mask with no date fields gives the first day of the
            // current month as the date part.
            if( timeFrom == null ) {
                // Each TO_DATE is a separate round trip through jdbcTemplate, not the procedure's
                // DataSource. For example, a stored TIME_FROM of 3600 arrives from
                // findOnlCardParams as 01:00:00 and is turned back into a DATE here.
                oracle.sql.DATE t = jdbcTemplate.queryForObject( "select TO_DATE(?, 'HH24:MI:SS') from dual",
                        oracle.sql.DATE.class,
                        ocp.getTime_from()
                );
                inputs.put( TIME_FROM, t );
            } else {
                oracle.sql.DATE t = jdbcTemplate.queryForObject( "select TO_DATE(?, 'HH24:MI:SS') from dual",
                        oracle.sql.DATE.class,
                        timeFrom
                );
                inputs.put( TIME_FROM, t );
            }
            if( timeTo == null ) {
                oracle.sql.DATE t = jdbcTemplate.queryForObject( "select TO_DATE(?, 'HH24:MI:SS') from dual",
                        oracle.sql.DATE.class,
                        ocp.getTime_to()
                );
                inputs.put( TIME_TO, t );
            } else {
                oracle.sql.DATE t = jdbcTemplate.queryForObject( "select TO_DATE(?, 'HH24:MI:SS') from dual",
                        oracle.sql.DATE.class,
                        timeTo
                );
                inputs.put( TIME_TO, t );
            }
            // MIN_TIME has no argument of its own, so the stored value is always resent.
            inputs.put( MIN_TIME, ocp.getMin_time() );
            // Unlike executeSumLim and executeOperLim, which send 1 with new or stored limits,
            // this path sends CHANGE_LIMIT 0 and zero for every sum and operation field.
            inputs.put( CHANGE_LIMIT, 0 );
            inputs.put( ACTIVE_SUM, 0 );
            inputs.put( DAY_LIMIT_SUM, 0 );
            inputs.put( WEEK_LIMIT_SUM, 0 );
            inputs.put( MONTH_LIMIT_SUM, 0 );
            inputs.put( ACTIVE_OPER, 0 );
            inputs.put( DAY_LIMIT_OPER, 0 );
            inputs.put( WEEK_LIMIT_OPER, 0);
            inputs.put( MONTH_LIMIT_OPER, 0 );
            // These four fields use isEmpty, which for Integer and Double arguments is only a null
            // check. A zero argument is a real value and is sent as 0.
            if( ObjectUtils.isEmpty( allowNoService ) ) {
                inputs.put( ALLOW_NO_SERVICE, ocp.getAllow_trans_no_service() );
            } else {
                inputs.put( ALLOW_NO_SERVICE, allowNoService);
            }
            if( ObjectUtils.isEmpty( sumServiceLimit ) ) {
                inputs.put( SUM_SERVICE_LIMIT, ocp.getSum_service_limit() );
            } else {
                inputs.put( SUM_SERVICE_LIMIT, sumServiceLimit );
            }
            if( ObjectUtils.isEmpty( periodSumLim ) ) {
                inputs.put( PERIOD_SUM_LIMIT, ocp.getPeriod_sum_limit() );
            } else {
                inputs.put( PERIOD_SUM_LIMIT, periodSumLim );
            }
            if( ObjectUtils.isEmpty( clientPriceUsed ) ) {
                inputs.put( CLIENT_PRICE_USED, ocp.getIs_client_price_used() );
            }else {
                inputs.put( CLIENT_PRICE_USED, clientPriceUsed );
            }
            inputs.put( DO_COMMIT, 1 );
            inputs.put( USER_ID, 700 );
            // FORM_FACTOR has no argument of its own, so the stored value is always resent.
            inputs.put( FORM_FACTOR, ocp.getForm_factor());
            // ODOMETER follows askOdometer. With that flag set, the odometer argument goes out
            // even if it is null. Without the flag, NULL goes out rather than the stored value,
            // while the other variants send 0 here.
            if(askOdometer != null) {
                inputs.put( ODOMETER, odometer);
            } else {
                inputs.put( ODOMETER, null );
            }

            return super.execute( inputs );
        }

        /**
         * Replaces the sum limit group with the arguments and resends the stored operation limit
         * group unchanged, because the procedure takes both groups in one call. All other card
         * settings are read back from OC_ONL_CARDS and passed through as stored. If the operation
         * limit row is missing, zeros go out for the operation group.
         */
        public Map <String, Object> executeSumLim( Long cardNum, int active, Double d,  Double w, Double m) {
            // Находим Параметры OnlineCard
            OnlCardParams ocp = findOnlCardParams( cardNum );
            // Read after findOnlCardParams. Only the operation half of clim is used below, because
            // the arguments replace the sum half.
            CardLimits clim = findCardLimits( cardNum );
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARDNUM, cardNum );
            inputs.put( CARD_TYPE, ocp.getOnline_cardtype() );
            inputs.put( ASK_PIN, ocp.getAsk_pin() );
            inputs.put( ASK_PLATENUM, ocp.getAsk_platenum() );
            inputs.put( ASK_ODOMETER, ocp.getAsk_odometer() );
            inputs.put( PIN, ocp.getPin() );
            inputs.put( PIN_CERT_UID, "" );
            inputs.put( PLATENUM, ocp.getPlatenum() );
            inputs.put( DAYS, ocp.getDays() );
            // The stored times are converted back to DATE the same way executeParams does it, so
            // the time window is resent unchanged.
            oracle.sql.DATE t = jdbcTemplate.queryForObject( "select TO_DATE(?, 'HH24:MI:SS') from dual",
                    oracle.sql.DATE.class,
                    ocp.getTime_from()
            );
            inputs.put( TIME_FROM, t);
            t = jdbcTemplate.queryForObject( "select TO_DATE(?, 'HH24:MI:SS') from dual",
                    oracle.sql.DATE.class,
                    ocp.getTime_to()
            );
            inputs.put( TIME_TO, t );
            inputs.put( MIN_TIME, ocp.getMin_time() );
            // CHANGE_LIMIT is 1 with both groups filled, which is the opposite of the 0 that
            // executeParams sends.
            inputs.put( CHANGE_LIMIT, 1 );
            // These four arguments replace the sum group only.
            inputs.put( ACTIVE_SUM, active );
            inputs.put( DAY_LIMIT_SUM, d );
            inputs.put( WEEK_LIMIT_SUM, w );
            inputs.put( MONTH_LIMIT_SUM, m );
            inputs.put( ACTIVE_OPER, clim.geta2() );
            inputs.put( DAY_LIMIT_OPER, clim.getd2() );
            inputs.put( WEEK_LIMIT_OPER, clim.getw2());
            inputs.put( MONTH_LIMIT_OPER, clim.getm2() );
            inputs.put( ALLOW_NO_SERVICE, ocp.getAllow_trans_no_service() );
            inputs.put( SUM_SERVICE_LIMIT, ocp.getSum_service_limit() );
            inputs.put( PERIOD_SUM_LIMIT, ocp.getPeriod_sum_limit() );
            inputs.put( CLIENT_PRICE_USED, ocp.getIs_client_price_used() );
            inputs.put( DO_COMMIT, 1 );
            inputs.put( USER_ID, 700 );
            inputs.put( FORM_FACTOR, ocp.getForm_factor());
            inputs.put( ODOMETER, 0 );

            return super.execute( inputs );
        }

        /**
         * Mirrors executeSumLim. The arguments replace the operation group, and the stored sum
         * group from findCardLimits is resent along with the other stored card settings.
         */
        public Map <String, Object> executeOperLim( Long cardNum, int active, Double d,  Double w, Double m) {
            // Находим Параметры OnlineCard
            OnlCardParams ocp = findOnlCardParams( cardNum );
            CardLimits clim = findCardLimits( cardNum );
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARDNUM, cardNum );
            inputs.put( CARD_TYPE, ocp.getOnline_cardtype() );
            inputs.put( ASK_PIN, ocp.getAsk_pin() );
            inputs.put( ASK_PLATENUM, ocp.getAsk_platenum() );
            inputs.put( ASK_ODOMETER, ocp.getAsk_odometer() );
            inputs.put( PIN, ocp.getPin() );
            inputs.put( PIN_CERT_UID, "" );
            inputs.put( PLATENUM, ocp.getPlatenum() );
            inputs.put( DAYS, ocp.getDays() );
            oracle.sql.DATE t = jdbcTemplate.queryForObject( "select TO_DATE(?, 'HH24:MI:SS') from dual",
                    oracle.sql.DATE.class,
                    ocp.getTime_from()
            );
            inputs.put( TIME_FROM, t);
            t = jdbcTemplate.queryForObject( "select TO_DATE(?, 'HH24:MI:SS') from dual",
                    oracle.sql.DATE.class,
                    ocp.getTime_to()
            );
            inputs.put( TIME_TO, t );
            inputs.put( MIN_TIME, ocp.getMin_time() );
            inputs.put( CHANGE_LIMIT, 1 );
            // The sum group is resent from findCardLimits. If no LIMIT_TYPE 0 row exists, zeros go
            // out for it.
            inputs.put( ACTIVE_SUM, clim.geta1() );
            inputs.put( DAY_LIMIT_SUM, clim.getd1() );
            inputs.put( WEEK_LIMIT_SUM, clim.getw1() );
            inputs.put( MONTH_LIMIT_SUM, clim.getm1() );
            // The caller's active, d, w and m replace only the operation group.
            inputs.put( ACTIVE_OPER, active );
            inputs.put( DAY_LIMIT_OPER, d );
            inputs.put( WEEK_LIMIT_OPER, w);
            inputs.put( MONTH_LIMIT_OPER, m );
            inputs.put( ALLOW_NO_SERVICE, ocp.getAllow_trans_no_service() );
            inputs.put( SUM_SERVICE_LIMIT, ocp.getSum_service_limit() );
            inputs.put( PERIOD_SUM_LIMIT, ocp.getPeriod_sum_limit() );
            inputs.put( CLIENT_PRICE_USED, ocp.getIs_client_price_used() );
            inputs.put( DO_COMMIT, 1 );
            inputs.put( USER_ID, 700 );
            inputs.put( FORM_FACTOR, ocp.getForm_factor());
            inputs.put( ODOMETER, 0 );

            return super.execute( inputs );
        }

    }


    // Находим Параметры OnlineCard
    public OnlCardParams findOnlCardParams(Long cardNum) {
        // TO_DATE reads the text of each stored time with the SSSSS mask, seconds since midnight,
        // and TO_CHAR formats it as HH24:MI:SS. For example, 45000 gives 12:30:00, since 12 × 3600
        // + 30 × 60 = 45000. A value outside 0 to 86399 makes the whole query fail, and NULL
        // yields NULL.
        final String sql =
                "SELECT OO.ASK_PIN,\n" +
                        "       OO.ASK_PLATENUM,\n" +
                        "       OO.ASK_ODOMETER,\n" +
                        "       OO.PIN,\n" +
                        "       OO.PLATENUM,\n" +
                        "       OO.DAYS,\n" +
                        "       TO_CHAR(TO_DATE(TO_CHAR(OO.TIME_FROM), 'SSSSS'), 'HH24:MI:SS') AS TIME_FROM,\n" +
                        "       TO_CHAR(TO_DATE(TO_CHAR(OO.TIME_TO), 'SSSSS'), 'HH24:MI:SS') AS TIME_TO,\n" +
                        "       OO.MIN_TIME,\n" +
                        "       OO.ONLINE_CARDTYPE,\n" +
                        "       OO.ALLOW_TRANS_NO_SERVICE,\n" +
                        "       OO.SUM_SERVICE_LIMIT,\n" +
                        "       OO.PERIOD_SUM_LIMIT,\n" +
                        "       OO.IS_CLIENT_PRICE_USED,\n" +
                        "       OO.FORM_FACTOR\n" +
                        "  FROM OC_ONL_CARDS OO\n" +
                        " WHERE OO.CARDNUM = ?"
                ;
        OnlCardParams ocp;

        try {
            // getInt and getDouble return 0 for NULL, so missing flags and limits read as 0, while
            // getString keeps NULL for pin, plate, days and both times. Two rows for one card
            // raise IncorrectResultSizeDataAccessException, which is not caught.
            ocp = jdbcTemplate.queryForObject( sql,
                    new Object[]{ cardNum },
                    ( rs, rowNum ) -> new OnlCardParams(
                            rs.getInt( "ask_pin" ),
                            rs.getInt( "ask_platenum" ),
                            rs.getInt( "ask_odometer" ),
                            rs.getString( "pin" ),
                            rs.getString( "platenum" ),
                            rs.getString( "days" ),
                            rs.getString( "time_from" ),
                            rs.getString( "time_to" ),
                            rs.getInt( "min_time" ),
                            rs.getInt( "online_cardtype" ),
                            rs.getInt( "allow_trans_no_service" ),
                            rs.getDouble( "sum_service_limit" ),
                            rs.getInt( "period_sum_limit" ),
                            rs.getInt( "is_client_price_used" ),
                            rs.getInt( "form_factor" )
                    )
            );
        } catch (EmptyResultDataAccessException e) {
            // Every CHANGE_CARD variant relies on this fallback to build a full parameter set for
            // a card that has no OC_ONL_CARDS row.
            ocp = new OnlCardParams();
        }
        return ocp;
    }

    // Находим Лимиты по OnlineCard
    public CardLimits findCardLimits(Long cardNum) {
        // This joins the same table twice. The row with LIMIT_TYPE 0 supplies the "1" columns,
        // which the CHANGE_CARD calls send as the sum limits. The row with LIMIT_TYPE 1 supplies
        // the "2" columns, sent as the operation limits. Both rows are for SERVICES_ID 0. If
        // either row is absent, its columns come back NULL, so that group alone reads as zeros.
        final String sql =
                "SELECT O1.DAILY_LIMIT   AS D1,\n" +
                        "       O1.WEEKLY_LIMIT  AS W1,\n" +
                        "       O1.MONTHLY_LIMIT AS M1,\n" +
                        "       O1.ACTIVE        AS A1,\n" +
                        "       O2.DAILY_LIMIT   AS D2,\n" +
                        "       O2.WEEKLY_LIMIT  AS W2,\n" +
                        "       O2.MONTHLY_LIMIT AS M2,\n" +
                        "       O2.ACTIVE        AS A2\n" +
                        "  FROM DUAL\n" +
                        "  LEFT JOIN OC_ONL_CARDS_LIMITS O1\n" +
                        "    ON O1.CARDNUM = ?\n" +
                        "   AND O1.LIMIT_TYPE = 0\n" +
                        "   AND O1.SERVICES_ID = 0\n" +
                        "  LEFT JOIN OC_ONL_CARDS_LIMITS O2\n" +
                        "    ON O2.CARDNUM = ?\n" +
                        "   AND O2.LIMIT_TYPE = 1\n" +
                        "   AND O2.SERVICES_ID = 0"
                ;
        CardLimits clim;

        try {
            // queryForObject needs exactly one row. DUAL always gives one, and more than one
            // matching pair raises IncorrectResultSizeDataAccessException to the caller. SQL NULL
            // limits are read as 0 by getDouble and getInt.
            clim = jdbcTemplate.queryForObject( sql,
                    new Object[]{ cardNum, cardNum },
                    ( rs, rowNum ) -> new CardLimits(
                            rs.getDouble( "d1" ),
                            rs.getDouble( "w1" ),
                            rs.getDouble( "m1" ),
                            rs.getInt( "a1" ),
                            rs.getDouble( "d2" ),
                            rs.getDouble( "w2" ),
                            rs.getDouble( "m2" ),
                            rs.getInt( "a2" )
                    )
            );
        } catch (EmptyResultDataAccessException e) {
            clim = new CardLimits();
        }
        return clim;
    }


    /**
     * Sets a card-level sum limit through a P5_APPLICATION procedure, separate from the OC_ONLINE
     * CHANGE_CARD path that ChgCardSumLimOnl uses. periodity goes to P_PERIODITY_LIMIT and limit
     * to P_LIMIT.
     */
    public Map <String, Object> ChgSumCardLim(Long cardNum, int periodity, Double limit) {
        ChgSumCardLimProcedure procedure = new ChgSumCardLimProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute( cardNum, periodity, limit );
    }

    /**
     * LIMIT is declared before PERIODITY_LIMIT, the reverse of the method's argument order, and
     * the call follows the declaration order. P_ERROR_CODE comes back in the returned map.
     */
    private class ChgSumCardLimProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "P5_APPLICATION.CHANGE_SUM_CARD_LIMIT";
        private static final String CARD_NUM = "P_CARD_NUM";
        private static final String LIMIT = "P_LIMIT";
        private static final String PERIODITY_LIMIT = "P_PERIODITY_LIMIT";
        private static final String USER_ID = "P_USER_ID";
        private static final String COMMIT = "P_COMMIT";
        private static final String ERROR_CODE = "P_ERROR_CODE";

        public ChgSumCardLimProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARD_NUM, NUMERIC ) );
            declareParameter( new SqlParameter( LIMIT, NUMERIC) );
            declareParameter( new SqlParameter( PERIODITY_LIMIT, NUMERIC) );
            declareParameter( new SqlParameter(USER_ID, NUMERIC) );
            declareParameter( new SqlParameter(COMMIT, NUMERIC) );
            declareParameter( new SqlOutParameter(ERROR_CODE, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute(Long cardNum, int periodity, Double limit) {
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARD_NUM, cardNum );
            inputs.put( LIMIT, limit );
            inputs.put( PERIODITY_LIMIT, periodity);
            inputs.put( USER_ID, 700 );
            inputs.put( COMMIT, 1 );

            return super.execute( inputs );
        }
    }


    /**
     * Takes the card number and the service id. COMMIT 1 and user 700 are fixed.
     */
    public Map <String, Object> DelCardService(Long cardNum, int idService ) {
        DelCardServiceProcedure procedure = new DelCardServiceProcedure( jdbcTemplateStandBy.getDataSource() );
        return procedure.execute( cardNum, idService );
    }

    /**
     * Declares P_ERROR_CODE as its only out value, and nothing here reads it, so checking it is up
     * to the caller.
     */
    private class DelCardServiceProcedure extends StoredProcedure {
        private static final String SPROC_NAME = "P5_APPLICATION.DELETE_CARD_SERVICE";
        private static final String CARD_NUM = "P_CARD_NUM";
        private static final String SERVICE_ID = "P_SERVICE_ID";
        private static final String COMMIT = "P_COMMIT";
        private static final String USER_ID = "P_USER_ID";
        private static final String ERROR_CODE = "P_ERROR_CODE";

        public DelCardServiceProcedure(DataSource dataSource) {
            super( dataSource, SPROC_NAME );
            declareParameter( new SqlParameter( CARD_NUM, NUMERIC ) );
            declareParameter( new SqlParameter( SERVICE_ID, NUMERIC ) );
            declareParameter( new SqlParameter(USER_ID, NUMERIC) );
            declareParameter( new SqlParameter(COMMIT, NUMERIC) );
            declareParameter( new SqlOutParameter(ERROR_CODE, NUMERIC) );
            compile();
        }

        public Map <String, Object> execute(Long cardNum, int idService) {
            Map<String, Object> inputs = new HashMap<>();
            inputs.put( CARD_NUM, cardNum );
            inputs.put( SERVICE_ID, idService );
            inputs.put( COMMIT, 1 );
            inputs.put( USER_ID, 700 );

            return super.execute( inputs );
        }
    }

}

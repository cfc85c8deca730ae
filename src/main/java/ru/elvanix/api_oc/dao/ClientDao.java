/*
 * Calls Oracle stored procedures and plain SQL to create clients, attach and detach services,
 * change service accounts and tariffs, set online sum, count and VC limits, and write event log
 * records. Most public methods build a fresh StoredProcedure subclass on the stand-by template's
 * DataSource. They fill an input map with caller values plus fixed values such as user 700 and a
 * commit flag of 1, then return the map of declared output parameters. Lookup helpers read
 * existing rows through jdbcTemplate or dataSource. The limit and sync procedures call them first
 * so that values not being changed are resent as stored. Apart from the three injected beans,
 * calls share no state.
 */
package ru.elvanix.api_oc.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlInOutParameter;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.object.SqlFunction;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.stereotype.Repository;

import ru.elvanix.api_oc.frame.CustomerLimits;
import ru.elvanix.api_oc.frame.CustomerParams;
import ru.elvanix.api_oc.frame.ServiceOnClient;

/**
 * Spring registers the class as a repository bean and injects the three fields below; every public
 * method assumes that injection has already happened.
 */
@Repository
public class ClientDao
{
      /**
       * Only this template's DataSource is used, as the base of every stored-procedure wrapper. If
       * several JdbcTemplate beans exist, Spring falls back to matching the field name against
       * bean names, so renaming this field or jdbcTemplate can change which bean each one
       * receives.
       */
      @Autowired
     private  JdbcTemplate jdbcTemplateStandBy;
      
       /**
        * Used directly by idTariff, uslName and tariffName instead of either template; the
        * sequence value and the name lookups run through it.
        */
       @Autowired  
       private DataSource dataSource;
       
       /**
        * Runs insTariff, findByClientId and findByCustomersId. The limit and sync wrappers rely on
        * it to read current values before they write through the stand-by DataSource.
        */
       @Autowired
       private JdbcTemplate jdbcTemplate;
       
     /**
      * The cast is unchecked: the list holds whatever ServicesOnClientRowMapper returns, one
      * ServiceOnClient per cursor row.
      */
     public List<ServiceOnClient> getServicesOnClient(String idCont){
             // The procedure object is created and compiled again on every call, so nothing is
             // cached between calls; the same pattern repeats in each wrapper below.
             GetServicesOnClientProcedure getServicesOnClientProcedure = new GetServicesOnClientProcedure(jdbcTemplateStandBy.getDataSource());
             // execute(Object...) assigns positional values only to parameters that take input, so
             // idCont lands on PID_CONT even though CUR is declared first.
             return (List<ServiceOnClient>) getServicesOnClientProcedure.execute(idCont).get(GetServicesOnClientProcedure.CUR);
     }
        /**
         * Spring builds the call string with one placeholder per declared parameter in declaration
         * order and binds by position, so the cursor-then-VARCHAR order must match the procedure's
         * own parameter order.
         */
        private class GetServicesOnClientProcedure extends StoredProcedure{
            public static final String SPROC_NAME = "API_TEST.GET_CLIENT_SERVICES";
            
            public static final String ID_CONT = "PID_CONT";

            public static final String CUR =  "CUR";

            public GetServicesOnClientProcedure(DataSource dataSource){
                    super(dataSource, SPROC_NAME);
                    // OracleTypes.CURSOR makes the driver return a ref cursor; Spring passes each
                    // row through the row mapper and stores the resulting List under the key CUR
                    // in the output map.
                    declareParameter(new SqlOutParameter(CUR, OracleTypes.CURSOR, new ServicesOnClientRowMapper()));
                    declareParameter(new SqlParameter(ID_CONT, Types.VARCHAR));
                    compile();
            }
    }

    /**
     * Reads only ID_USL and SERVICE_NAME from each row; extra cursor columns are ignored, a
     * missing one makes the getter throw SQLException, and a NULL ID_USL becomes 0 because getInt
     * returns 0 for SQL NULL.
     */
    private class ServicesOnClientRowMapper implements RowMapper{
        @Override
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            ServiceOnClient serviceOnClient = new ServiceOnClient();
            serviceOnClient.setIdUsl(rs.getInt("ID_USL"));
            serviceOnClient.setName(rs.getString("SERVICE_NAME"));
            return serviceOnClient;
        }
    }
      
       /**
        * Returns fixed text without touching the database: for idCont "15" the result is
        * "getServices DAO 15", and a null idCont gives "getServices DAO null".
        */
       public String getServices(String idCont)
               {
                return "getServices DAO " + idCont;
		
               }
     
       // добавить клиента
      public Map<String, Object> AddClient(String ClientName){
            // Only the client name comes from the caller; AddClientProcedure.execute supplies
            // every other argument. The returned map holds the declared outputs P_CLIENT_ID,
            // P_CLIENT_EXISTS and P_ERROR_CODE. Nothing in this class reads them, so the caller
            // must inspect them.
            AddClientProcedure addClientProcedure = new AddClientProcedure(jdbcTemplateStandBy.getDataSource());
             return addClientProcedure.execute(ClientName);
      }
       /**
        * Declares fourteen parameters in call order: the in-out client id first, eleven inputs,
        * then two outputs. Binding is positional, so a new parameter must be declared at the
        * position the procedure expects.
        */
       private class AddClientProcedure extends StoredProcedure{
                    private static final String SPROC_NAME = "PETROL5_BD.ADD_CLIENT";
                    
                    //IN
                    private static final String CLIENT_ID = "P_CLIENT_ID";
                    private static final String CLIENT_TYPE = "P_CLIENT_TYPE";
                    private static final String CLIENT_NAME = "P_CLIENT_NAME";
                    private static final String NAME = "P_NAME";
                    private static final String PATRONYMIC = "P_PATRONYMIC";
                    private static final String INN = "P_INN";
                    private static final String USER_ID = "P_USER_ID";
                    private static final String CHECK_NAME = "P_CHECK_NAME";
                    private static final String MANAGER_ID = "P_MANAGER_ID";
                    private static final String CLIENT_IN_CARD = "P_CLIENT_IN_CARD";
                    private static final String FILIAL_IN_CARD = "P_FILIAL_IN_CARD";
                    private static final String COMMIT = "P_COMMIT";
                    
                    //OUT
                    private static final String CLIENT_EXISTS = "P_CLIENT_EXISTS";
                    private static final String ERROR_CODE = "P_ERROR_CODE";


            public AddClientProcedure(DataSource dataSource){
                 super(dataSource, SPROC_NAME);
                    // SqlInOutParameter both sends a value and reads one back, so P_CLIENT_ID
                    // appears in the returned map with whatever value the procedure leaves in it.
                    declareParameter(new SqlInOutParameter(CLIENT_ID, Types.NUMERIC));
                    declareParameter(new SqlParameter(CLIENT_TYPE, Types.NUMERIC));
                    declareParameter(new SqlParameter(CLIENT_NAME, Types.VARCHAR));
                    declareParameter(new SqlParameter(NAME, Types.VARCHAR));
                    declareParameter(new SqlParameter(PATRONYMIC, Types.VARCHAR));
                    declareParameter(new SqlParameter(INN, Types.VARCHAR));
                    declareParameter(new SqlParameter(USER_ID, Types.NUMERIC));
                    declareParameter(new SqlParameter(CHECK_NAME, Types.NUMERIC));
                    declareParameter(new SqlParameter(MANAGER_ID, Types.NUMERIC));
                    declareParameter(new SqlParameter(CLIENT_IN_CARD, Types.NUMERIC));
                    declareParameter(new SqlParameter(FILIAL_IN_CARD, Types.NUMERIC));
                    declareParameter(new SqlParameter(COMMIT, Types.NUMERIC));
                    declareParameter(new SqlOutParameter(CLIENT_EXISTS, Types.NUMERIC));
                    declareParameter(new SqlOutParameter(ERROR_CODE, Types.NUMERIC));
                    compile();
            }
                   /**
                    * Spring rejects a call when a declared input name is absent from the map,
                    * though a present key with a null value is accepted. That is why NAME,
                    * PATRONYMIC, INN and the other unused inputs are put explicitly as null
                    * instead of being left out.
                    */
                   public Map<String, Object> execute(String ClientName){
                           Map<String, Object> paramMap = new HashMap<String, Object>();
                           
                           // The in-out client id needs an input value; 0 is sent, and the value
                           // read back after the call is what the output map carries.
                           paramMap.put(CLIENT_ID, 0);
                           
                           // Client type 2 is fixed here and in every other wrapper that sends
                           // P_CLIENT_TYPE, so all clients created or changed through this class
                           // use that same type.
                           paramMap.put(CLIENT_TYPE, 2);
                           
                           paramMap.put(CLIENT_NAME, ClientName);
                           
                           paramMap.put(NAME, null);
                           
                           paramMap.put(PATRONYMIC, null);
                           
                           paramMap.put(INN, null);
                           
                           // User 700 is sent as P_USER_ID by every wrapper that declares it, so
                           // the database sees the same user for all calls made through this
                           // class.
                           paramMap.put(USER_ID, 700);
                           
                           // CHECK_NAME is always sent as 1; no argument of AddClient can change
                           // it.
                           paramMap.put(CHECK_NAME, 1);
                           
                           paramMap.put(MANAGER_ID, null);
                           
                           paramMap.put(CLIENT_IN_CARD, null);
                           
                           paramMap.put(FILIAL_IN_CARD, null);
                           
                           // A commit flag of 1 is passed. No Spring transaction is declared in
                           // this class, so committing is left to the procedure.
                           paramMap.put(COMMIT, 1);
                           
                           
                          // super.execute(Map) returns only the output parameters, keyed by their
                          // declared names.
                          return super.execute(paramMap);
                   }
		
        }
       
       	//Отключить услугу
      public Map<String, Object> DelAccount(int id_client, int id_usl)
      {
      // Detaches service id_usl from client id_client; the returned map carries only P_ERROR_CODE,
      // which the caller must check.
      DelAccountProcedure delAccountProcedure  = new DelAccountProcedure(jdbcTemplateStandBy.getDataSource());
       return delAccountProcedure.execute(id_client, id_usl);
      
      }
      /**
       * Five inputs then one output, in the order the procedure expects; a new parameter must be
       * inserted at its matching position.
       */
      private class DelAccountProcedure extends StoredProcedure
      {
      private static final String SPROC_NAME = "OC_ACCOUNTS_PACK.DEL_CLIENT_ACCOUNT";
     // IN
        private static final String CLIENT_ID = "P_CLIENT_ID";
        private static final String CLIENT_TYPE = "P_CLIENT_TYPE";
        private static final String SERVICE_ID = "P_SERVICE_ID";
        private static final String USER_ID = "P_USER_ID";
        private static final String COMMIT = "P_COMMIT";
        //OUT
        private static final String ERROR_CODE = "P_ERROR_CODE";
    	public DelAccountProcedure (DataSource dataSource)
	{
               super(dataSource, SPROC_NAME);
               declareParameter(new SqlParameter(CLIENT_ID, Types.NUMERIC));
               declareParameter(new SqlParameter(CLIENT_TYPE, Types.NUMERIC));
               declareParameter(new SqlParameter(SERVICE_ID, Types.NUMERIC));
               declareParameter(new SqlParameter(USER_ID, Types.NUMERIC));
               declareParameter(new SqlParameter(COMMIT, Types.NUMERIC));
               declareParameter(new SqlOutParameter(ERROR_CODE, Types.NUMERIC));
               compile();
			   
        }
                /**
                 * Both ids are boxed to Integer for NUMERIC binding. No existence check is made
                 * beforehand, so an unknown client or service is left to the procedure to report.
                 */
                public Map<String, Object> execute(int id_client, int id_usl)
		{
                            Map<String, Object> inputs = new HashMap<String, Object>();
        			inputs.put(CLIENT_ID, id_client);
        			inputs.put(CLIENT_TYPE, 2);
        			inputs.put(SERVICE_ID, id_usl);
        			inputs.put(USER_ID, 700);
        			inputs.put(COMMIT, 1);
                            return super.execute(inputs);
        	}  
      }
         
		
	//Подключить услугу
    public Map<String, Object> AddAccount(int id_client, int id_usl)
    {
            // Mirrors DelAccount but calls the add-account procedure. It declares no output, so
            // the map carries no error code and a failure can only surface as a thrown
            // DataAccessException.
            AddAccountProcedure addAccountProcedure  = new AddAccountProcedure(jdbcTemplateStandBy.getDataSource());
         return addAccountProcedure.execute(id_client, id_usl);
	
    }
    /**
     * Same inputs and order as DelAccountProcedure, without the P_ERROR_CODE output.
     */
    private class AddAccountProcedure extends StoredProcedure
    {
    private static final String SPROC_NAME = "OC_ACCOUNTS_PACK.ADD_CLIENT_ACCOUNT";
     // IN
        private static final String CLIENT_ID = "P_CLIENT_ID";
        private static final String CLIENT_TYPE = "P_CLIENT_TYPE";
        private static final String SERVICE_ID = "P_SERVICE_ID";
        private static final String USER_ID = "P_USER_ID";
        private static final String COMMIT = "P_COMMIT";

    	public AddAccountProcedure (DataSource dataSource)
        {
           super(dataSource, SPROC_NAME);
           declareParameter(new SqlParameter(CLIENT_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(CLIENT_TYPE, Types.NUMERIC));
           declareParameter(new SqlParameter(SERVICE_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(USER_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(COMMIT, Types.NUMERIC));
           compile();
           }
                /**
                 * Fills the same five keys as DelAccountProcedure.execute: client type 2, user 700
                 * and commit 1 are fixed, and only the two ids vary.
                 */
                public Map<String, Object> execute(int id_client, int id_usl)
                {
                    Map<String, Object> inputs = new HashMap<String, Object>();
                    inputs.put(CLIENT_ID, id_client);
                    inputs.put(CLIENT_TYPE, 2);
                    inputs.put(SERVICE_ID, id_usl);
                    inputs.put(USER_ID, 700);
                    inputs.put(COMMIT, 1);
                    return super.execute(inputs);
                }
    
    }
		
	//Изменить счет клиента по услуге
public Map<String, Object> ChgAccount(int id_client, int id_usl, int id_oper, Double sum_balance, Double sum_price, String comments) 
			throws ParseException
{
      // id_oper goes to both P_OPERATION and P_REASON_ID. A null sum_balance or sum_price is sent
      // as SQL NULL, because Spring sets null for a declared NUMERIC parameter.
      ChgAccountProcedure chgAccountProcedure  = new ChgAccountProcedure(jdbcTemplateStandBy.getDataSource());
      return chgAccountProcedure.execute(id_client, id_usl,id_oper, sum_balance, sum_price, comments);
	
}
    /**
     * Declares eighteen inputs and one output. The client key here is P_CLIENT rather than
     * P_CLIENT_ID. The constant's value only links each put to its declaration, and placement in
     * the call comes from declaration order.
     */
    private class ChgAccountProcedure extends StoredProcedure
    {
     // IN
        private static final String SPROC_NAME = "OC_ACCOUNTS_PACK.CHANGE_CLIENT_ACCOUNT"; 
        private static final String CLIENT_ID = "P_CLIENT";
        private static final String CLIENT_TYPE = "P_CLIENT_TYPE";
        private static final String DATE = "P_DATE";
        private static final String SERVICE_ID = "P_SERVICE_ID";
        private static final String OPERATION = "P_OPERATION";
        private static final String REASON_ID = "P_REASON_ID";
        private static final String BALANCE = "P_BALANCE";
        private static final String PRICE = "P_PRICE";
        private static final String COMMENTS = "P_COMMENTS";
        private static final String TRN_GUID = "P_TRN_GUID";
        private static final String LINK_GUID = "P_LINK_GUID";
        private static final String WITHOUT_EM_ACC = "P_WITHOUT_EM_ACC";
        private static final String SEND_PC_CORRECTION = "P_SEND_PC_CORRECTION";
        private static final String WHERE_FROM = "P_WHERE_FROM";
        private static final String SEND_PC = "P_SEND_PC";
        private static final String USER_ID = "P_USER_ID";
        private static final String NEED_COMMIT = "P_NEED_COMMIT";
        private static final String CONTRACT_GUID = "P_CONTRACT_GUID";
        // OUT
        private static final String ERROR_CODE = "P_ERROR_CODE";
    	public ChgAccountProcedure (DataSource dataSource)
        {
            super(dataSource, SPROC_NAME);
            declareParameter(new SqlParameter(CLIENT_ID, Types.NUMERIC));
            declareParameter(new SqlParameter(CLIENT_TYPE, Types.NUMERIC));
            // DATE is declared as TIMESTAMP here, while the tariff and online wrappers declare
            // their date parameters as DATE.
            declareParameter(new SqlParameter(DATE, Types.TIMESTAMP));
            declareParameter(new SqlParameter(SERVICE_ID, Types.NUMERIC));
            declareParameter(new SqlParameter(OPERATION, Types.NUMERIC));
            declareParameter(new SqlParameter(REASON_ID, Types.NUMERIC));
            declareParameter(new SqlParameter(BALANCE, Types.NUMERIC));
            declareParameter(new SqlParameter(PRICE, Types.NUMERIC));
            declareParameter(new SqlParameter(COMMENTS, Types.VARCHAR));
            declareParameter(new SqlParameter(TRN_GUID, Types.VARCHAR));
            declareParameter(new SqlParameter(LINK_GUID, Types.VARCHAR));
            declareParameter(new SqlParameter(WITHOUT_EM_ACC, Types.NUMERIC));
            declareParameter(new SqlParameter(SEND_PC_CORRECTION, Types.NUMERIC));
            declareParameter(new SqlParameter(WHERE_FROM, Types.NUMERIC));
            declareParameter(new SqlParameter(SEND_PC, Types.NUMERIC));
            declareParameter(new SqlParameter(USER_ID, Types.NUMERIC));
            declareParameter(new SqlParameter(NEED_COMMIT, Types.NUMERIC));
            declareParameter(new SqlParameter(CONTRACT_GUID, Types.VARCHAR));
            declareParameter(new SqlOutParameter(ERROR_CODE, Types.NUMERIC));
            compile();
			   
        }
            /**
             * Six of the eighteen inputs come from the caller, with id_oper used twice; the rest
             * are the current time, fixed flags or nulls.
             */
            public Map<String, Object> execute(int id_client, int id_usl, int id_oper, Double sum_balance, Double sum_price, String comments)
                    throws ParseException
                    {
                        Map<String, Object> inputs = new HashMap<String, Object>();

                        inputs.put(CLIENT_ID, id_client);
                        
                        inputs.put(CLIENT_TYPE, 2);
                        
                        // A new Date is taken each time execute runs, so callers cannot backdate
                        // or postdate the change.
                        inputs.put(DATE, new Date()); // стоит сегодняшняя дата
                        
                        inputs.put(SERVICE_ID, id_usl);
                        
                        inputs.put(OPERATION, id_oper);
                        
                        // REASON_ID receives the same value as OPERATION: a caller passing id_oper
                        // 3 sends 3 in both.
                        inputs.put(REASON_ID, id_oper);
                        
                        inputs.put(BALANCE, sum_balance);
                        
                        inputs.put(PRICE, sum_price);
                        
                        inputs.put(COMMENTS, comments);//заметка
                        
                        // Both GUIDs, and CONTRACT_GUID below, go as SQL NULL. They still must be
                        // put so that the map contains every declared input key.
                        inputs.put(TRN_GUID, null);
                        
                        inputs.put(LINK_GUID, null);
                        
                        // The four flags that follow are fixed: WITHOUT_EM_ACC 0,
                        // SEND_PC_CORRECTION 0, WHERE_FROM 1, SEND_PC 1. No argument of ChgAccount
                        // can change them.
                        inputs.put(WITHOUT_EM_ACC, 0);
                        
                        inputs.put(SEND_PC_CORRECTION, 0);
                        
                        inputs.put(WHERE_FROM, 1);
                        
                        inputs.put(SEND_PC, 1);
                        
                        inputs.put(USER_ID, 700);
                        
                        inputs.put(NEED_COMMIT, 1);
                        
                        inputs.put(CONTRACT_GUID,null);
                        
                         return super.execute(inputs);
			  
        }
        
   
     

    }
	
    //Подключить к тарифу
    public Map<String, Object> ChgTariff(int id_client, int id_tariff)
    {
        // This two-argument overload moves a client to a tariff. The five-argument ChgTariff
        // further down instead adds a price to a tariff group and shares only the name.
        ChgTariffProcedure chgTariffProcedure  = new ChgTariffProcedure(jdbcTemplateStandBy.getDataSource());
        return chgTariffProcedure.execute(id_client, id_tariff);

    }
    
        /**
         * Five inputs and no output, so the returned map carries no error code and failures
         * surface only as exceptions from execute.
         */
        private class ChgTariffProcedure extends StoredProcedure
    {
    // IN
        private static final String SPROC_NAME = "OC_TARIFFS_PACK.CHANGE_CLIENT_TARIFF";
        private static final String CLIENT_ID = "P_CLIENT_ID";
        private static final String CLIENT_TYPE = "P_CLIENT_TYPE";
        private static final String TARIFF_ID = "P_TARIFF_ID";
        private static final String USER_ID = "P_USER_ID";
        private static final String COMMIT = "P_COMMIT";

    	public ChgTariffProcedure (DataSource dataSource)
        {
           super(dataSource, SPROC_NAME);
           declareParameter(new SqlParameter(CLIENT_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(CLIENT_TYPE, Types.NUMERIC));
           declareParameter(new SqlParameter(TARIFF_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(USER_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(COMMIT, Types.NUMERIC));
           compile();
			   
        }
            /**
             * The tariff id is not checked against ECFIL033 here; the procedure decides what an
             * unknown id does.
             */
            public Map<String, Object> execute(int id_client, int id_tariff)
                    {

                        Map<String, Object> inputs = new HashMap<String, Object>();

                        inputs.put(CLIENT_ID, id_client);
                        
                        inputs.put(CLIENT_TYPE, 2);
                        
                        inputs.put(TARIFF_ID, id_tariff);
                        
                        inputs.put(USER_ID, 700);
                        
                        inputs.put(COMMIT, 1);
                        
    return super.execute(inputs);
			  
        }
        
  
   

    }
    
    //Создать новую группу тарифа в ECFIL033 и добавить в нее цену на услугу 1
    public Map<String, Object> NewTariff(String tariff_name)
    {
        // The sequence value is taken before anything is written. The same id becomes the new
        // group's key in insTariff and P_TARIFF_GROUP for the first price.
        int id_tariff = this.idTariff();
        // записать в логи картсистемы и создать группу тарифа
        String message = "Добавить тариф пересчета для клиентов " + tariff_name;
        // Steps run in this order: log record, ECFIL033 insert, then the price procedure. Each is
        // a separate call with its own commit flag or template. If a later step throws, the
        // earlier ones have already run, and this method does not undo them.
        this.AddEventLog(message);
        // The insert goes through jdbcTemplate while the log and price procedures use the stand-by
        // DataSource; the group row is written before the price row that refers to its id.
        this.insTariff(id_tariff,tariff_name);
        AddTariffProcedure addTariffProcedure  = new AddTariffProcedure(jdbcTemplateStandBy.getDataSource());
        int P_TARIFF_GROUP = id_tariff;
        // The first price of a new group is fixed: service 1, price 1.00, starting now, with a
        // comment of two spaces.
        int P_SERVICE = 1;
        Double P_PRICE = 1.00;
        Date P_START_FROM = new Date();  
        String P_COMMENT = "  ";
         return addTariffProcedure.execute(P_TARIFF_GROUP, P_SERVICE, P_PRICE, P_START_FROM, P_COMMENT);
        
    }
    
    //Добавить цену на услугу на тариф
    public Map<String, Object> ChgTariff(int P_TARIFF_GROUP, int P_SERVICE, Double P_PRICE, Date P_START_FROM, String P_COMMENT) 
    {
        // сначала записываем в логи картсистемы, что сделано
        String message = "'Добавить цену " + String.valueOf(P_PRICE) +  " на услугу "
                + this.uslName(P_SERVICE) + " для тарифа клиентов ("
                + this.tariffName(P_TARIFF_GROUP)+ ")";
        // The message starts with an apostrophe, then the price as String.valueOf prints it: 12.5
        // prints as 12.5 and a null price as null. The service and tariff names are looked up
        // first, and uslName or tariffName throws EmptyResultDataAccessException for an unknown
        // id. In that case nothing is logged or priced.
        this.AddEventLog(message);
        
        AddTariffProcedure addTariffProcedure  = new AddTariffProcedure(jdbcTemplateStandBy.getDataSource());
         // Unlike NewTariff, the start date and comment come from the caller; a null P_START_FROM
         // is sent as SQL NULL.
         return addTariffProcedure.execute(P_TARIFF_GROUP, P_SERVICE, P_PRICE, P_START_FROM, P_COMMENT);
	
    }
    
        /**
         * Shared by NewTariff and the five-argument ChgTariff. It declares no output, so the
         * returned map carries no error code.
         */
        private class AddTariffProcedure extends StoredProcedure
    {
     // IN
        private static final String SPROC_NAME = "OC_TARIFFS_PACK.ADD_CLIENT_TARIFF";
        private static final String TARIFF_GROUP = "P_TARIFF_GROUP";
        private static final String SERVICE = "P_SERVICE";
        private static final String PRICE = "P_PRICE";
        private static final String START_FROM = "P_START_FROM";
        private static final String USER_ID = "P_USER_ID";
        private static final String COMMENT = "P_COMMENT";
        private static final String COMMIT = "P_COMMIT";

    	public AddTariffProcedure (DataSource dataSource)
        {
           super(dataSource, SPROC_NAME);
           declareParameter(new SqlParameter(TARIFF_GROUP, Types.NUMERIC));
           declareParameter(new SqlParameter(SERVICE, Types.NUMERIC));
           declareParameter(new SqlParameter(PRICE, Types.NUMERIC));
           declareParameter(new SqlParameter(START_FROM, Types.DATE));
           declareParameter(new SqlParameter(USER_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(COMMENT, Types.VARCHAR));
           declareParameter(new SqlParameter(COMMIT, Types.NUMERIC));
           compile();
			   
        }
            /**
             * Copies the five arguments into the map and adds user 700 and commit 1; the price is
             * sent as given, with no rounding or range check.
             */
            public Map<String, Object> execute(int P_TARIFF_GROUP, int P_SERVICE, Double P_PRICE, Date P_START_FROM, String P_COMMENT)
                    {
                        Map<String, Object> inputs = new HashMap<String, Object>();

                        inputs.put(TARIFF_GROUP, P_TARIFF_GROUP);
                        
                        inputs.put(SERVICE, P_SERVICE);
                        
                        inputs.put(PRICE, P_PRICE);
                        
                        inputs.put(START_FROM, P_START_FROM);
                        
                        inputs.put(USER_ID, 700);
                        
                        inputs.put(COMMENT, P_COMMENT);
                        
                        inputs.put(COMMIT, 1);
                        
    return super.execute(inputs);
			  
        }
        
  }
    
    /* функция возвращает следующий id группы тарифа из последовательности
       SQ_ECFIL033_ID_TARIFF */
    public int idTariff()
    {
        // run() returns the single-row, single-column result as an int. Each call consumes a
        // sequence value, even if the caller later discards it.
        SqlFunction sf = new SqlFunction(this.dataSource, 
                "SELECT SQ_ECFIL033_ID_TARIFF.NEXTVAL FROM DUAL");
		
	sf.compile();	// compilation necessary before execution

	return sf.run();
    }
    
    /**
     * Returns the number of rows inserted, which is 1 for this single-row VALUES insert; the id
     * and name are bound as positional parameters.
     */
    public int insTariff(int id_tariff, String tariff_name)
    {
        return jdbcTemplate.update(
                                    "INSERT INTO ECFIL033 (ID_GRUPPY_TARIFOV, NAZVANIE_GRUPPY_TARIFOV) VALUES (?, ?)",
                                    id_tariff, tariff_name);
    }
   
    /**
     * A new NamedParameterJdbcTemplate is wrapped around dataSource on each call. queryForObject
     * throws EmptyResultDataAccessException when no ECFIL001 row matches, and
     * IncorrectResultSizeDataAccessException when more than one does.
     */
    public String uslName(int P_SERVICES)
    {
        SqlParameterSource namedParameters = new MapSqlParameterSource() 
                .addValue("ID_USLUGI", P_SERVICES);

        NamedParameterJdbcTemplate namedParameterJdbcTemplate= 
                new NamedParameterJdbcTemplate(this.dataSource); 
        return namedParameterJdbcTemplate.queryForObject(
                    "SELECT EC.NAZVANIE_USLUGI FROM ECFIL001 EC " + 
                    "WHERE EC.ID_USLUGI = :ID_USLUGI", namedParameters, String.class);
    }
    
    /**
     * Same pattern as uslName against ECFIL033 by ID_GRUPPY_TARIFOV, with the same exceptions for
     * zero or several matching rows.
     */
    public String tariffName(int P_TARIFF_GROUP)
    {
        SqlParameterSource namedParameters = new MapSqlParameterSource() 
                .addValue("ID_GRUPPY_TARIFOV", P_TARIFF_GROUP);

        NamedParameterJdbcTemplate namedParameterJdbcTemplate= 
                new NamedParameterJdbcTemplate(this.dataSource); 
        return namedParameterJdbcTemplate.queryForObject(
                    "SELECT EC.NAZVANIE_GRUPPY_TARIFOV FROM ECFIL033 EC " + 
                    "WHERE EC.ID_GRUPPY_TARIFOV = :ID_GRUPPY_TARIFOV", namedParameters, String.class);
    }
    
    //Добавление записи в логи картсистемы
    public Map<String, Object> AddEventLog(String message)
    {
        // NewTariff and the five-argument ChgTariff call this first, so the log record is written
        // before the change it describes; both ignore the returned map.
        AddEventLogProcedure addEventLogProcedure  = new AddEventLogProcedure(jdbcTemplateStandBy.getDataSource());
         return addEventLogProcedure.execute(message);
    }
    
        /**
         * ACTION_TYPE is fixed at 5 and LNR at NULL for every record, so only the message text
         * varies between records.
         */
        private class AddEventLogProcedure extends StoredProcedure
    {
     // IN
        private static final String SPROC_NAME = "OC_SERTIFICATION.ADD_EVENT_LOG_RECORD";
        private static final String MESSAGE = "P_MESSAGE";
        private static final String ACTION_TYPE = "P_ACTION_TYPE";
        private static final String USER_ID = "P_USER_ID";
        private static final String LNR = "P_LNR";
        private static final String COMMIT = "P_COMMIT";


    	public AddEventLogProcedure (DataSource dataSource)
        {
           super(dataSource, SPROC_NAME);
           declareParameter(new SqlParameter(MESSAGE, Types.VARCHAR));
           declareParameter(new SqlParameter(ACTION_TYPE, Types.NUMERIC));
           declareParameter(new SqlParameter(USER_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(LNR, Types.NUMERIC));
           declareParameter(new SqlParameter(COMMIT, Types.NUMERIC));
           compile();
			   
        }
            /**
             * The message is passed through unchanged; a null message is sent as SQL NULL.
             */
            public Map<String, Object> execute(String message)
                {
                    Map<String, Object> inputs = new HashMap<String, Object>();

                        inputs.put(MESSAGE,message);
                        
                        inputs.put(ACTION_TYPE, 5);
                        
                        inputs.put(USER_ID, 700);
                        
                        inputs.put(LNR, null);
                        
                        inputs.put(COMMIT, 1);
                        
    return super.execute(inputs);
			  
        }
    }
    // Ввести суммовые и количественные лимиты клиенту
    public Map<String, Object> OnlineChangeSumLim(int P_CLIENT_ID, int P_ACTIVE_SUM, Double P_DAY_LIMIT_SUM, Double P_WEEK_LIMIT_SUM, 
            Double P_MONTH_LIMIT_SUM, int P_ACTIVE_OPER, Double P_DAY_LIMIT_OPER, Double P_WEEK_LIMIT_OPER, Double P_MONTH_LIMIT_OPER, Date P_DATE_ONLINE)
    {
        // Sum and operation-count limits come from the arguments, while execute re-reads the VC
        // limits from storage, so the VC values sent are the stored ones. A null return means a
        // NullPointerException occurred while the map was built or the call was made.
        OnlineChangeSumLimProcedure OnlineChangeSumLimProcedure  = new OnlineChangeSumLimProcedure(jdbcTemplateStandBy.getDataSource());
         return OnlineChangeSumLimProcedure.execute(P_CLIENT_ID, P_ACTIVE_SUM, P_DAY_LIMIT_SUM, 
                 P_WEEK_LIMIT_SUM, P_MONTH_LIMIT_SUM, P_ACTIVE_OPER, P_DAY_LIMIT_OPER, 
                 P_WEEK_LIMIT_OPER, P_MONTH_LIMIT_OPER, P_DATE_ONLINE);
    }
    
    /**
     * The reverse of OnlineChangeSumLim: VC limits come from the arguments, and the sum and count
     * limits are re-read, so only the VC set receives caller values. The date sent is always the
     * stored date_online.
     */
    public Map<String, Object> OnlineChangeVcLim(int P_CLIENT_ID, int P_ACTIVE_VC_SUM, Double P_DAY_VC_LIM_SUM, Double P_WEEK_VC_LIM_SUM,
            Double P_MONTH_VC_LIM_SUM, int P_ACTIVE_VC_CNT, Double P_DAY_VC_LIM_CNT, Double P_WEEK_VC_LIM_CNT, Double P_MONTH_VC_LIM_CNT )
    {
        OnlineChangeSumLimProcedure OnlineChangeSumLimProcedure  = new OnlineChangeSumLimProcedure(jdbcTemplateStandBy.getDataSource());
         return OnlineChangeSumLimProcedure.executeVc(P_CLIENT_ID, P_ACTIVE_VC_SUM, P_DAY_VC_LIM_SUM, 
                 P_WEEK_VC_LIM_SUM, P_MONTH_VC_LIM_SUM, P_ACTIVE_VC_CNT, P_DAY_VC_LIM_CNT,
                 P_WEEK_VC_LIM_CNT, P_MONTH_VC_LIM_CNT);
    }
    
    /**
     * Only the client id, the limit-check flag and the date come from the caller. executeOnl fills
     * everything else with fixed values and reads nothing from storage first.
     */
    public Map<String, Object> Online(int P_CLIENT_ID, int P_CHECK_LIM, Date P_DATE_ONLINE)
    {
        OnlineChangeSumLimProcedure OnlineChangeSumLimProcedure  = new OnlineChangeSumLimProcedure(jdbcTemplateStandBy.getDataSource());
         return OnlineChangeSumLimProcedure.executeOnl(P_CLIENT_ID, P_CHECK_LIM, P_DATE_ONLINE);
    }
    
    /**
     * One procedure with 31 inputs and two outputs, filled three ways. execute and executeVc read
     * current values for the half they do not change, while executeOnl sends fixed values. It is
     * an inner class so that those methods can call the enclosing DAO's findByClientId and
     * findByCustomersId.
     */
    private class OnlineChangeSumLimProcedure extends StoredProcedure
    {
     // IN
        private static final String SPROC_NAME = "OC_ONLINE.CHANGE_CLIENT";      
        private static final String CLIENT_TYPE = "P_CLIENT_TYPE";
        private static final String CLIENT_ID = "P_CLIENT_ID";
        private static final String CHECK_BALANCE = "P_CHECK_BALANCE";
        private static final String CHECK_LIMIT = "P_CHECK_LIMIT";
        private static final String ACTIVE = "P_ACTIVE";
        private static final String OVERDRAFT = "P_OVERDRAFT";
        private static final String DATE_ONLINE = "P_DATE_ONLINE";
        private static final String CHANGE_LIMIT = "P_CHANGE_LIMIT";
        private static final String ACTIVE_SUM = "P_ACTIVE_SUM";
        private static final String DAY_LIMIT_SUM = "P_DAY_LIMIT_SUM";
        private static final String WEEK_LIMIT_SUM = "P_WEEK_LIMIT_SUM";
        private static final String MONTH_LIMIT_SUM = "P_MONTH_LIMIT_SUM";
        private static final String ACTIVE_OPER = "P_ACTIVE_OPER";
        private static final String DAY_LIMIT_OPER = "P_DAY_LIMIT_OPER";
        private static final String WEEK_LIMIT_OPER = "P_WEEK_LIMIT_OPER";
        private static final String MONTH_LIMIT_OPER = "P_MONTH_LIMIT_OPER";
        private static final String RECEIVE_VC = "P_RECEIVE_VC";
        private static final String ACTIVE_VC_SUM = "P_ACTIVE_VC_SUM";
        private static final String DAY_VC_LIMIT_SUM = "P_DAY_VC_LIMIT_SUM";
        private static final String WEEK_VC_LIMIT_SUM = "P_WEEK_VC_LIMIT_SUM";
        private static final String MONTH_VC_LIMIT_SUM = "P_MONTH_VC_LIMIT_SUM";
        private static final String ACTIVE_VC_CNT = "P_ACTIVE_VC_CNT";
        private static final String DAY_VC_LIMIT_CNT = "P_DAY_VC_LIMIT_CNT";
        private static final String WEEK_VC_LIMIT_CNT = "P_WEEK_VC_LIMIT_CNT";
        private static final String MONTH_VC_LIMIT_CNT = "P_MONTH_VC_LIMIT_CNT";
        private static final String CARD_NUM_VC = "P_CARD_NUM_VC";
        private static final String VC_FP = "P_VC_FP";
        private static final String VC_POSP = "P_VC_POSP";
        private static final String VC_AUTO_RETURN = "P_VC_AUTO_RETURN";
        private static final String NEED_COMMIT = "P_NEED_COMMIT";
        private static final String USER_ID = "P_USER_ID";
        // OUT
        private static final String CUSTOMERS_ID = "P_CUSTOMERS_ID";
        private static final String ER_CODE = "P_ER_CODE";
    	public OnlineChangeSumLimProcedure (DataSource dataSource)
        {
           super(dataSource, SPROC_NAME);
           // CLIENT_TYPE precedes CLIENT_ID here, the reverse of the other wrappers; since binding
           // is positional, swapping these two declarations would swap the values sent.
           declareParameter(new SqlParameter(CLIENT_TYPE, Types.NUMERIC));
           declareParameter(new SqlParameter(CLIENT_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(CHECK_BALANCE, Types.NUMERIC));
           declareParameter(new SqlParameter(CHECK_LIMIT, Types.NUMERIC));
           declareParameter(new SqlParameter(ACTIVE, Types.NUMERIC));
           declareParameter(new SqlParameter(OVERDRAFT, Types.NUMERIC));
           declareParameter(new SqlParameter(DATE_ONLINE, Types.DATE));
           declareParameter(new SqlParameter(CHANGE_LIMIT, Types.NUMERIC));
           declareParameter(new SqlParameter(ACTIVE_SUM, Types.NUMERIC));
           declareParameter(new SqlParameter(DAY_LIMIT_SUM, Types.NUMERIC));
           declareParameter(new SqlParameter(WEEK_LIMIT_SUM, Types.NUMERIC));
           declareParameter(new SqlParameter(MONTH_LIMIT_SUM, Types.NUMERIC));
           declareParameter(new SqlParameter(ACTIVE_OPER, Types.NUMERIC));
           declareParameter(new SqlParameter(DAY_LIMIT_OPER, Types.NUMERIC));
           declareParameter(new SqlParameter(WEEK_LIMIT_OPER, Types.NUMERIC));
           declareParameter(new SqlParameter(MONTH_LIMIT_OPER, Types.NUMERIC));
           declareParameter(new SqlParameter(RECEIVE_VC, Types.NUMERIC));
           declareParameter(new SqlParameter(ACTIVE_VC_SUM, Types.NUMERIC));
           declareParameter(new SqlParameter(DAY_VC_LIMIT_SUM, Types.NUMERIC));
           declareParameter(new SqlParameter(WEEK_VC_LIMIT_SUM, Types.NUMERIC));
           declareParameter(new SqlParameter(MONTH_VC_LIMIT_SUM, Types.NUMERIC));
           declareParameter(new SqlParameter(ACTIVE_VC_CNT, Types.NUMERIC));
           declareParameter(new SqlParameter(DAY_VC_LIMIT_CNT, Types.NUMERIC));
           declareParameter(new SqlParameter(WEEK_VC_LIMIT_CNT, Types.NUMERIC));
           declareParameter(new SqlParameter(MONTH_VC_LIMIT_CNT, Types.NUMERIC));
           declareParameter(new SqlParameter(CARD_NUM_VC, Types.NUMERIC));
           declareParameter(new SqlParameter(VC_FP, Types.NUMERIC));
           declareParameter(new SqlParameter(VC_POSP, Types.NUMERIC));
           declareParameter(new SqlParameter(VC_AUTO_RETURN, Types.NUMERIC));
           declareParameter(new SqlParameter(NEED_COMMIT, Types.NUMERIC));
           declareParameter(new SqlParameter(USER_ID, Types.NUMERIC));
           // CUSTOMERS_ID comes back as VARCHAR, the same text type that findByClientId reads for
           // the customers id.
           declareParameter(new SqlOutParameter(CUSTOMERS_ID, Types.VARCHAR));
           declareParameter(new SqlOutParameter(ER_CODE, Types.NUMERIC));
           compile();
        }
        
            public Map<String, Object> execute(int P_CLIENT_ID, int P_ACTIVE_SUM, Double P_DAY_LIMIT_SUM, Double P_WEEK_LIMIT_SUM,
            Double P_MONTH_LIMIT_SUM, int P_ACTIVE_OPER, Double P_DAY_LIMIT_OPER, Double P_WEEK_LIMIT_OPER,
            Double P_MONTH_LIMIT_OPER, Date P_DATE_ONLINE)
                    {
                        Map<String, Object> inputs = new HashMap<String, Object>();
                        
                        // The client's OC_ONL_CUSTOMERS row supplies the flags, date and VC card
                        // settings. These lookups sit outside the try, so a database error here
                        // propagates. When no row exists, an empty CustomerParams is used instead.
                        CustomerParams opch = findByClientId(P_CLIENT_ID);
                        // Reads the stored VC limits so they are resent: the LIMIT_TYPE 0 row
                        // fills the a1, d1, w1 and m1 values, and the LIMIT_TYPE 1 row fills a2,
                        // d2, w2 and m2.
                        CustomerLimits opchl = findByCustomersId(opch.getCustomers_id(), "OC_ONL_VCOUPONS_LIMITS");
                        // A NullPointerException raised while filling the map or executing becomes
                        // a null return instead of an exception, so callers must treat null as
                        // failure.
                        try{
                        
                        inputs.put(CLIENT_TYPE, 2);
                        
                        inputs.put(CLIENT_ID, P_CLIENT_ID);// id клиента 
                        
                        inputs.put(CHECK_BALANCE, opch.getCheck_balance());
                        
                        inputs.put(CHECK_LIMIT, opch.getCheck_limit());
                        
                        inputs.put(ACTIVE, opch.getActive());
                        
                        inputs.put(OVERDRAFT, opch.getOverdraft());
                        
                        // A null P_DATE_ONLINE keeps the stored date_online; any non-null date
                        // from the caller replaces it.
                        if(P_DATE_ONLINE == null)
                            inputs.put(DATE_ONLINE, opch.getDate_online());
                        else 
                            inputs.put(DATE_ONLINE, P_DATE_ONLINE);
                        
                        // CHANGE_LIMIT is 1 in execute, executeVc and executeOnl alike.
                        inputs.put(CHANGE_LIMIT, 1);
                        
                        inputs.put(ACTIVE_SUM, P_ACTIVE_SUM);
                         
                        inputs.put(DAY_LIMIT_SUM, P_DAY_LIMIT_SUM);
                         
                        inputs.put(WEEK_LIMIT_SUM, P_WEEK_LIMIT_SUM);
                         
                        inputs.put(MONTH_LIMIT_SUM, P_MONTH_LIMIT_SUM);
                         
                        inputs.put(ACTIVE_OPER, P_ACTIVE_OPER);
                         
                        inputs.put(DAY_LIMIT_OPER, P_DAY_LIMIT_OPER);
                         
                        inputs.put(WEEK_LIMIT_OPER, P_WEEK_LIMIT_OPER);
                          
                        inputs.put(MONTH_LIMIT_OPER, P_MONTH_LIMIT_OPER);
                        
                        inputs.put(RECEIVE_VC, opch.getReceive_vc());
                        
                        // VC limits come from the stored row. With a stored daily VC sum limit of
                        // 500 and a daily count limit of 3, getd1 gives 500 and getd2 gives 3, and
                        // both are resent whatever the caller passed.
                        inputs.put(ACTIVE_VC_SUM, opchl.geta1());
                        
                        inputs.put(DAY_VC_LIMIT_SUM, opchl.getd1());
                        
                        inputs.put(WEEK_VC_LIMIT_SUM, opchl.getw1());
                         
                        inputs.put(MONTH_VC_LIMIT_SUM, opchl.getm1());
                        
                        inputs.put(ACTIVE_VC_CNT, opchl.geta2());
                         
                        inputs.put(DAY_VC_LIMIT_CNT, opchl.getd2());
                        
                        inputs.put(WEEK_VC_LIMIT_CNT, opchl.getw2());
                        
                        inputs.put(MONTH_VC_LIMIT_CNT, opchl.getm2());
                        
                        inputs.put(CARD_NUM_VC, opch.getCard_num_vc());
                        
                        inputs.put(VC_FP, opch.getVc_fp());
                        
                        inputs.put(VC_POSP, opch.getVc_posp());
                        
                        inputs.put(VC_AUTO_RETURN, opch.getVc_auto_return());
                        
                        inputs.put(NEED_COMMIT, 1);
                        
                        inputs.put(USER_ID, 700);
                        
                      return super.execute(inputs);
                        }
                        catch(java.lang.NullPointerException e){
                            return null;
                        }
			  
        }
            /**
             * Same fill as execute with the roles swapped: the arguments go to the VC fields, and
             * the customer sum and count limits are read back and resent. There is no date
             * argument, so the stored date_online is always sent.
             */
            public Map<String, Object> executeVc(int P_CLIENT_ID, int P_ACTIVE_VC_SUM, Double P_DAY_VC_LIM_SUM, Double P_WEEK_VC_LIM_SUM,
            Double P_MONTH_VC_LIM_SUM, int P_ACTIVE_VC_CNT, Double P_DAY_VC_LIM_CNT, Double P_WEEK_VC_LIM_CNT,
            Double P_MONTH_VC_LIM_CNT)//new Vcoupons Limits
                    {
                        Map<String, Object> inputs = new HashMap<String, Object>();
                        
                        CustomerParams opch = findByClientId(P_CLIENT_ID);
                        // The table differs from execute: here OC_ONL_CUSTOMERS_LIMITS is read,
                        // because the non-VC limits are the ones being preserved.
                        CustomerLimits opchl = findByCustomersId(opch.getCustomers_id(), "OC_ONL_CUSTOMERS_LIMITS");
                        try{
                        
                        inputs.put(CLIENT_TYPE, 2);
                        
                        inputs.put(CLIENT_ID, P_CLIENT_ID);// id клиента 
                        
                        inputs.put(CHECK_BALANCE, opch.getCheck_balance());
                        
                        inputs.put(CHECK_LIMIT, opch.getCheck_limit());
                        
                        inputs.put(ACTIVE, opch.getActive());
                        
                        inputs.put(OVERDRAFT, opch.getOverdraft());
                        
                        // No override here: the stored date goes out as is.
                        inputs.put(DATE_ONLINE, opch.getDate_online());
                        
                        inputs.put(CHANGE_LIMIT, 1);
                        
                        inputs.put(ACTIVE_SUM, opchl.geta1());
                         
                        inputs.put(DAY_LIMIT_SUM, opchl.getd1());
                         
                        inputs.put(WEEK_LIMIT_SUM, opchl.getw1());
                         
                        inputs.put(MONTH_LIMIT_SUM, opchl.getm1());
                         
                        inputs.put(ACTIVE_OPER, opchl.geta2());
                         
                        inputs.put(DAY_LIMIT_OPER, opchl.getd2());
                         
                        inputs.put(WEEK_LIMIT_OPER, opchl.getw2());
                          
                        inputs.put(MONTH_LIMIT_OPER, opchl.getm2());
                        
                        inputs.put(RECEIVE_VC, opch.getReceive_vc());
                        
                        inputs.put(ACTIVE_VC_SUM, P_ACTIVE_VC_SUM);
                        
                        inputs.put(DAY_VC_LIMIT_SUM, P_DAY_VC_LIM_SUM);
                        
                        inputs.put(WEEK_VC_LIMIT_SUM, P_WEEK_VC_LIM_SUM);
                         
                        inputs.put(MONTH_VC_LIMIT_SUM, P_MONTH_VC_LIM_SUM);
                        
                        inputs.put(ACTIVE_VC_CNT, P_ACTIVE_VC_CNT);
                         
                        inputs.put(DAY_VC_LIMIT_CNT, P_DAY_VC_LIM_CNT);
                        
                        inputs.put(WEEK_VC_LIMIT_CNT, P_WEEK_VC_LIM_CNT);
                        
                        inputs.put(MONTH_VC_LIMIT_CNT, P_MONTH_VC_LIM_CNT);
                        
                        inputs.put(CARD_NUM_VC, opch.getCard_num_vc());
                        
                        inputs.put(VC_FP, opch.getVc_fp());
                        
                        inputs.put(VC_POSP, opch.getVc_posp());
                        
                        inputs.put(VC_AUTO_RETURN, opch.getVc_auto_return());
                        
                        inputs.put(NEED_COMMIT, 1);
                        
                        inputs.put(USER_ID, 700);
                        
                      return super.execute(inputs);
                        }
                        catch(java.lang.NullPointerException e){
                            return null;
                        }
			  
        }
            
            /**
             * Builds the call without reading storage. CHECK_BALANCE and ACTIVE are 1, and
             * OVERDRAFT and every limit, VC and card field are 0. Only the client id, limit-check
             * flag and date come from the caller.
             */
            public Map<String, Object> executeOnl(int P_CLIENT_ID, int P_CHECK_LIM, Date P_DATE_ONL)
            {
                Map<String, Object> inputs = new HashMap<String, Object>();
                        
                try
                {
                        
                        inputs.put(CLIENT_TYPE, 2);
                        
                        inputs.put(CLIENT_ID, P_CLIENT_ID);// id клиента 
                        
                        inputs.put(CHECK_BALANCE, 1);
                        
                        inputs.put(CHECK_LIMIT, P_CHECK_LIM);
                        
                        inputs.put(ACTIVE, 1);
                         
                        inputs.put(OVERDRAFT, 0);
                        
                        // Formatting to yyyy-MM-dd and parsing back in the default time zone
                        // truncates the date to midnight: 14:35 on some day becomes 00:00 that
                        // day. A null date throws NullPointerException inside format, which this
                        // ParseException handler does not catch. The outer handler catches it, and
                        // the method returns null.
                        try
                        {
                            // отбросить время, оставив только дату
                            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String strDate = sdf.format(P_DATE_ONL);
                            Date dateOnl = new Date(sdf.parse(strDate).getTime());
                            inputs.put(DATE_ONLINE, dateOnl);
                        }catch(ParseException e)
                        {
                            return null;
                        }
                        
                        
                        inputs.put(CHANGE_LIMIT, 1);
                        
                        inputs.put(ACTIVE_SUM, 0);
                         
                        inputs.put(DAY_LIMIT_SUM, 0);
                         
                        inputs.put(WEEK_LIMIT_SUM, 0);
                         
                        inputs.put(MONTH_LIMIT_SUM, 0);
                         
                        inputs.put(ACTIVE_OPER, 0);
                         
                        inputs.put(DAY_LIMIT_OPER, 0);
                         
                        inputs.put(WEEK_LIMIT_OPER, 0);
                          
                        inputs.put(MONTH_LIMIT_OPER, 0);
                        
                        inputs.put(RECEIVE_VC, 0);
                        
                        inputs.put(ACTIVE_VC_SUM, 0);
                        
                        inputs.put(DAY_VC_LIMIT_SUM, 0);
                        
                        inputs.put(WEEK_VC_LIMIT_SUM, 0);
                         
                        inputs.put(MONTH_VC_LIMIT_SUM, 0);
                        
                        inputs.put(ACTIVE_VC_CNT, 0);
                         
                        inputs.put(DAY_VC_LIMIT_CNT, 0);
                        
                        inputs.put(WEEK_VC_LIMIT_CNT, 0);
                        
                        inputs.put(MONTH_VC_LIMIT_CNT, 0);
                        
                        inputs.put(CARD_NUM_VC, 0);
                        
                        inputs.put(VC_FP, 0);
                        
                        inputs.put(VC_POSP, 0);
                        
                        inputs.put(VC_AUTO_RETURN, 0);
                        
                        inputs.put(NEED_COMMIT, 1);
                        
                        inputs.put(USER_ID, 700);
                        
                        return super.execute(inputs);
                }
                catch(java.lang.NullPointerException e)
                {
                    return null;
                }
            }
            
    }
    
    /**
     * Maps the OC_ONL_CUSTOMERS row whose ID_VLADELTZA equals the client id to CustomerParams. No
     * row gives new CustomerParams() instead of an exception, while more than one row still throws
     * IncorrectResultSizeDataAccessException.
     */
    public CustomerParams findByClientId(int id) {
        // Each SQL line ends with a newline because of the inline -- remarks; without it, a remark
        // would swallow the rest of the query. TIME_ONLINE is selected as HH24:MI:SS text because
        // getDate returns a java.sql.Date, which by JDBC convention carries only the day.
        String sql = "SELECT OOC.CUSTOMERS_ID, --string\n" +
                     "       OOC.CHECK_BALANCE, --int\n" +
                     "       OOC.CHECK_LIMIT,   --int\n" +
                     "       OOC.ACTIVE,        --int\n" +
                     "       OOC.OVERDRAFT,     --float = 0\n" +
                     "       OOC.DATE_ONLINE,   --Date\n" +
                     "       TO_CHAR(OOC.DATE_ONLINE, 'HH24:MI:SS') TIME_ONLINE, \n" +
                     "       OOC.RECEIVE_VC, --int\n" +
                     "       OOC.CARD_NUM_VC, --int\n" +
                     "       OOC.VC_FP, --int\n" +
                     "       OOC.VC_POSP, --int\n" +
                     "       OOC.VC_AUTO_RETURN --int\n" +
                     "  FROM OC_ONL_CUSTOMERS OOC\n" +
                     " WHERE ID_VLADELTZA = ?";
        try {
            // The lambda reads columns by lowercase label. JDBC matches labels case-insensitively,
            // so these find the Oracle columns. getInt and getDouble return 0 for SQL NULL, so a
            // NULL flag or overdraft arrives as 0.
            return this.jdbcTemplate.queryForObject(
                    sql, 
                    new Object[] { id }, 
                    (ResultSet rs, int rowNum) -> 
                        new CustomerParams(rs.getString("customers_id"), 
                                           rs.getInt("check_balance"), 
                                           rs.getInt("check_limit"), 
                                           rs.getInt("active"), 
                                           rs.getDouble("overdraft"),
                                           rs.getDate("date_online"),  
                                           rs.getString("time_online"),
                                           rs.getInt("receive_vc"),
                                           rs.getInt("card_num_vc"),
                                           rs.getInt("vc_fp"),
                                           rs.getInt("vc_posp"), 
                                           rs.getInt("vc_auto_return")));
        } catch (EmptyResultDataAccessException e) {
            // Callers receive an object instead of an exception, so an unknown client id reaches
            // the procedures with whatever the no-argument constructor leaves in its fields.
            return new CustomerParams();
        }
    }
    
    /**
     * Reads both limit rows for one customers id from the table named by TypeLimits and returns
     * them as one CustomerLimits. The LIMIT_TYPE 0 row becomes the a1, d1, w1 and m1 values, and
     * the LIMIT_TYPE 1 row becomes a2, d2, w2 and m2. Callers pass OC_ONL_VCOUPONS_LIMITS or
     * OC_ONL_CUSTOMERS_LIMITS.
     */
    public CustomerLimits findByCustomersId(String id,String TypeLimits) {
        // имя таблицы подставляется в SQL, поэтому допускается только идентификатор
        if (TypeLimits == null || !TypeLimits.matches("[A-Za-z0-9_]+")) {
            // A rejected name, such as a schema-qualified S.T or one containing a space, returns
            // an empty CustomerLimits without querying, the same result as a customer with no
            // limit rows.
            return new CustomerLimits();
        }
        // The self-join needs both rows: with a sum row but no count row it yields nothing, and
        // the empty CustomerLimits below is returned. Two rows of one type double the result, so
        // queryForObject throws IncorrectResultSizeDataAccessException.
        String sql = "SELECT O1.DAILY_LIMIT   AS D1,\n" +
                     "       O1.WEEKLY_LIMIT  AS W1,\n" +
                     "       O1.MONTHLY_LIMIT AS M1,\n" +
                     "       O1.ACTIVE        AS A1,\n" +
                     "       O2.DAILY_LIMIT   AS D2,\n" +
                     "       O2.WEEKLY_LIMIT  AS W2,\n" +
                     "       O2.MONTHLY_LIMIT AS M2,\n" +
                     "       O2.ACTIVE        AS A2\n" +
                     "  FROM "+TypeLimits+" O1\n" +
                     "  JOIN "+TypeLimits+" O2\n" +
                     "    ON O1.CUSTOMERS_ID = O2.CUSTOMERS_ID\n" +
                     "   AND O1.CUSTOMERS_ID = ?\n" +
                     "   AND O1.LIMIT_TYPE = 0\n" +//sum
                     "   AND O2.LIMIT_TYPE = 1";//cnt
        try {
            // A null id binds as SQL NULL, which the equality test never matches, so it ends in
            // the empty-result branch.
            return this.jdbcTemplate.queryForObject(
                    sql, 
                    new Object[] { id }, 
                    (ResultSet rs, int rowNum) -> 
                        new CustomerLimits(rs.getDouble("d1"), 
                                           rs.getDouble("w1"), 
                                           rs.getDouble("m1"), 
                                           rs.getInt("a1"), 
                                           rs.getDouble("d2"),
                                           rs.getDouble("w2"), 
                                           rs.getDouble("m2"), 
                                           rs.getInt("a2")));
        } catch (EmptyResultDataAccessException e) {
            return new CustomerLimits();
        }
    }
 
    public Map<String, Object> ChgLimService(int P_CLIENT_ID, int P_SERVICE_ID, Double P_DAY_LIMIT, Double P_WEEK_LIMIT, 
            Double P_MONTH_LIMIT)
    {
        // Sets day, week and month limits for one service of a client; the numeric client id is
        // translated to the customers id inside execute.
        ChgLimServiceProcedure ChgLimServiceProcedure  = new ChgLimServiceProcedure(jdbcTemplateStandBy.getDataSource());
         return ChgLimServiceProcedure.execute(P_CLIENT_ID, P_SERVICE_ID, P_DAY_LIMIT, 
                 P_WEEK_LIMIT, P_MONTH_LIMIT);
    }
    
    /**
     * Nine inputs and one output. Unlike the other procedures, this one is keyed by the VARCHAR
     * customers id rather than the numeric client id. It is an inner class so execute can call
     * findByClientId.
     */
    private class ChgLimServiceProcedure extends StoredProcedure
    {
     // IN
        private static final String SPROC_NAME = "OC_ONLINE.CHANGE_LIMIT_SERVICE_CLIENT";      
        private static final String CUSTOMERS_ID = "P_CUSTOMERS_ID";
        private static final String SERVICE_ID = "P_SERVICE_ID";
        private static final String ACTIVE = "P_ACTIVE";
        private static final String RECEIVE_VC = "P_RECEIVE_VC";
        private static final String DAY_LIMIT = "P_DAY_LIMIT";
        private static final String WEEK_LIMIT = "P_WEEK_LIMIT";
        private static final String MONTH_LIMIT = "P_MONTH_LIMIT";
        private static final String DO_COMMIT = "P_DO_COMMIT";
        private static final String USER_ID = "P_USER_ID";
        // OUT
        private static final String ER_CODE = "P_ER_CODE";
    	public ChgLimServiceProcedure (DataSource dataSource)
        {
           super(dataSource, SPROC_NAME);
           declareParameter(new SqlParameter(CUSTOMERS_ID, Types.VARCHAR));
           declareParameter(new SqlParameter(SERVICE_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(ACTIVE, Types.NUMERIC));
           declareParameter(new SqlParameter(RECEIVE_VC, Types.NUMERIC));
           declareParameter(new SqlParameter(DAY_LIMIT, Types.NUMERIC));
           declareParameter(new SqlParameter(WEEK_LIMIT, Types.NUMERIC));
           declareParameter(new SqlParameter(MONTH_LIMIT, Types.NUMERIC));
           declareParameter(new SqlParameter(DO_COMMIT, Types.NUMERIC));
           declareParameter(new SqlParameter(USER_ID, Types.NUMERIC));
           declareParameter(new SqlOutParameter(ER_CODE, Types.NUMERIC));
           compile();
        }
        
            /**
             * There is no NullPointerException handler here, so failures from findByClientId or
             * the procedure propagate to the caller. An unknown client sends the empty
             * CustomerParams' customers id.
             */
            public Map<String, Object> execute(int P_CLIENT_ID, int P_SERVICE_ID, Double P_DAY_LIMIT, Double P_WEEK_LIMIT,
            Double P_MONTH_LIMIT)
                    {
                        Map<String, Object> inputs = new HashMap<String, Object>();
                        
                        // The client id is looked up as ID_VLADELTZA. The VARCHAR customers id
                        // sent below comes from that row.
                        CustomerParams opch = findByClientId(P_CLIENT_ID);
                        
                        inputs.put(CUSTOMERS_ID, opch.getCustomers_id());
                        
                        inputs.put(SERVICE_ID, P_SERVICE_ID);
                        
                        // ACTIVE and RECEIVE_VC are fixed at 1, whatever flags the stored row
                        // holds.
                        inputs.put(ACTIVE, 1);
                        
                        inputs.put(RECEIVE_VC, 1);
                        
                        inputs.put(DAY_LIMIT, P_DAY_LIMIT);
                        
                        inputs.put(WEEK_LIMIT, P_WEEK_LIMIT);
                        
                        inputs.put(MONTH_LIMIT, P_MONTH_LIMIT);
                          
                        inputs.put(DO_COMMIT, 1);
                        
                        inputs.put(USER_ID, 700);
                        
                      return super.execute(inputs);
			  
        }
    }
    
    public Map<String, Object> AddLimService(int P_CLIENT_ID, int P_SERVICE_ID)
    {
        // Runs the account sync procedure for one service of a client, using the client's stored
        // customers id, date and card number.
        AddLimServiceProcedure AddLimServiceProcedure  = new AddLimServiceProcedure(jdbcTemplateStandBy.getDataSource());
         return AddLimServiceProcedure.execute(P_CLIENT_ID, P_SERVICE_ID);
    }
    
    /**
     * Six inputs and no output, so the returned map carries no error code. It is an inner class so
     * execute can reach findByClientId.
     */
    private class AddLimServiceProcedure extends StoredProcedure
    {
     // IN
        private static final String SPROC_NAME = "OC_ONLINE.CHANGE_ACCOUNT_SYNC";      
        private static final String CUSTOMERS_ID = "P_CUSTOMERS_ID";
        private static final String DATE = "P_DATE";
        private static final String CARD_NUM = "P_CARD_NUM";
        private static final String SERVICE_ID = "P_SERVICE_ID";
        private static final String USER_ID = "P_USER_ID";
        private static final String NEED_COMMIT = "P_NEED_COMMIT";
    	public AddLimServiceProcedure (DataSource dataSource)
        {
           super(dataSource, SPROC_NAME);
           declareParameter(new SqlParameter(CUSTOMERS_ID, Types.VARCHAR));
           declareParameter(new SqlParameter(DATE, Types.DATE));
           declareParameter(new SqlParameter(CARD_NUM, Types.NUMERIC));
           declareParameter(new SqlParameter(SERVICE_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(USER_ID, Types.NUMERIC));
           declareParameter(new SqlParameter(NEED_COMMIT, Types.NUMERIC));
           compile();
        }
        
            public Map<String, Object> execute(int P_CLIENT_ID, int P_SERVICE_ID)
                    {
                        Map<String, Object> inputs = new HashMap<String, Object>();
                        
                        // The customers id, the date and the card number sent to the procedure
                        // all come from the client's stored OC_ONL_CUSTOMERS row.
                        CustomerParams opch = findByClientId(P_CLIENT_ID);
                        
                        inputs.put(CUSTOMERS_ID, opch.getCustomers_id());
                        
                        // Sends the stored date_online as read by getDate, not the current time,
                        // unlike ChgAccount, which stamps each call with a new Date.
                        inputs.put(DATE, opch.getDate_online());
                        
                        // The card number is the stored card_num_vc, so a missing customer row
                        // sends whatever the empty CustomerParams holds.
                        inputs.put(CARD_NUM, opch.getCard_num_vc());
                        
                        inputs.put(SERVICE_ID, P_SERVICE_ID);
                        
                        inputs.put(USER_ID, 700);
                          
                        inputs.put(NEED_COMMIT, 1);
                        
                      return super.execute(inputs);
			  
        }
    }
    
    }

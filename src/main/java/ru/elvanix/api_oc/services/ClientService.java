/*
 * Service layer over the client DAO for client records, accounts, tariffs and online limits. Most
 * methods forward their arguments to a single DAO call, but AddLimService makes two. Each method
 * then returns 0, returns a list or string, or copies named output values from the DAO's result
 * map into a result object. The online limit methods and ChgLimService turn a null result map into
 * error code 400 instead of letting the exception escape.
 */
package ru.elvanix.api_oc.services;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.object.SqlFunction;
import org.springframework.stereotype.Service;

import ru.elvanix.api_oc.dao.ClientDao;
import ru.elvanix.api_oc.frame.AddClientResult;
import ru.elvanix.api_oc.frame.ChgSumLimResult;
import ru.elvanix.api_oc.frame.ErrorCodeResult;
import ru.elvanix.api_oc.frame.ServiceOnClient;

@Service
public class ClientService {

	@Autowired
	private ClientDao clientDao;
	@Autowired
	private DataSource dataSource;
	

	/**
	 * Entries with service id 1 become a placeholder choice, with the prompt text as their name
	 * and 0 as their id. For example, a list with ids 1 and 5 comes back with ids 0 and 5. The
	 * entries are changed in place in the list the DAO returned.
	 */
	public List<ServiceOnClient> getServicesOnClient(String idCont) {
		List<ServiceOnClient> list = clientDao.getServicesOnClient(idCont);

		for (ServiceOnClient service : list) {
			if (service.getIdUsl() == 1) {
				service.setName("Выберите услугу");
				service.setIdUsl(0);
			}
		}
		return list;
	}

	public String getServices(String idCont) {
		 return clientDao.getServices(idCont);
	}

	/**
	 * Copies the new client id, the exists flag and the error code from the DAO's output
	 * parameters; none of them is checked here.
	 */
	public AddClientResult addClient(String clientName) {
		Map<String, Object> resultDao = clientDao.AddClient(clientName);
		BigDecimal clientId = (BigDecimal) resultDao.get("P_CLIENT_ID");
		BigDecimal clientExists = (BigDecimal) resultDao.get("P_CLIENT_EXISTS");
		BigDecimal errorCode = (BigDecimal) resultDao.get("P_ERROR_CODE");

		AddClientResult result = new AddClientResult();
		result.setClientId(clientId);
		result.setClientExists(clientExists);
		result.setErrorCode(errorCode);

		return result;
	}

	public ErrorCodeResult delAccount(int idClient, int idUsl) {
		Map<String, Object> resultDao = clientDao.DelAccount(idClient, idUsl);
		BigDecimal errorCode = (BigDecimal) resultDao.get("P_ERROR_CODE");

		ErrorCodeResult result = new ErrorCodeResult();
		result.setErrorCode(errorCode);

		return result;
	}

	public int addAccount(int idClient, int idUsl) {
		clientDao.AddAccount(idClient, idUsl);
		return 0;
	}

	public ErrorCodeResult chgAccount(int idClient, int idUsl, int idOper, Double sumBalance, Double sumPrice,
			String comments) throws ParseException {
		Map<String, Object> resultDao = clientDao.ChgAccount(idClient, idUsl, idOper, sumBalance, sumPrice, comments);
		BigDecimal errorCode = (BigDecimal) resultDao.get("P_ERROR_CODE");

		ErrorCodeResult result = new ErrorCodeResult();
		result.setErrorCode(errorCode);

		return result;
	}

	public int chgTariff(int idClient, int idTariff) {
		clientDao.ChgTariff(idClient, idTariff);
		return 0;
	}

	/**
	 * The sum and operation limits each have their own active flag and their own day, week and
	 * month values; all are passed to the DAO together with the online date.
	 */
	public ChgSumLimResult onlineChangeSumLim(int idClient, int activeSum, Double dayLimSum, Double weekLimSum,
			Double monthLimSum, int activeOper, Double dayLimOper, Double weekLimOper, Double monthLimOper, Date dateOnl) {
		Map<String, Object> resultDao = clientDao.OnlineChangeSumLim(idClient, activeSum, dayLimSum, weekLimSum, monthLimSum,
				activeOper, dayLimOper, weekLimOper, monthLimOper, dateOnl);
		// If the DAO returns a null map, the first get throws NullPointerException, and the catch
		// returns code 400 with no customers id.
		try {
			String customersId = (String) resultDao.get("P_CUSTOMERS_ID");
			BigDecimal errorCode = (BigDecimal) resultDao.get("P_ER_CODE");

			ChgSumLimResult result = new ChgSumLimResult();
			result.setCustomersId(customersId);
			result.setErrorCode(errorCode);
			return result;
		} catch (NullPointerException e) {
			ChgSumLimResult result = new ChgSumLimResult();
			result.setErrorCode(new BigDecimal("400"));

			return result;
		}
	}

	/**
	 * Follows the same pattern as onlineChangeSumLim, for the Vc sum and count limits, but takes
	 * no date.
	 */
	public ChgSumLimResult onlineChangeVcLim(int idClient, int activeVcSum, Double dayVcSum, Double weekVcSum, Double monthVcSum,
			int activeVcCnt, Double dayVcCnt, Double weekVcCnt, Double monthVcCnt) {
		Map<String, Object> resultDao = clientDao.OnlineChangeVcLim(idClient, activeVcSum, dayVcSum, weekVcSum, monthVcSum,
				activeVcCnt, dayVcCnt, weekVcCnt, monthVcCnt);
		try {
			String customersId = (String) resultDao.get("P_CUSTOMERS_ID");
			BigDecimal errorCode = (BigDecimal) resultDao.get("P_ER_CODE");

			ChgSumLimResult result = new ChgSumLimResult();
			result.setCustomersId(customersId);
			result.setErrorCode(errorCode);
			return result;
		} catch (NullPointerException e) {
			ChgSumLimResult result = new ChgSumLimResult();
			result.setErrorCode(new BigDecimal("400"));

			return result;
		}
	}

	/**
	 * Uses the same 400 fallback for a null map as the limit methods above.
	 */
	public ChgSumLimResult Online(int idClient, int checkLim, Date dateOnl) {
		Map<String, Object> resultDao = clientDao.Online(idClient, checkLim, dateOnl);
		try {
			String customersId = (String) resultDao.get("P_CUSTOMERS_ID");
			BigDecimal errorCode = (BigDecimal) resultDao.get("P_ER_CODE");

			ChgSumLimResult result = new ChgSumLimResult();
			result.setCustomersId(customersId);
			result.setErrorCode(errorCode);
			return result;
		} catch (NullPointerException e) {
			ChgSumLimResult result = new ChgSumLimResult();
			result.setErrorCode(new BigDecimal("400"));

			return result;
		}
	}

	/**
	 * Reads P_ER_CODE, like the online methods, rather than P_ERROR_CODE, and also turns a null
	 * map into code 400.
	 */
	public ErrorCodeResult ChgLimService(int idClient, int idUsl, Double dayLim, Double weekLim, Double monLim) {
		Map<String, Object> resultDao = clientDao.ChgLimService(idClient, idUsl, dayLim, weekLim, monLim);
		try {
			BigDecimal errorCode = (BigDecimal) resultDao.get("P_ER_CODE");

			ErrorCodeResult result = new ErrorCodeResult();
			result.setErrorCode(errorCode);

			return result;
		} catch (NullPointerException e) {
			ErrorCodeResult result = new ErrorCodeResult();
			result.setErrorCode(new BigDecimal("400"));

			return result;
		}
	}

	/**
	 * Calls AddAccount for the client and service before AddLimService, so the account step always
	 * comes first here.
	 */
	public int AddLimService(int idClient, int idUsl) {
		clientDao.AddAccount(idClient, idUsl);
		clientDao.AddLimService(idClient, idUsl);
		return 0;
	}

	public int NewTariff(String tariffName) {
		clientDao.NewTariff(tariffName);
		return 0;
	}

	/**
	 * This name differs from chgTariff above only in case; that method takes a client and a tariff
	 * id, while this one passes a tariff, service, price, start date and comment.
	 */
	public int ChgTariff(int idTariff, int idUsl, Double price, Date startDate, String comment) {
		clientDao.ChgTariff(idTariff, idUsl, price, startDate, comment);
		return 0;
	}

	/**
	 * Same configuration query as in the card service: a single-row SqlFunction result is read as
	 * an int, with the function built and compiled on each call.
	 */
	public int isUseApi() throws SQLException {
		SqlFunction sf = new SqlFunction(dataSource, "SELECT USE_API FROM P5CONFIG");
		sf.compile();
		return sf.run();
	}

}

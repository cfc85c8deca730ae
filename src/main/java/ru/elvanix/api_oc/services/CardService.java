/*
 * Service layer that turns card requests into calls on the card DAO, then returns either a plain
 * int code or a result object built from the DAO's output parameters. Three operations first
 * register an event with AddSysEvent: the state change, card issue and online service setup. Each
 * does so under a fresh session id and a fixed operation id, returns any nonzero code at once, and
 * later removes the event with DelSysEvent using the same three keys. The other methods forward to
 * the DAO and copy its code, or its code and message, into a result.
 */
package ru.elvanix.api_oc.services;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.object.SqlFunction;
import org.springframework.stereotype.Service;

import ru.elvanix.api_oc.dao.CardDao;
import ru.elvanix.api_oc.frame.ErrorCodeResult;
import ru.elvanix.api_oc.frame.ErrorResMess;
import ru.elvanix.api_oc.frame.ErrorResult;
import ru.elvanix.api_oc.frame.OnlineCardLimit;

@Service
public class CardService {

	@Autowired
	private CardDao cardDao;
	/**
	 * Used only by isUseApi, which queries the configuration table directly instead of going
	 * through the DAO.
	 */
	@Autowired
	private DataSource dataSource;

	public int ChgCardHolder(Long cardNum, String cardHolder) {
		cardDao.ChgCardHolder(cardNum, cardHolder);
		return 0;
	}

	/**
	 * Returns the nonzero code from AddSysEvent without touching the card; otherwise changes the
	 * state, removes the event and returns 0.
	 */
	public int ChgCardState(Long cardNum, int cardState, String reason) {
		
		int operId = 6;		
		// The session id and operId 6 together key the event, so the DelSysEvent call below
		// targets the one added here.
		Long sessionId = cardDao.idSession();
		Map<String, Object> resultDao = cardDao.AddSysEvent(cardNum, operId, sessionId, reason);
		BigDecimal errorCode = (BigDecimal) resultDao.get("P_ERROR_CODE");
		// intValue drops any fraction of the BigDecimal code before it is returned as the method
		// result.
		if (errorCode.intValue()!=0) return errorCode.intValue();
		cardDao.ChgCardState(cardNum, cardState, reason);
		
		cardDao.DelSysEvent(cardNum, operId, sessionId);

		return 0;
	}

	/**
	 * Issues a card under event operId 7. When recordOnCard is 1, OnlClientId checks the client
	 * and card first; a failure there removes the event before its code is returned. After
	 * IssueCard, the holder name is set only if it is not the empty string, CardAction runs for
	 * the client and card, and the event is removed last.
	 */
	public int IssueCard(int idClient, Long cardNum, int recordOnCard, String cardHolder, String reason, String startDate) {	
		
		int operId = 7;
		Long sessionId = cardDao.idSession();

		Map<String, Object> resultDao1 = cardDao.AddSysEvent(cardNum, operId, sessionId, reason);
		BigDecimal errorCode = (BigDecimal) resultDao1.get("P_ERROR_CODE");
		if (errorCode.intValue()!=0) return errorCode.intValue();
		if (recordOnCard == 1)
			{
				 Map<String, Object> resultDao2 = cardDao.OnlClientId(cardNum, idClient);			
				errorCode = (BigDecimal) resultDao2.get("P_ERROR_CODE");		
				if (errorCode.intValue()!=0) {
					// The event was already added above, so it is removed here before the early
					// return.
					cardDao.DelSysEvent(cardNum, operId, sessionId);
					return errorCode.intValue();
				}
			}
		cardDao.IssueCard(idClient, cardNum, cardHolder, recordOnCard, startDate);
		
		// An empty holder skips the rename step, although IssueCard has already received the
		// holder value.
		if (!"".equals(cardHolder))
			cardDao.ChgCardHolder(cardNum, cardHolder);
		cardDao.CardAction(idClient, cardNum);
		
		cardDao.DelSysEvent(cardNum, operId, sessionId);

		return 0;
	}

	/**
	 * Runs the DAO's online service setup inside an event with operationId 3, which is separate
	 * from the operId parameter passed through to the DAO. If the event cannot be added, the
	 * result carries only that error code and no test-request value.
	 */
	public ErrorResult OnlCardService(Long cardNum, Double balance, int operId, int idService, int scheme, int limitType,
			int periodity, int chgLim, Double limit, int chgCurrLim, Double currLim) {
		int operationId = 3;
		Long sessionId = cardDao.idSession();
		String reason = "OnlCardService";
		Map<String, Object> resultDao1 = cardDao.AddSysEvent(cardNum, operationId, sessionId, reason);
		BigDecimal errorCode = (BigDecimal) resultDao1.get("P_ERROR_CODE");
		if (errorCode.intValue()!=0) {
			ErrorResult result = new ErrorResult();
			result.setErrorCode(errorCode);
			return result;
		}

		Map<String, Object> resultDao2 = cardDao.OnlCardService(cardNum, balance, operId, idService, scheme, limitType,
				periodity, chgLim, limit, chgCurrLim, currLim);
		errorCode = (BigDecimal) resultDao2.get("P_ERROR_CODE");
		// The DAO's code and test-request value are returned together, and the event is removed
		// whatever that code is.
		BigDecimal testRequest = (BigDecimal) resultDao2.get("P_TEST_REQUEST");

		ErrorResult result = new ErrorResult();
		result.setTestRequest(testRequest);
		result.setErrorCode(errorCode);

		cardDao.DelSysEvent(cardNum, operationId, sessionId);

		return result;
	}

	/**
	 * Forwards to the DAO and wraps its P_ERROR_CODE output; no event is registered for this
	 * change.
	 */
	public ErrorCodeResult ChgCardService(Long cardNum, int idService, int limitType, int periodity, Double limit) {
		Map<String, Object> resultDao = cardDao.ChgCardService(cardNum, idService, limitType, periodity, limit);
		BigDecimal errorCode = (BigDecimal) resultDao.get("P_ERROR_CODE");

		ErrorCodeResult result = new ErrorCodeResult();
		result.setErrorCode(errorCode);

		return result;
	}

	public int ChgLimitServiceCard(Long cardNum, int idService, int active, Double dayLimit, Double weekLimit,
			Double monthLimit, int indLimit) {
		cardDao.ChgLimitServiceCard(cardNum, idService, active, dayLimit, weekLimit, monthLimit, indLimit);
		return 0;
	}
	/**
	 * Toggles the active flag of a card's service limit by reading the current daily, weekly,
	 * monthly and individual limits and writing them back unchanged, with true mapped to 1 and
	 * false to 0. Any exception from the read or the write, including one caused by a null limit
	 * object, yields -1.
	 */
	public int setOnlineCardLimitActiveService(Long cardNum, int idService, boolean active)
	{
		try
		{
			OnlineCardLimit onlineCardLimit = cardDao.getOnlineCardLimit(cardNum, idService);
			cardDao.ChgLimitServiceCard(cardNum, idService, active? 1:0, onlineCardLimit.getDailyLimit(), onlineCardLimit.getWeeklyLimit(), onlineCardLimit.getMonthlyLimit(), onlineCardLimit.getIndLimit());
			return 0;
		}
		catch(Exception e)
		{
			return -1;
		}
	}

	public int DelLimitServiceCard(Long cardNum, int idService) {
		cardDao.DelLimitServiceCard(cardNum, idService);
		return 0;
	}

	public ErrorResMess ChgCardSumLimOnl(Long cardNum, int active, Double d, Double w, Double m) {
		Map<String, Object> resultDao = cardDao.ChgCardSumLimOnl(cardNum, active, d, w, m);
		// This procedure reports through P_ER_CODE and P_ER_MESSAGE, not the P_ERROR_CODE key used
		// by the service calls above.
		BigDecimal errorCode = (BigDecimal) resultDao.get("P_ER_CODE");
		String errorMessage = (String) resultDao.get("P_ER_MESSAGE");

		ErrorResMess result = new ErrorResMess();
		result.setEr_code(errorCode);
		result.setEr_message(errorMessage);

		return result;
	}

	public ErrorResMess ChgCardOperLimOnl(Long cardNum, int active, Double d, Double w, Double m) {
		Map<String, Object> resultDao = cardDao.ChgCardOperLimOnl(cardNum, active, d, w, m);
		BigDecimal errorCode = (BigDecimal) resultDao.get("P_ER_CODE");
		String errorMessage = (String) resultDao.get("P_ER_MESSAGE");

		ErrorResMess result = new ErrorResMess();
		result.setEr_code(errorCode);
		result.setEr_message(errorMessage);

		return result;
	}

	public ErrorCodeResult ChgSumCardLim(Long cardNum, int periodity, Double limit) {
		Map<String, Object> resultDao = cardDao.ChgSumCardLim(cardNum, periodity, limit);
		BigDecimal errorCode = (BigDecimal) resultDao.get("P_ERROR_CODE");

		ErrorCodeResult result = new ErrorCodeResult();
		result.setErrorCode(errorCode);

		return result;
	}

	public ErrorCodeResult AddCardService(Long cardNum, int idService, int scheme, int limitType, int periodity,
			Double limit) {
		Map<String, Object> resultDao = cardDao.AddCardService(cardNum, idService, scheme, limitType, periodity, limit);
		BigDecimal errorCode = (BigDecimal) resultDao.get("P_ERROR_CODE");

		ErrorCodeResult result = new ErrorCodeResult();
		result.setErrorCode(errorCode);

		return result;
	}

	public ErrorCodeResult DelCardService(Long cardNum, int idService) {
		Map<String, Object> resultDao = cardDao.DelCardService(cardNum, idService);
		BigDecimal errorCode = (BigDecimal) resultDao.get("P_ERROR_CODE");

		ErrorCodeResult result = new ErrorCodeResult();
		result.setErrorCode(errorCode);

		return result;
	}

	/**
	 * Passes every online card setting to the DAO in one call; the result holds the code and
	 * message read from the P_ER_ keys.
	 */
	public ErrorResMess ChgCardOnline(Long cardNum, Integer cardType, String days, Integer askPin,
			String pin, Integer askPlatenum, String platenum,
			Integer askOdometer, Double odometer, Integer allowNoService,
			Integer clientPriceUsed, Double sumServiceLimit, Integer periodSumLim,
			String timeFrom, String timeTo) {

		Map<String, Object> resultDao = cardDao.ChgCardOnline(cardNum, cardType, days, askPin, pin, askPlatenum,
				platenum, askOdometer, odometer, allowNoService, clientPriceUsed, sumServiceLimit, periodSumLim, timeFrom,
				timeTo);
		BigDecimal errorCode = (BigDecimal) resultDao.get("P_ER_CODE");
		String errorMessage = (String) resultDao.get("P_ER_MESSAGE");

		ErrorResMess result = new ErrorResMess();
		result.setEr_code(errorCode);
		result.setEr_message(errorMessage);

		return result;
	}
	
	/**
	 * Reads USE_API from P5CONFIG with a Spring SqlFunction, which expects a single-row result and
	 * returns its first column as an int. A new function object is built and compiled on every
	 * call.
	 */
	public int isUseApi() throws SQLException {
		SqlFunction sf = new SqlFunction(dataSource, "SELECT USE_API FROM P5CONFIG");
		sf.compile();
		return sf.run();
	}
}

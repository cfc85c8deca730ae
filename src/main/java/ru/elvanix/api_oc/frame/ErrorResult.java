/*
 * Completion fields of an API request: an error code and a test-request indicator, both BigDecimal
 * and changeable through setters.
 */
package ru.elvanix.api_oc.frame;

import java.math.BigDecimal;

/**
 * Универсальный класс, содержащий заполнение полей завершения работы по завершению выполнения запроса АПИ
 */

public class ErrorResult {
    private BigDecimal errorCode;   //код ошибки
    private BigDecimal testRequest; //признак тестового реквеста

    /**
     * Both fields start at BigDecimal.ZERO rather than null, so callers can compare them without a
     * null check.
     */
    public ErrorResult() {
        this.errorCode   = BigDecimal.ZERO;
        this.testRequest = BigDecimal.ZERO;
    }

    /**
     * Stores the arguments as passed, so nulls given here are kept, unlike the zero defaults of
     * the no-argument constructor.
     */
    public ErrorResult(BigDecimal errorCode, BigDecimal testRequest) {
        this.errorCode   = errorCode;
        this.testRequest = testRequest;
    }


    public BigDecimal getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(BigDecimal errorCode) {
        this.errorCode = errorCode;
    }

    public BigDecimal getTestRequest() {
        return testRequest;
    }

    public void setTestRequest(BigDecimal testRequest) {
        this.testRequest = testRequest;
    }
}

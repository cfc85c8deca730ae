/*
 * Mutable result of a SumLimit change, with the client id kept as text and the error code as a
 * number; both are null until their setters are called.
 */
package ru.elvanix.api_oc.frame;

import java.math.BigDecimal;

/**
 * Класс содержит результат изменения SumLimit: id клиента и код ошибки
 */
public class ChgSumLimResult {
    private String customersId;
    private BigDecimal errorCode;


    public String getCustomersId() {
        return customersId;
    }

    public void setCustomersId(String customersId) {
        this.customersId = customersId;
    }

    public BigDecimal getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(BigDecimal errorCode) {
        this.errorCode = errorCode;
    }
}

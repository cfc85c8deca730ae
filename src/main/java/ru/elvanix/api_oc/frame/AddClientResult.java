/*
 * Mutable holder for the outcome of adding a client: a client id, a flag that a client with that
 * login already exists, and an error code, each a BigDecimal filled through its setter.
 */
package ru.elvanix.api_oc.frame;

import java.math.BigDecimal;

/**
 * Результат добавления клиента
 */
public class AddClientResult {
    /**
     * No constructor assigns these fields, so each getter returns null until its setter has been
     * called.
     */
    private BigDecimal clientId;
    private BigDecimal clientExists; //клиент с таким логином  уже есть в системе
    private BigDecimal errorCode;


    public BigDecimal getClientId() {
        return clientId;
    }

    public void setClientId(BigDecimal clientId) {
        this.clientId = clientId;
    }

    public BigDecimal getClientExists() {
        return clientExists;
    }

    public void setClientExists(BigDecimal clientExists) {
        this.clientExists = clientExists;
    }

    public BigDecimal getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(BigDecimal errorCode) {
        this.errorCode = errorCode;
    }
}

package ru.elvanix.api_oc.frame;

import java.math.BigDecimal;

/**
 * Универсальный класс, содержащий заполнение поля с кодом ошибки
 */
public class ErrorCodeResult {
    /**
     * Null until set, so callers must handle a missing error code.
     */
    private BigDecimal errorCode;


    public BigDecimal getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(BigDecimal errorCode) {
        this.errorCode = errorCode;
    }
}

/*
 * Mutable pair of an error message text and a numeric error code, each null until its setter is
 * called.
 */
package ru.elvanix.api_oc.frame;

import java.math.BigDecimal;

public class ErrorResMess {
    private String er_message;
    private BigDecimal er_code;

    public String getEr_message() {
        return er_message;
    }

    public void setEr_message(String er_message) {
        this.er_message = er_message;
    }

    public BigDecimal getEr_code() {
        return er_code;
    }

    public void setEr_code(BigDecimal er_code) {
        this.er_code = er_code;
    }
}

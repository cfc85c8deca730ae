package ru.elvanix.api_oc.frame;

/**
 * Параметры онлайн-карты
 */

public class OnlCardParams {
    private int ask_pin;        //запрос PIN
    private int ask_platenum;  // запрос государственного номера ТС
    private int ask_odometer;  // запрос показаний одометра ТС
    /**
     * The PIN is stored as a plain String and handed back unchanged by getPin.
     */
    private String pin;        // PIN
    private String platenum;    // номер тс
    /**
     * days, time_from and time_to are stored as given. This class does no parsing or format check
     * on them.
     */
    private String days;        // дни недели
    private String time_from;   // время работы с
    private String time_to;     // время работы по
    private int min_time;      // минимальный интервал
    private int online_cardtype;  // онлайн-тип карты
    private int allow_trans_no_service;
    /**
     * A boxed Double that can be null, both from the no-arg constructor and when null is passed.
     * Check before unboxing.
     */
    private Double sum_service_limit;     // лимит суммы этой карты
    private int period_sum_limit;
    private int is_client_price_used; //признак использования клиентских цен
    private int form_factor; // идентификатор форм-фактора


    /**
     * Leaves every field at its Java default: ints are 0, and the Strings and sum_service_limit
     * are null.
     */
    public OnlCardParams() {

    }

    /**
     * Fifteen positional arguments with runs of int and of String, so a swapped pair still
     * compiles. Order must match the parameter list exactly.
     */
    public OnlCardParams(int ask_pin, int ask_platenum, int ask_odometer, String pin, String platenum, String days, String time_from, String time_to, int min_time, int online_cardtype, int allow_trans_no_service, Double sum_service_limit, int period_sum_limit, int is_client_price_used, int form_factor) {
        this.ask_pin= ask_pin;        //запрос PIN
        this.ask_platenum= ask_platenum;  // запрос государственного номера ТС
        this.ask_odometer= ask_odometer;  // запрос показаний одометра ТС
        this.pin= pin;        // PIN
        this.platenum= platenum;    // номер тс
        this.days= days;        // дни недели
        this.time_from= time_from;   // время работы с
        this.time_to= time_to;     // время работы по
        this.min_time= min_time;      // минимальный интервал
        this.online_cardtype= online_cardtype;
        this.allow_trans_no_service= allow_trans_no_service;
        this.sum_service_limit= sum_service_limit;     // лимит суммы этой карты
        this.period_sum_limit= period_sum_limit;
        this.is_client_price_used= is_client_price_used; //признак использования клиентских цен
        this.form_factor= form_factor; // идентификатор форм-фактора
    }

    public int getAsk_pin() {
        return ask_pin;
    }

    public int getAsk_platenum() {
        return ask_platenum;
    }

    public int getAsk_odometer() {
        return ask_odometer;
    }

    public String getPin() {
        return pin;
    }

    public String getPlatenum() {
        return platenum;
    }

    public String getDays() {
        return days;
    }

    public String getTime_from() {
        return time_from;
    }

    public String getTime_to() {
        return time_to;
    }

    public int getMin_time() {
        return min_time;
    }

    public int getOnline_cardtype() {
        return online_cardtype;
    }

    public int getAllow_trans_no_service() {
        return allow_trans_no_service;
    }

    public Double getSum_service_limit() {
        return sum_service_limit;
    }

    public int getPeriod_sum_limit() {
        return period_sum_limit;
    }

    public int getIs_client_price_used() {
        return is_client_price_used;
    }

    public int getForm_factor() {
        return form_factor;
    }
}

/*
 * Immutable client parameters: an id, flags for the balance check, the limit check and activity,
 * an overdraft amount, an online date and time, and five further int settings. They are set once
 * through a constructor and read through getters.
 */
package ru.elvanix.api_oc.frame;

import java.util.Date;

/**
 * Параметры клиента
 */
public class CustomerParams {
    private String customers_id;
    private int check_balance; //признак, что проверка баланса включена
    private int check_limit;   // признак, что проверка лимита включена
    private int active;  // признак, что клиент активен
    private Double overdraft; // значение овердрафта
    private Date date_online;
    private String time_online;
    private int receive_vc;
    private int card_num_vc;
    private int vc_fp;
    private int vc_posp;
    private int vc_auto_return;

    /**
     * Only customers_id is assigned, and it is set to null; the int fields default to 0 and
     * overdraft, date_online and time_online stay null, so getOverdraft can return null here.
     */
    public CustomerParams(){
        this.customers_id=null;
    }

    /**
     * The twelve arguments are positional and mostly int, so their order must match this list
     * exactly. Overdraft arrives as a primitive double and is boxed, so through this constructor
     * getOverdraft never returns null.
     */
    public CustomerParams(String customers_id, int check_balance, int check_limit, int active, double overdraft,Date date_online,String time_online,
                          int receive_vc, int card_num_vc, int vc_fp, int vc_posp, int vc_auto_return){
        this.customers_id=customers_id;
        this.check_balance=check_balance;
        this.check_limit=check_limit;
        this.active=active;
        this.overdraft=overdraft;
        // The Date reference is stored as given, not copied, so later changes to the caller's Date
        // object show through getDate_online.
        this.date_online=date_online;
        this.time_online=time_online;


        this.receive_vc=receive_vc;
        this.card_num_vc=card_num_vc;
        this.vc_fp=vc_fp;
        this.vc_posp=vc_posp;
        this.vc_auto_return=vc_auto_return;
    }

    public String getCustomers_id() {
        return customers_id;
    }

    public int getCheck_balance() {
        return check_balance;
    }

    public int getCheck_limit() {
        return check_limit;
    }

    public int getActive() {
        return active;
    }

    /**
     * The overdraft is null for an instance built by the no-argument constructor, so check it
     * before unboxing.
     */
    public Double getOverdraft() {
        return overdraft;
    }

    public Date getDate_online() {
        return date_online;
    }

    public String getTime_online() {
        return time_online;
    }

    public int getReceive_vc() {
        return receive_vc;
    }

    public int getCard_num_vc() {
        return card_num_vc;
    }

    public int getVc_fp() {
        return vc_fp;
    }

    public int getVc_posp() {
        return vc_posp;
    }

    public int getVc_auto_return() {
        return vc_auto_return;
    }
}

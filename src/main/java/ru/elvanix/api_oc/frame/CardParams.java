/*
 * Immutable card parameters: the card id, its owner, affiliation, branch and firm identifiers, and
 * two flags for requesting RFID and odometer readings, all ints set once by a constructor and read
 * through getters.
 */
package ru.elvanix.api_oc.frame;

public class CardParams {
    private int id_karty;         // идентификатор карты
    private int id_vladeltza;     // идентификатор ее владельца
    private int id_prinadlejnosti; // принадлежность
    private int id_filial_kart;    // филиал
    private int id_firm_kart;     // фирма
    private int ask_rfid;         // 1= просить RFID
    private int ask_odometr;       // 1= просить одометр

    /**
     * Only id_karty is set explicitly; the other int fields keep Java's default of 0, so every
     * getter of such an instance returns 0.
     */
    public CardParams(){
        this.id_karty=0;
    }

    /**
     * All seven parameters are int, so the compiler cannot catch swapped arguments; callers must
     * pass them in exactly this declared order.
     */
    public CardParams(int id_karty, int id_vladeltza, int id_prinadlejnosti, int id_filial_kart, int id_firm_kart, int ask_rfid, int ask_odometr){
        this.id_karty=id_karty;
        this.id_vladeltza=id_vladeltza;
        this.id_prinadlejnosti=id_prinadlejnosti;
        this.id_filial_kart=id_filial_kart;
        this.id_firm_kart=id_firm_kart;
        this.ask_rfid=ask_rfid;
        this.ask_odometr=ask_odometr;
    }

    public int getId_karty() {
        return id_karty;
    }

    public int getId_vladeltza() {
        return id_vladeltza;
    }

    public int getId_prinadlejnosti() {
        return id_prinadlejnosti;
    }

    public int getId_filial_kart() {
        return id_filial_kart;
    }

    public int getId_firm_kart() {
        return id_firm_kart;
    }

    /**
     * Only the value 1 is documented as meaning ask for RFID; other values are returned unchanged.
     */
    public int getAsk_rfid() {
        return ask_rfid;
    }

    public int getAsk_odometr() {
        return ask_odometr;
    }

}

package ru.elvanix.api_oc.frame;

/**
 * Класс, содержащий ID услуги, доступной клиенту и ее краткое название
 */
public class ServiceOnClient {
    /**
     * A primitive int, so an unset service id reads as 0, not null.
     */
    private int idUsl;      //идентификатор услуги
    private String name;    //краткое название услуги


    public int getIdUsl() {
        return idUsl;
    }

    public void setIdUsl(int idUsl) {
        this.idUsl = idUsl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Exposes client operations over HTTP GET: creating clients, adding, changing and removing their
 * accounts, setting sum, operation and vc limits, polling client state, and managing tariffs and
 * tariff prices. Each handler binds its query parameters and asks the injected ClientService
 * whether the database supports the API. Unless the answer is exactly 1, it throws an Exception
 * carrying no_use_api_error; otherwise it forwards its arguments to one service method and returns
 * that result as the response body. Handlers share no state beyond the service and the message, so
 * they can be called in any order.
 */
package ru.elvanix.api_oc.controller;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.elvanix.api_oc.frame.AddClientResult;
import ru.elvanix.api_oc.frame.ChgSumLimResult;
import ru.elvanix.api_oc.frame.ErrorCodeResult;
import ru.elvanix.api_oc.services.ClientService;

@Controller
public class ClientController {

    /**
     * Injected by Spring into the field, and the only collaborator. Every handler calls isUseApi
     * on it first, so that method runs once per request before the real operation.
     */
    @Autowired
    private ClientService clientService;

    /**
     * Shared text for the unsupported-database exception. It is separate from the copy in
     * CardController, so changing it here does not affect the card endpoints.
     */
    private  String no_use_api_error = "Your version of Database doesn't support API.";

    //Добавление клиента
    //curl http://localhost:8080/client/add_client?client_name=Asdasd
    @RequestMapping(value = "/client/add_client",method = RequestMethod.GET)
    @ResponseBody
    public AddClientResult addClient(@RequestParam(value = "client_name", required = true) String client_name) throws Exception{
        // Any result other than exactly 1 stops the request here, so the operation below never
        // runs against a database that reports no API support.
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // A request with client_name= present but empty still binds as an empty string and is
        // passed on; the AddClientResult object becomes the body.
        return clientService.addClient(client_name);
    }

    //Добавление лицевого счета для клиента
    //curl http://localhost:8080/client/add_account?id_client=1&id_usl=27
    @RequestMapping(value = "/client/add_account",method = RequestMethod.GET)
    @ResponseBody
    public int addAccount(@RequestParam(value = "id_client", required = true) int id_client,
                          @RequestParam(value = "id_usl", required = true) int id_usl) throws Exception {
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // id_client and id_usl are primitive ints, so both must be present and numeric; the
        // service's int result becomes the body.
        return clientService.addAccount(id_client, id_usl);
    }

    //Удаление лицевого счета для клиента
    //curl http://localhost:8080/client/del_account?id_client=1&id_usl=34
    @RequestMapping(value = "/client/del_account",method = RequestMethod.GET)
    @ResponseBody
    public ErrorCodeResult delAccount(@RequestParam(value = "id_client", required = true) int id_client,
                                      @RequestParam(value = "id_usl", required = true) int id_usl) throws Exception {
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // Takes the same inputs as addAccount, but the result is an ErrorCodeResult object rather
        // than a bare int.
        return clientService.delAccount(id_client, id_usl);
    }

    //Изменение лицевого счета для клиента
    @RequestMapping(value = "/client/chg_account",method = RequestMethod.GET)
    @ResponseBody
    public ErrorCodeResult chgAccount(@RequestParam(value = "id_client", required = true) int id_client,
                                      @RequestParam(value = "id_usl", required = true) int id_usl,
                                      @RequestParam(value = "id_oper", required = true) int id_oper,
                                      @RequestParam(value = "sum_balance", required = true) Double sum_balance,
                                      @RequestParam(value = "sum_price", required = false) Double sum_price,
                                      @RequestParam(value = "comments", required = false) String comments) throws Exception {
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // sum_price and comments are optional and are forwarded as null when omitted; sum_balance
        // is required, so it is never null here.
        return clientService.chgAccount(id_client, id_usl, id_oper, sum_balance, sum_price, comments);
    }

    //Изменение тарифа клиента
    //curl http://localhost:8080/client/chg_tariff?id_client=12&id_tariff=5
    @RequestMapping(value = "/client/chg_tariff",method = RequestMethod.GET)
    @ResponseBody
    public int chgTariff(@RequestParam(value = "id_client", required = true) int id_client,
                         @RequestParam(value = "id_tariff", required = true) int id_tariff) throws Exception {
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // This method is overloaded with the five-argument chgTariff below, which serves
        // /client/chgtariff and sets a service price. This one maps /client/chg_tariff and passes
        // only the client id and the tariff id to the service's lower-case chgTariff.
        return clientService.chgTariff(id_client, id_tariff);
    }

    //Изменение суммовых лимитов и лимитов на операцию для клиента
    @RequestMapping(value = "/client/chg_sumlim",method = RequestMethod.GET)
    @ResponseBody
    public ChgSumLimResult onlineChangeSumLim(@RequestParam(value = "id_client", required = true) int id_client,
                                              @RequestParam(value = "active_sum", required = true) int active_sum,
                                              @RequestParam(value = "day_lim_sum", required = true) Double day_lim_sum,
                                              @RequestParam(value = "week_lim_sum", required = true) Double week_lim_sum,
                                              @RequestParam(value = "month_lim_sum", required = true) Double month_lim_sum,
                                              @RequestParam(value = "active_oper", required = true) int active_oper,
                                              @RequestParam(value = "day_lim_oper", required = true) Double day_lim_oper,
                                              @RequestParam(value = "week_lim_oper", required = true) Double week_lim_oper,
                                              @RequestParam(value = "month_lim_oper", required = true) Double month_lim_oper,
                                              @RequestParam(value = "date_onl",required = false) @DateTimeFormat(pattern="yyyy-MM-dd") Date date_onl) throws Exception {
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // date_onl is optional here and becomes null when absent; when present, it must match
        // yyyy-MM-dd or binding fails. The sum block (active_sum and its three limits) is passed
        // before the operation block, ten arguments in all.
        return clientService.onlineChangeSumLim(id_client, active_sum, day_lim_sum, week_lim_sum, month_lim_sum,
                active_oper, day_lim_oper, week_lim_oper, month_lim_oper, date_onl);
    }

    //Изменение лимитов vc (суммовых и по количеству) для клиента
    @RequestMapping(value = "/client/chg_vclim",method = RequestMethod.GET)
    @ResponseBody
    public ChgSumLimResult onlineChangeVcLim(@RequestParam(value = "id_client", required = true) int id_client,
                                             @RequestParam(value = "active_vc_sum", required = true) int active_vc_sum,
                                             @RequestParam(value = "day_vc_sum", required = true) Double day_vc_sum,
                                             @RequestParam(value = "week_vc_sum", required = true) Double week_vc_sum,
                                             @RequestParam(value = "month_vc_sum", required = true) Double month_vc_sum,
                                             @RequestParam(value = "active_vc_cnt", required = true) int active_vc_cnt,
                                             @RequestParam(value = "day_vc_cnt", required = true) Double day_vc_cnt,
                                             @RequestParam(value = "week_vc_cnt", required = true) Double week_vc_cnt,
                                             @RequestParam(value = "month_vc_cnt", required = true) Double month_vc_cnt
    ) throws Exception {
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // The count limits day_vc_cnt, week_vc_cnt and month_vc_cnt are bound as Double like the
        // sum limits, so fractional values are accepted at this layer. Unlike onlineChangeSumLim,
        // this endpoint takes no date, though both return ChgSumLimResult.
        return clientService.onlineChangeVcLim(id_client, active_vc_sum, day_vc_sum, week_vc_sum, month_vc_sum,
                active_vc_cnt, day_vc_cnt, week_vc_cnt, month_vc_cnt);
    }

    //Опрос состояния клиента.
    //curl http://localhost:8080/client/online?id_client=4&check_lim=1&date_onl=2019-04-04
    @RequestMapping(value = "/client/online",method = RequestMethod.GET)
    @ResponseBody
    public ChgSumLimResult online(@RequestParam(value = "id_client", required = true) int id_client,
                                  @RequestParam(value = "check_lim", required = true) int check_lim,
                                  @RequestParam(value = "date_onl", required = true) @DateTimeFormat(pattern="yyyy-MM-dd") Date date_onl
    ) throws Exception {
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // date_onl is required on this endpoint, unlike on /client/chg_sumlim, and must be in
        // year-month-day form as in the curl example above; check_lim is passed through as a plain
        // int.
        return clientService.Online(id_client, check_lim, date_onl);
    }

    //Изменение лимитов на определенную услугу.
    //curl http://localhost:8080/client/chg_servlim?id_client=13&id_usl=13&day_lim=1&week_lim=2&mon_lim=3
    @RequestMapping(value = "/client/chg_servlim",method = RequestMethod.GET)
    @ResponseBody
    public ErrorCodeResult chgLimService(@RequestParam(value = "id_client", required = true) int id_client,
                                         @RequestParam(value = "id_usl", required = true) int id_usl,
                                         @RequestParam(value = "day_lim", required = true) Double day_lim,
                                         @RequestParam(value = "week_lim", required = true) Double week_lim,
                                         @RequestParam(value = "mon_lim", required = true) Double mon_lim
    ) throws Exception {
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // The request uses mon_lim, not month_lim as other endpoints do; all three limits are
        // required and go in day, week, month order.
        return clientService.ChgLimService(id_client, id_usl, day_lim, week_lim, mon_lim);
    }

    //Установка определенной услуги для клиента.
    //curl http://localhost:8080/client/add_limservice?id_client=13&id_usl=15
    @RequestMapping(value = "/client/add_limservice",method = RequestMethod.GET)
    @ResponseBody
    public int addLimService(@RequestParam(value = "id_client", required = true) int id_client,
                             @RequestParam(value = "id_usl", required = true) int id_usl
    ) throws Exception {
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // Only the client id and the service id are sent and no limits are set here; limits for
        // that pair are set through /client/chg_servlim.
        return clientService.AddLimService(id_client, id_usl);
    }

    //Добавление нового тарифа.
    @RequestMapping(value = "/client/newtariff",method = RequestMethod.GET)
    @ResponseBody
    public int newTariff(@RequestParam(value = "tariff_name", required = true) String tariff_name
    ) throws Exception {
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // tariff_name is the only input, and the caller supplies no tariff id; the service's int
        // result is returned as it is.
        return clientService.NewTariff(tariff_name);
    }

    //Установка цены услуги по тарифу.
    //curl http://localhost:8080/client/chgtariff?id_tariff=1&id_usl=27&price=50&start_date=2019-04-04&comment=Comment
    @RequestMapping(value = "/client/chgtariff",method = RequestMethod.GET)
    @ResponseBody
    public int chgTariff(
            @RequestParam(value = "id_tariff", required = true) int id_tariff,
            @RequestParam(value = "id_usl", required = true) int id_usl,
            @RequestParam(value = "price", required = true) Double price,
            @RequestParam(value = "start_date", required = true) @DateTimeFormat(pattern="yyyy-MM-dd") Date start_date,
            @RequestParam(value = "comment", required = false) String comment
    ) throws Exception {
        if(clientService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // start_date is converted to a Date with the yyyy-MM-dd pattern before this runs, so a
        // malformed date is rejected during binding; comment is optional and may be null. This
        // calls the service's capitalised ChgTariff, which is distinct from the chgTariff used by
        // /client/chg_tariff.
        return clientService.ChgTariff(id_tariff, id_usl, price, start_date, comment);
    }

}

/*
 * Exposes card operations over HTTP GET: issuing a card and changing its holder, its state, its
 * online settings, and the services and sum limits attached to it. Each handler binds its query
 * parameters and first asks the injected CardService whether the database supports the API. Unless
 * that answer is exactly 1, it throws an Exception carrying no_use_api_error; otherwise it passes
 * its arguments to the same-named service method and returns that result as the response body. The
 * class keeps no state besides the service and the shared message, so handlers do not depend on
 * one another or on call order.
 */
package ru.elvanix.api_oc.controller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.elvanix.api_oc.frame.ErrorCodeResult;
import ru.elvanix.api_oc.frame.ErrorResMess;
import ru.elvanix.api_oc.frame.ErrorResult;
import ru.elvanix.api_oc.services.CardService;

@Controller
public class CardController {

    /**
     * Field injection: Spring sets this after construction, so it cannot be used from a
     * constructor. It is the only collaborator, and every handler calls isUseApi on it before the
     * real operation.
     */
    @Autowired
    private CardService cardService;

    /**
     * Message for the exception each handler throws when the database reports no API support. All
     * handlers share this one instance field, so changing it changes the error on every card
     * endpoint.
     */
    private String no_use_api_error = "Your version of Database doesn't support API.";

    //Смена держателя карты
    @RequestMapping(value = "/card/chg_holder",method = RequestMethod.GET)
    @ResponseBody
    public int ChgCardHolder(@RequestParam(value = "card_num", required = true) Long card_num,
                             @RequestParam(value = "card_holder", required = true) String card_holder) throws Exception {
        // This gate is repeated in every handler. Any value other than 1 (for example 0, 2 or -1)
        // aborts before the service operation runs. isUseApi is called afresh on each request from
        // here.
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // Both parameters are required and card_num is a Long, so a missing or non-numeric card
        // number is rejected during binding before this body runs; the service's int result is
        // returned as it is.
        return cardService.ChgCardHolder(card_num, card_holder);
    }

    //Смена состояния карты - блокировка/разблокировка
    @RequestMapping(value = "/card/chg_state",method = RequestMethod.GET)
    @ResponseBody
    public int ChgCardState(@RequestParam(value = "card_num", required = true) Long card_num,
                             @RequestParam(value = "card_state", required = true) int card_state,
                             @RequestParam(value = "reason", required = false) String reason) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // reason is optional and reaches the service as null when omitted; card_state is a
        // primitive int and required, so it can never be null.
        return cardService.ChgCardState(card_num, card_state, reason);
    }

    //Создание и выпуск карты
    @RequestMapping(value = "/card/issue_card",method = RequestMethod.GET)
    @ResponseBody
    public int IssueCard(@RequestParam(value = "id_client", required = true) int id_client,
                             @RequestParam(value = "card_num", required = true) Long card_num,
                             @RequestParam(value = "record_on_card", required = true) int record_on_card,
                             @RequestParam(value = "start_date", required = true) String start_date,
                             @RequestParam(value = "card_holder", required = false) String card_holder,
                             @RequestParam(value = "reason", required = false) String reason) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // The argument order differs from the request: start_date is read before card_holder and
        // reason but passed last, after them, to match the service signature. card_holder and
        // reason may be null. start_date stays an unparsed String, because no date format is
        // applied at this layer.
        return cardService.IssueCard(id_client, card_num, record_on_card, card_holder, reason, start_date);
    }

    //Изменение лимитов по карте
    @RequestMapping(value = "/card/chg_lim",method = RequestMethod.GET)
    @ResponseBody
    public ErrorResult OnlCardService(@RequestParam(value = "card_num", required = true) Long card_num,
                                      @RequestParam(value = "balance", required = false) Double balance,
                                      @RequestParam(value = "oper_id", required = true) int oper_id,
                                      @RequestParam(value = "id_service", required = true) int id_service,
                                      @RequestParam(value = "scheme", required = true) int scheme,
                                      @RequestParam(value = "limit_type", required = true) int limit_type,
                                      @RequestParam(value = "periodity", required = true) int periodity,
                                      @RequestParam(value = "chg_lim", required = true) int chg_lim,
                                      @RequestParam(value = "limit", required = true) Double limit,
                                      @RequestParam(value = "chg_currLim", required = true) int chg_currLim,
                                      @RequestParam(value = "curr_lim", required = true) Double curr_lim) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // The eleven values are passed in the order they are declared. balance is the only
        // optional one and is null when omitted. The int flags chg_lim and chg_currLim go just
        // before the limit and curr_lim amounts that follow them. The result is an ErrorResult
        // object rather than a bare int, and Spring serialises it as the body.
        return cardService.OnlCardService(card_num, balance, oper_id,id_service,scheme,limit_type,
                periodity,chg_lim,limit,chg_currLim,curr_lim);
    }

    //Изменение услуги и лимита по ней для карты
    @RequestMapping(value = "/card/chg_service",method = RequestMethod.GET)
    @ResponseBody
    public ErrorCodeResult ChgCardService(@RequestParam(value = "card_num", required = true) Long card_num,
                                          @RequestParam(value = "id_service", required = true) int id_service,
                                          @RequestParam(value = "limit_type", required = true) int limit_type,
                                          @RequestParam(value = "periodity", required = true) int periodity,
                                          @RequestParam(value = "limit", required = true) Double limit) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // All five parameters are required; limit is a boxed Double but still required, so it is
        // never null here.
        return cardService.ChgCardService(card_num, id_service, limit_type, periodity, limit);
    }

    //Изменение лимитов для определенной услуги
    @RequestMapping(value = "/card/chg_limit_service", method = RequestMethod.GET)
    @ResponseBody
    public int ChgLimitServiceCard(@RequestParam(value = "card_num", required = true) Long card_num,
                             @RequestParam(value = "id_service", required = true) int id_service,
                             @RequestParam(value = "day_limit", required = true) Double day_limit,
                             @RequestParam(value = "week_limit", required = true) Double week_limit,
                             @RequestParam(value = "month_limit", required = true) Double month_limit,
                             @RequestParam(value = "ind_limit", required = true) int ind_limit
    ) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // The service takes one more argument than the request supplies: the third is fixed at 1
        // here, so callers of this endpoint cannot choose it. The day, week and month limits are
        // all required and passed in that order, followed by ind_limit.
        return cardService.ChgLimitServiceCard(card_num, id_service, 1, day_limit, week_limit, month_limit, ind_limit);
    }

    //Активация лимитных услуг для онлайн карт
    @RequestMapping(value = "/card/set_limit_service_active", method = RequestMethod.GET)
    @ResponseBody
    public int setOnlineCardLimitActiveService(@RequestParam(value = "card_num", required = true) Long card_num,
                                               @RequestParam(value = "id_service", required = true) Integer id_service,
                                               @RequestParam(value = "active", required = true) boolean active
    ) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // active binds from a value such as true or false. Spring's boolean conversion also
        // accepts forms like 1/0 or on/off, and any other text fails binding.
        return cardService.setOnlineCardLimitActiveService(card_num, id_service, active);
    }

    //Удаление данных по услуге для карты
    @RequestMapping(value = "/card/del_limit_service",method = RequestMethod.GET)
    @ResponseBody
    public int DelLimitServiceCard(@RequestParam(value = "card_num", required = true) Long card_num,
                             @RequestParam(value = "id_service", required = true) int id_service) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // Only the card number and the service id are sent; both are required, and the service's
        // int result is returned unchanged.
        return cardService.DelLimitServiceCard(card_num, id_service);
    }

    //Изменение суммовых лимитов на карте
    @RequestMapping(value = "/card/chg_sum_limit_onl",method = RequestMethod.GET)
    @ResponseBody
    public ErrorResMess ChgCardSumLimOnl(@RequestParam(value = "card_num", required = true) Long card_num,
                                         @RequestParam(value = "active", required = true) int active,
                                         @RequestParam(value = "day_limit", required = true)Double d,
                                         @RequestParam(value = "week_limit",required = true) Double w,
                                         @RequestParam(value = "month_limit",required = true) Double m
                                         ) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // The query names day_limit, week_limit and month_limit bind to the short parameters d, w
        // and m, which are forwarded in that order after the active flag.
        return cardService.ChgCardSumLimOnl(card_num, active, d, w, m);
    }

    //Изменение суммовых лимитов на операцию
    @RequestMapping(value = "/card/chg_oper_limit_onl",method = RequestMethod.GET)
    @ResponseBody
    public ErrorResMess ChgCardOperLimOnl(@RequestParam(value = "card_num", required = true) Long card_num,
                                          @RequestParam(value = "active", required = true) int active,
                                          @RequestParam(value = "day_limit", required = true)Double d,
                                          @RequestParam(value = "week_limit",required = true) Double w,
                                          @RequestParam(value = "month_limit",required = true) Double m
                                          ) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // The parameters have the same shape as in ChgCardSumLimOnl but go to ChgCardOperLimOnl,
        // so the two endpoints differ only in which service method receives d, w and m.
        return cardService.ChgCardOperLimOnl(card_num, active, d, w, m);
    }

    //Изменение суммовых лимитов карты
    @RequestMapping(value = "/card/chg_sum_limit",method = RequestMethod.GET)
    @ResponseBody
    public ErrorCodeResult ChgSumCardLim(@RequestParam(value = "card_num", required = true) Long card_num,
                                         @RequestParam(value = "periodity", required = true) int periodity,
                                         @RequestParam(value = "limit", required = true) Double limit) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // Takes a single periodity and a single limit per call, unlike the online variants above,
        // which set day, week and month together.
        return cardService.ChgSumCardLim(card_num, periodity, limit);
    }

    //Добавление услуги и лимита для карты
    @RequestMapping(value = "/card/add_service",method = RequestMethod.GET)
    @ResponseBody
    public ErrorCodeResult AddCardService(@RequestParam(value = "card_num", required = true) Long card_num,
                                          @RequestParam(value = "id_service", required = true) int id_service,
                                          @RequestParam(value = "scheme", required = true) int scheme,
                                          @RequestParam(value = "limit_type", required = true) int limit_type,
                                          @RequestParam(value = "periodity", required = true) int periodity,
                                          @RequestParam(value = "limit", required = true) Double limit) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // scheme is required here, as it is on /card/chg_lim, while /card/chg_service takes no
        // scheme parameter at all.
        return cardService.AddCardService(card_num, id_service, scheme, limit_type, periodity, limit);
    }

    //Удаление услуг из карт
    @RequestMapping(value = "/card/del_service",method = RequestMethod.GET)
    @ResponseBody
    public ErrorCodeResult DelCardService(@RequestParam(value = "card_num", required = true) Long card_num,
                                          @RequestParam(value = "id_service", required = true) int id_service) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // Takes the same inputs as DelLimitServiceCard but returns an ErrorCodeResult object
        // instead of an int.
        return cardService.DelCardService(card_num, id_service);
    }

    //Изменение параметров для карты
    @RequestMapping(value = "/card/chg_online",method = RequestMethod.GET)
    @ResponseBody
    public ErrorResMess ChgCardOnline(@RequestParam(value = "card_num", required = true) Long card_num,
                                       @RequestParam(value = "card_type", required = false) Integer card_type,
                                       @RequestParam(value = "days", required = false) String days,
                                       @RequestParam(value = "ask_pin", required = false)Integer ask_pin,
                                       @RequestParam(value = "pin", required = false)String pin,
                                       @RequestParam(value = "ask_platenum",required = false) Integer ask_platenum,
                                       @RequestParam(value = "platenum",required = false) String platenum,
                                       @RequestParam(value = "ask_odometer",required = false) Integer ask_odometer,
                                       @RequestParam(value = "odometer",required = false) Double odometer,
                                       @RequestParam(value = "allow_no_service",required = false) Integer allow_no_service,
                                       @RequestParam(value = "client_price_used",required = false) Integer client_price_used,
                                       @RequestParam(value = "sum_service_limit",required = false) Double sum_service_limit,
                                       @RequestParam(value = "period_sum_lim",required = false) Integer period_sum_lim,
                                       @RequestParam(value = "time_from",required = false) String time_from,
                                       @RequestParam(value = "time_to",required = false) String time_to
    ) throws Exception {
        if(cardService.isUseApi()!=1) throw new Exception(no_use_api_error);
        // Every setting except card_num is optional and declared boxed, so an omitted one reaches
        // the service as null; a primitive type there would make omission fail binding instead.
        // Fifteen values are passed by position, so this order must match the service signature
        // exactly. days, pin, time_from and time_to stay raw strings.
        return cardService.ChgCardOnline(card_num, card_type, days, ask_pin, pin, ask_platenum, platenum,
                ask_odometer, odometer, allow_no_service, client_price_used, sum_service_limit, period_sum_lim, time_from, time_to);
    }

}

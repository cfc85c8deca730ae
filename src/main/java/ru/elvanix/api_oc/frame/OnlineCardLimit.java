/*
 * Immutable daily, weekly and monthly sum limits plus an Integer indLimit, all boxed types, set by
 * a constructor and read through getters.
 */
package ru.elvanix.api_oc.frame;

public class OnlineCardLimit {
    private Double dailyLimit;   //суточное ограничение по сумме
    private Double weeklyLimit;  //недельное ограничение по сумме
    private Double monthlyLimit; //месячное ограничение по сумме
    private Integer indLimit;


    /**
     * Leaves all four fields null, so callers must check each getter's result before unboxing it.
     */
    public OnlineCardLimit() {}

    /**
     * Stores nulls unchanged, so a missing limit reads as null rather than as zero.
     */
    public OnlineCardLimit(Double dailyLimit, Double weeklyLimit, Double monthlyLimit, Integer indLimit) {
        this.dailyLimit   = dailyLimit;
        this.weeklyLimit  = weeklyLimit;
        this.monthlyLimit = monthlyLimit;
        this.indLimit     = indLimit;
    }

    public Double getDailyLimit() {
        return dailyLimit;
    }

    public Double getWeeklyLimit() {
        return weeklyLimit;
    }

    public Double getMonthlyLimit() {
        return monthlyLimit;
    }

    public Integer getIndLimit() {
        return indLimit;
    }
}

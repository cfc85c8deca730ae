/*
 * Immutable client limits in two groups, each holding three Double amounts and one int, set only
 * by a constructor because the class has no setters.
 */
package ru.elvanix.api_oc.frame;

/**
 * Лимиты клиента
 */
public class CustomerLimits {
    private Double d1; // суточный лимит
    private Double w1; // недельный лимит
    private Double m1; // месячный лимит
    private int a1;

    private Double d2;
    private Double w2;
    private Double m2;
    private int a2;

    /**
     * Sets every amount to 0.0 and both ints to 0, so a default instance never returns null from
     * its getters.
     */
    public CustomerLimits(){
        this.d1=0D;
        this.m1=0D;
        this.w1=0D;
        this.a1=0;

        this.d2=0D;
        this.m2=0D;
        this.w2=0D;
        this.a2=0;
    }


    /**
     * Arguments are taken in the order d, w, m, a for the first group and then the second;
     * primitive doubles are boxed, so none of the stored amounts can be null.
     */
    public CustomerLimits(double d1, double w1, double m1, int a1, double d2, double w2, double m2, int a2){
        this.d1=d1;
        this.m1=m1;
        this.w1=w1;
        this.a1=a1;

        this.d2=d2;
        this.m2=m2;
        this.w2=w2;
        this.a2=a2;
    }

    /**
     * Values come back exactly as the constructor stored them, because nothing else in the class
     * writes them.
     */
    public Double getd1() {
        return d1;
    }

    public Double getd2() {
        return d2;
    }

    public Double getw1() {
        return w1;
    }

    public Double getw2() {
        return w2;
    }

    public Double getm1() {
        return m1;
    }

    public Double getm2() {
        return m2;
    }

    public int geta1() {
        return a1;
    }

    public int geta2() {
        return a2;
    }

}

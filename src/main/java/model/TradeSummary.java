/*
 * Carries the eleven strings of one trade's terms, read through plain getters, with an empty mark
 * for the case where no trade was found.
 */
package model;

/**
 * The agreed terms of one trade: amount, period, distance, unit prices and the cost, loading,
 * unloading and transport codes. The boolean constructor leaves every string null.
 */
public class TradeSummary {
    String amount;
    /**
     * Start and end dates of the trade period.
     */
    String sdate;
    String edate;
    String distance;
    String satoUnit;
    String sungtoUnit;
    String costCheck;
    String cost;
    String upCheck;
    String downCheck;
    String moveCheck;
    /**
     * Only the boolean constructor sets this; the full constructor leaves it false.
     */
    boolean empty;

    /**
     * Stores all eleven values as given, in field order, with no parsing, so amounts, dates,
     * distance and unit prices stay text.
     */
    public TradeSummary(String amount, String sdate, String edate, String distance, String satoUnit, String sungtoUnit, String costCheck, String cost, String upCheck, String downCheck, String moveCheck) {
        this.amount = amount;
        this.sdate = sdate;
        this.edate = edate;
        this.distance = distance;
        this.satoUnit = satoUnit;
        this.sungtoUnit = sungtoUnit;
        this.costCheck = costCheck;
        this.cost = cost;
        this.upCheck = upCheck;
        this.downCheck = downCheck;
        this.moveCheck = moveCheck;
    }

    /**
     * Passing false builds an object that looks like a real trade but has all values null.
     */
    public TradeSummary(boolean empty) {
        this.empty = empty;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getSdate() {
        return this.sdate;
    }

    public String getEdate() {
        return this.edate;
    }

    public String getDistance() {
        return this.distance;
    }

    public String getSatoUnit() {
        return this.satoUnit;
    }

    public String getSungtoUnit() {
        return this.sungtoUnit;
    }

    public String getCostCheck() {
        return this.costCheck;
    }

    public String getCost() {
        return this.cost;
    }

    public String getUpCheck() {
        return this.upCheck;
    }

    public String getDownCheck() {
        return this.downCheck;
    }

    public String getMoveCheck() {
        return this.moveCheck;
    }
}

/*
 * Holds one item row as text fields plus an int class value, read only through getters; a separate
 * boolean constructor builds an instance that carries just the empty flag.
 */
package app.model;

public class ItemRecord {
    String tsNum;
    int tsClass;
    String tsKind;
    String tsDetail;
    /**
     * The amount is kept as text, so no numeric parsing or range check happens in this class.
     */
    String amount;
    String inoutClass;
    String tsStatus;
    /**
     * Set only by the boolean constructor; isEmpty reports it, so callers can tell such rows from
     * data rows.
     */
    boolean empty;

    /**
     * This constructor leaves empty false. The boolean constructor below leaves every string null
     * and tsClass 0, so getters return those defaults on such instances.
     */
    public ItemRecord(String tsNum, int tsClass, String tsKind, String tsDetail, String amount, String inoutClass, String tsStatus) {
        this.tsNum = tsNum;
        this.tsClass = tsClass;
        this.tsKind = tsKind;
        this.tsDetail = tsDetail;
        this.amount = amount;
        this.inoutClass = inoutClass;
        this.tsStatus = tsStatus;
    }

    public ItemRecord(boolean empty) {
        this.empty = empty;
    }

    public String getAmount() {
        return this.amount;
    }

    public boolean isEmpty() {
        return this.empty;
    }

    public String getInoutClass() {
        return this.inoutClass;
    }

    public String getTsStatus() {
        return this.tsStatus;
    }

    public int getTsClass() {
        return this.tsClass;
    }

    public String getTsDetail() {
        return this.tsDetail;
    }

    public String getTsKind() {
        return this.tsKind;
    }

    public String getTsNum() {
        return this.tsNum;
    }
}

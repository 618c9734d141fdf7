package app.model;

/**
 * Either constructor leaves the other's fields at Java defaults: the five-string one leaves
 * empty false, and the boolean one leaves all five strings null.
 */
public class StringRecord {
    String tsClass;
    String tsKind;
    String tsDetail;
    String amount;
    String tsDate;
    boolean empty;

    public StringRecord(String tsClass, String tsKind, String tsDetail, String amount, String tsDate) {
        this.tsClass = tsClass;
        this.tsKind = tsKind;
        this.tsDetail = tsDetail;
        this.amount = amount;
        this.tsDate = tsDate;
    }

    public StringRecord(boolean empty) {
        this.empty = empty;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getTsClass() {
        return this.tsClass;
    }

    public String getTsDate() {
        return this.tsDate;
    }

    public String getTsDetail() {
        return this.tsDetail;
    }

    public String getTsKind() {
        return this.tsKind;
    }

    public boolean isEmpty() {
        return this.empty;
    }
}

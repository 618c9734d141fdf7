package app.model;

/**
 * Selected is the only field that can change after construction, and it stays false until
 * setSelected is called. The seven-string constructor leaves empty false, and the boolean one
 * leaves all seven strings null.
 */
public class OrderRecord {
    boolean selected;
    String tsNum;
    String tsClass;
    String tsKind;
    String kindDetail;
    String amount;
    String statusName;
    String status;
    boolean empty;

    public OrderRecord(String tsNum, String tsClass, String tsKind, String kindDetail, String amount, String statusName, String status) {
        this.tsNum = tsNum;
        this.tsClass = tsClass;
        this.tsKind = tsKind;
        this.kindDetail = kindDetail;
        this.amount = amount;
        this.statusName = statusName;
        this.status = status;
    }

    public OrderRecord(boolean empty) {
        this.empty = empty;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getKindDetail() {
        return this.kindDetail;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStatusName() {
        return this.statusName;
    }

    public String getTsClass() {
        return this.tsClass;
    }

    public String getTsKind() {
        return this.tsKind;
    }

    public String getTsNum() {
        return this.tsNum;
    }

    public boolean isEmpty() {
        return this.empty;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

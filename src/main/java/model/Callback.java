/*
 * Holds one soil item's number, class, kind, in/out class and amount as strings, with getters,
 * plus a selection mark.
 */
package model;

/**
 * One soil item of a project offered as a match condition. Selected is the only field that
 * changes after construction and stays false until setSelected is called.
 */
public class Callback {
    String tsNum;
    String tsClass;
    String tsKind;
    String inoutClass;
    String amount;
    boolean selected;

    /**
     * All five values are stored as given, so null or empty strings from the source pass through
     * to the getters unchanged.
     */
    public Callback(String tsNum, String tsClass, String tsKind, String inoutClass, String amount) {
        this.tsNum = tsNum;
        this.tsClass = tsClass;
        this.tsKind = tsKind;
        this.inoutClass = inoutClass;
        this.amount = amount;
    }

    public String getTsNum() {
        return this.tsNum;
    }

    public String getTsClass() {
        return this.tsClass;
    }

    public String getTsKind() {
        return this.tsKind;
    }

    public String getInoutClass() {
        return this.inoutClass;
    }

    public String getAmount() {
        return this.amount;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Nothing else here reads or resets the mark, so it stays on the object until it is set again.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

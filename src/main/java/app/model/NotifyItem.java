/*
 * Holds the texts of one notification row. getSelected and setSelected hold its list selection.
 * notifyDate is stored but has no getter.
 */
package app.model;

/**
 * One custom notification. Selected is the only field that changes after construction. The
 * boolean constructor marks the "no data" placeholder and leaves every string null.
 */
public class NotifyItem {
    String gongsaNum;
    String stage;
    String step;
    String seq;
    String gongsaName;
    String tsKind;
    String kindDetail;
    String date;
    String plan;
    String notifyDate;
    String status;
    boolean empty;
    boolean selected;

    /**
     * Values are stored exactly as passed, with no trimming or null checks. This constructor
     * leaves empty and selected false.
     */
    public NotifyItem(String gongsaNum, String stage, String step, String seq, String gongsaName, String tsKind, String kindDetail, String date, String plan, String notifyDate, String status) {
        this.gongsaNum = gongsaNum;
        this.stage = stage;
        this.step = step;
        this.seq = seq;
        this.gongsaName = gongsaName;
        this.tsKind = tsKind;
        this.kindDetail = kindDetail;
        this.date = date;
        this.plan = plan;
        this.notifyDate = notifyDate;
        this.status = status;
    }

    /**
     * The flag is stored as given, so NotifyItem(false) builds an item whose strings are all null
     * but which isEmpty still reports as not empty.
     */
    public NotifyItem(boolean empty) {
        this.empty = empty;
    }

    public String getGongsaNum() {
        return this.gongsaNum;
    }

    public String getStage() {
        return this.stage;
    }

    public String getStep() {
        return this.step;
    }

    public String getSeq() {
        return this.seq;
    }

    public String getGongsaName() {
        return this.gongsaName;
    }

    public String getTsKind() {
        return this.tsKind;
    }

    public String getKindDetail() {
        return this.kindDetail;
    }

    public String getDate() {
        return this.date;
    }

    public String getPlan() {
        return this.plan;
    }

    public String getStatus() {
        return this.status;
    }

    public boolean isEmpty() {
        return this.empty;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * The only mutator; nothing else reads or changes selected.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Holds the texts of one search-result site, plus an empty flag for a result with no rows.
 */
package app.model;

/**
 * One site of a search result. The boolean constructor marks the empty result and leaves every
 * string null.
 */
public class ResultItem {
    String gongsaName;
    String tsClass;
    String tsKind;
    String used;
    String amount;
    String date;
    String gongsaNum;
    String stage;
    String step;
    String tsNum;
    boolean empty;

    /**
     * Values are stored as passed, with no null checks. gongsaNum, stage, step and tsNum are the
     * values a caller can hand on to fetch the site's details. This constructor leaves empty
     * false.
     */
    public ResultItem(String gongsaName, String tsClass, String tsKind, String used, String amount, String date, String gongsaNum, String stage, String step, String tsNum) {
        this.gongsaName = gongsaName;
        this.tsClass = tsClass;
        this.tsKind = tsKind;
        this.used = used;
        this.amount = amount;
        this.date = date;
        this.gongsaNum = gongsaNum;
        this.stage = stage;
        this.step = step;
        this.tsNum = tsNum;
    }

    /**
     * The flag is stored as given, so ResultItem(false) gives an all-null item that still reports
     * not empty.
     */
    public ResultItem(boolean empty) {
        this.empty = empty;
    }

    public String getGongsaName() {
        return this.gongsaName;
    }

    public String getTsClass() {
        return this.tsClass;
    }

    public String getTsKind() {
        return this.tsKind;
    }

    public String getUsed() {
        return this.used;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getDate() {
        return this.date;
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

    public String getTsNum() {
        return this.tsNum;
    }

    /**
     * The one value that tells a placeholder row apart, since its getters all return null.
     */
    public boolean isEmpty() {
        return this.empty;
    }
}

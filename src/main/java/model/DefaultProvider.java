/*
 * Carries eleven string values of one soil item's in/out plan, read through getters: the kind and
 * its detail, amount, plan, the temporary and in/out date pairs, planning and construction name,
 * with an isEmpty check.
 */
package model;

/**
 * The stored in/out plan of one soil item as loaded from the server. Dates are kept as the
 * yyyyMMdd text they came in. Every instance is built from a reply, so empty stays false.
 */
public class DefaultProvider {
    /**
     * The item's kind and the detail text for that kind.
     */
    String tsKind;
    String kindDetail;
    String amount;
    String inoutPlan;
    String satojang;
    /**
     * Start and end of the temporary period, in the form the reply gave them.
     */
    String tempSDate;
    String tempEDate;
    String planning;
    String gongsaName;
    /**
     * Start and end of the in/out period, in the same form as the temporary dates.
     */
    String inoutSDate;
    String inoutEDate;
    boolean empty;

    /**
     * Takes the values in field order with no checking or parsing, so a null or malformed date
     * reaches the getters exactly as it was passed.
     */
    public DefaultProvider(String tsKind, String kindDetail, String amount, String inoutPlan, String satojang, String tempSDate, String tempEDate, String planning, String gongsaName, String inoutSDate, String inoutEDate) {
        this.tsKind = tsKind;
        this.kindDetail = kindDetail;
        this.amount = amount;
        this.inoutPlan = inoutPlan;
        this.satojang = satojang;
        this.tempSDate = tempSDate;
        this.tempEDate = tempEDate;
        this.planning = planning;
        this.gongsaName = gongsaName;
        this.inoutSDate = inoutSDate;
        this.inoutEDate = inoutEDate;
    }

    public String getTsKind() {
        return this.tsKind;
    }

    public String getKindDetail() {
        return this.kindDetail;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getInoutPlan() {
        return this.inoutPlan;
    }

    public String getSatojang() {
        return this.satojang;
    }

    public String getTempSDate() {
        return this.tempSDate;
    }

    public String getTempEDate() {
        return this.tempEDate;
    }

    public String getPlanning() {
        return this.planning;
    }

    public String getGongsaName() {
        return this.gongsaName;
    }

    public String getInoutSDate() {
        return this.inoutSDate;
    }

    public String getInoutEDate() {
        return this.inoutEDate;
    }

    public boolean isEmpty() {
        return this.empty;
    }
}

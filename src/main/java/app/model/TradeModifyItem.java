/*
 * Holds eight texts of one cancel or change request row. No field changes after construction.
 */
package app.model;

/**
 * One cancel/change request row; type is "SEND" for a sent one. The boolean constructor marks
 * the "no data" placeholder and leaves every string null.
 */
public class TradeModifyItem {
    String tradeNum;
    String tradeStep;
    String messageNum;
    String gongsaName;
    String applyDate;
    String type;
    String reqSeq;
    String resSeq;
    boolean empty;

    /**
     * Values are stored as passed; reqSeq and resSeq are kept separately from tradeNum and
     * messageNum. This constructor leaves empty false.
     */
    public TradeModifyItem(String tradeNum, String tradeStep, String messageNum, String gongsaName, String applyDate, String type, String reqSeq, String resSeq) {
        this.tradeNum = tradeNum;
        this.tradeStep = tradeStep;
        this.messageNum = messageNum;
        this.gongsaName = gongsaName;
        this.applyDate = applyDate;
        this.type = type;
        this.reqSeq = reqSeq;
        this.resSeq = resSeq;
    }

    /**
     * The flag is stored as given, so only isEmpty marks the placeholder; all getters return null.
     */
    public TradeModifyItem(boolean empty) {
        this.empty = empty;
    }

    public String getTradeNum() {
        return this.tradeNum;
    }

    public String getTradeStep() {
        return this.tradeStep;
    }

    public String getMessageNum() {
        return this.messageNum;
    }

    public String getGongsaName() {
        return this.gongsaName;
    }

    public String getApplyDate() {
        return this.applyDate;
    }

    /**
     * Compared by callers against "SEND"; any other value, including null, counts as not sent.
     */
    public String getType() {
        return this.type;
    }

    public String getReqSeq() {
        return this.reqSeq;
    }

    public String getResSeq() {
        return this.resSeq;
    }

    public boolean isEmpty() {
        return this.empty;
    }
}

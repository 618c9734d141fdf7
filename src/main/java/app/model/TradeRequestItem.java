/*
 * Holds eight texts of one trade request row. No field changes after construction.
 */
package app.model;

/**
 * One trade request row. The boolean constructor marks the "no data" placeholder and leaves
 * every string null.
 */
public class TradeRequestItem {
    String tradeNum;
    String tradeStep;
    String messageNum;
    String gongsaName;
    String applyDate;
    String amount;
    String reqSeq;
    String resSeq;
    boolean empty;

    /**
     * Values are stored as passed, with no null checks. This constructor leaves empty false.
     */
    public TradeRequestItem(String tradeNum, String tradeStep, String messageNum, String gongsaName, String applyDate, String amount, String reqSeq, String resSeq) {
        this.tradeNum = tradeNum;
        this.tradeStep = tradeStep;
        this.messageNum = messageNum;
        this.gongsaName = gongsaName;
        this.applyDate = applyDate;
        this.amount = amount;
        this.reqSeq = reqSeq;
        this.resSeq = resSeq;
    }

    /**
     * The flag is stored as given, so only isEmpty marks this row as the placeholder.
     */
    public TradeRequestItem(boolean empty) {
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
     * The amount stays text as received, for the caller to format or parse.
     */
    public String getAmount() {
        return this.amount;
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

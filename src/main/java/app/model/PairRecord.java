package app.model;

/**
 * One non-updated site. The two-string constructor leaves empty false; the boolean constructor
 * leaves gongsaNum and gongsaName null.
 */
public class PairRecord {
    String gongsaNum;
    String gongsaName;
    boolean empty;

    public PairRecord(String gongsaNum, String gongsaName) {
        this.gongsaNum = gongsaNum;

        this.gongsaName = gongsaName;

        this.empty = false;
    }

    public PairRecord(boolean empty) {
        this.empty = empty;
    }

    public String getGongsaName() {
        return this.gongsaName;
    }

    public String getGongsaNum() {
        return this.gongsaNum;
    }

    public boolean isEmpty() {
        return this.empty;
    }
}

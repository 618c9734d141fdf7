package app.model;

/**
 * Either constructor leaves the other's fields at Java defaults: the six-string one leaves empty
 * false, and the boolean one leaves all six strings null.
 */
public class UserRecord {
    String gongsaNum;
    String stage;
    String step;
    String gongsaName;
    String status;
    String seq;
    boolean empty;

    public UserRecord(String gongsaNum, String stage, String step, String gongsaName, String status, String seq) {
        this.gongsaNum = gongsaNum;
        this.stage = stage;
        this.step = step;
        this.gongsaName = gongsaName;
        this.status = status;
        this.seq = seq;
    }

    public UserRecord(boolean empty) {
        this.empty = empty;
    }

    public String getGongsaName() {
        return this.gongsaName;
    }

    public String getGongsaNum() {
        return this.gongsaNum;
    }

    public String getSeq() {
        return this.seq;
    }

    public String getStage() {
        return this.stage;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStep() {
        return this.step;
    }

    public boolean isEmpty() {
        return this.empty;
    }
}

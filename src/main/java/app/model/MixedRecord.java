package app.model;

/**
 * One project of the fit-info search list. Read-only holder with no setters, so every value is
 * fixed at construction.
 */
public class MixedRecord {
    int no;
    String gongsaName;
    int status;
    String gongsaNum;
    String stage;
    String step;

    public MixedRecord(int no, String gongsaName, int status, String gongsaNum, String stage, String step) {
        this.no = no;
        this.gongsaName = gongsaName;
        this.status = status;
        this.gongsaNum = gongsaNum;
        this.stage = stage;
        this.step = step;
    }

    public String getGongsaName() {
        return this.gongsaName;
    }

    public String getGongsaNum() {
        return this.gongsaNum;
    }

    public int getNo() {
        return this.no;
    }

    public String getStage() {
        return this.stage;
    }

    public int getStatus() {
        return this.status;
    }

    public String getStep() {
        return this.step;
    }
}

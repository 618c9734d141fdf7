package app.model;

/**
 * One project of the soil-info input list. Read-only holder. Stage, step, sato and sungto are
 * stored exactly as passed, with no range or sign check, so zero or negative amounts pass through.
 */
public class DetailRecord {
    int no;
    String gongsaName;
    int status;
    String gongsaNum;
    int stage;
    int step;
    int sato;
    int sungto;

    public DetailRecord(int no, String gongsaName, int status, String gongsaNum, int stage, int step, int sato, int sungto) {
        this.no = no;
        this.gongsaName = gongsaName;

        this.status = status;
        this.gongsaNum = gongsaNum;
        this.stage = stage;
        this.step = step;
        this.sato = sato;
        this.sungto = sungto;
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

    public int getSato() {
        return this.sato;
    }

    public int getStage() {
        return this.stage;
    }

    public int getStatus() {
        return this.status;
    }

    public int getStep() {
        return this.step;
    }

    public int getSungto() {
        return this.sungto;
    }
}

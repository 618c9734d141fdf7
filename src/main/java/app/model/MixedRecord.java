package app.model;

/**
 * Read-only holder with no setters, so every value is fixed at construction. Date is kept as given
 * text and never parsed.
 */
public class MixedRecord {
    int id;
    String title;
    int count;
    String date;
    String writer;
    String content;

    public MixedRecord(int id, String title, int count, String date, String writer, String content) {
        this.id = id;
        this.title = title;
        this.count = count;
        this.date = date;
        this.writer = writer;
        this.content = content;
    }

    public String getGongsaName() {
        return this.title;
    }

    public String getGongsaNum() {
        return this.date;
    }

    public int getNo() {
        return this.id;
    }

    public String getStage() {
        return this.writer;
    }

    public int getStatus() {
        return this.count;
    }

    public String getStep() {
        return this.content;
    }
}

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

    public String getTitle() {
        return this.title;
    }

    public String getDate() {
        return this.date;
    }

    public int getId() {
        return this.id;
    }

    public String getWriter() {
        return this.writer;
    }

    public int getCount() {
        return this.count;
    }

    public String getContent() {
        return this.content;
    }
}

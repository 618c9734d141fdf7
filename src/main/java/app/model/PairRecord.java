package app.model;

/**
 * A titled record always starts unread. The boolean constructor leaves title and body null.
 */
public class PairRecord {
    String title;
    String body;
    boolean read;

    public PairRecord(String title, String body) {
        this.title = title;

        this.body = body;

        this.read = false;
    }

    public PairRecord(boolean read) {
        this.read = read;
    }

    public String getGongsaName() {
        return this.body;
    }

    public String getGongsaNum() {
        return this.title;
    }

    public boolean isEmpty() {
        return this.read;
    }
}

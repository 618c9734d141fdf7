package app.model;

/**
 * Read-only holder. Left, top, width and height are stored exactly as passed, with no range or
 * sign check, so zero or negative sizes pass through.
 */
public class DetailRecord {
    int code;
    String label;
    int level;
    String memo;
    int left;
    int top;
    int width;
    int height;

    public DetailRecord(int code, String label, int level, String memo, int left, int top, int width, int height) {
        this.code = code;
        this.label = label;

        this.level = level;
        this.memo = memo;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return this.label;
    }

    public String getMemo() {
        return this.memo;
    }

    public int getCode() {
        return this.code;
    }

    public int getWidth() {
        return this.width;
    }

    public int getLeft() {
        return this.left;
    }

    public int getLevel() {
        return this.level;
    }

    public int getTop() {
        return this.top;
    }

    public int getHeight() {
        return this.height;
    }
}

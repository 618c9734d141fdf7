/*
 * Has only a constructor and getters, so a notice cannot change once built. No field is checked
 * for null.
 */
package model;

/**
 * One notice row: title, content and write date as the server sent them.
 */
public class NoticeItem {
    String title;
    String content;
    String writeDate;

    public NoticeItem(String title, String content, String writeDate) {
        this.title = title;
        this.content = content;
        this.writeDate = writeDate;
    }

    public String getTitle() {
        return this.title;
    }

    public String getContent() {
        return this.content;
    }

    public String getWriteDate() {
        return this.writeDate;
    }
}

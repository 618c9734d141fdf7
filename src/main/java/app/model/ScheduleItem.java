/*
 * Holds one schedule row of three texts, or a placeholder for none.
 */
package app.model;

/**
 * One schedule row of a trade. The boolean constructor marks the "no schedule" placeholder
 * and leaves every string null.
 */
public class ScheduleItem {
    String date;
    String sato;
    String sungto;
    boolean empty;

    /**
     * Stored as passed; this constructor leaves empty false.
     */
    public ScheduleItem(String date, String sato, String sungto) {
        this.date = date;
        this.sato = sato;
        this.sungto = sungto;
    }

    /**
     * The flag is stored as given, so only isEmpty marks this row as a placeholder.
     */
    public ScheduleItem(boolean empty) {
        this.empty = empty;
    }

    public String getDate() {
        return this.date;
    }

    public String getSato() {
        return this.sato;
    }

    public String getSungto() {
        return this.sungto;
    }

    public boolean isEmpty() {
        return this.empty;
    }
}

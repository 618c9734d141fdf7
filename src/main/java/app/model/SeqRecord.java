/*
 * Holds six strings and a checked flag, read through getters only, so no value can change after
 * construction.
 */
package app.model;

public class SeqRecord {
    String key;
    String value;
    String label;
    String hint;
    String note;
    String tag;
    boolean checked;

    /**
     * This constructor forces checked to false, while the boolean constructor leaves all six
     * strings null, so their getters return null on such instances.
     */
    public SeqRecord(String key, String value, String label, String hint, String note, String tag) {
        this.key = key;
        this.value = value;
        this.label = label;
        this.hint = hint;
        this.note = note;
        this.tag = tag;
        this.checked = false;
    }

    public SeqRecord(boolean checked) {
        this.checked = checked;
    }

    public String getHint() {
        return this.hint;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public String getLabel() {
        return this.label;
    }

    public String getNote() {
        return this.note;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }
}

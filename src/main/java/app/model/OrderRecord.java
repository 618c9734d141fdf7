package app.model;

/**
 * Visible is the only field that can change after construction, and it stays false until
 * setVisible is called. The seven-string constructor leaves locked false, and the boolean one
 * leaves all seven strings null.
 */
public class OrderRecord {
    boolean visible;
    String first;
    String second;
    String third;
    String fourth;
    String fifth;
    String sixth;
    String seventh;
    boolean locked;

    public OrderRecord(String first, String second, String third, String fourth, String fifth, String sixth, String seventh) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
    }

    public OrderRecord(boolean locked) {
        this.locked = locked;
    }

    public String getFifth() {
        return this.fifth;
    }

    public String getFourth() {
        return this.fourth;
    }

    public String getSeventh() {
        return this.seventh;
    }

    public String getSixth() {
        return this.sixth;
    }

    public String getSecond() {
        return this.second;
    }

    public String getThird() {
        return this.third;
    }

    public String getFirst() {
        return this.first;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

package app.model;

/**
 * Either constructor leaves the other's fields at Java defaults: the five-string one leaves
 * selected false, and the boolean one leaves all five strings null.
 */
public class StringRecord {
    String name;
    String code;
    String phone;
    String address;
    String memo;
    boolean selected;

    public StringRecord(String name, String code, String phone, String address, String memo) {
        this.name = name;
        this.code = code;
        this.phone = phone;
        this.address = address;
        this.memo = memo;
    }

    public StringRecord(boolean selected) {
        this.selected = selected;
    }

    public String getAddress() {
        return this.address;
    }

    public String getName() {
        return this.name;
    }

    public String getMemo() {
        return this.memo;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getCode() {
        return this.code;
    }

    public boolean isSelected() {
        return this.selected;
    }
}

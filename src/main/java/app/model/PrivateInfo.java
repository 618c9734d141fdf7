/*
 * Holds the texts of one private site. Every field is set once in a constructor and only read
 * afterwards.
 */
package app.model;

/**
 * A private site's information. The boolean constructor marks that nothing was found and sets
 * every string to "", so the screen can still show it.
 */
public class PrivateInfo {
    String gongsaName;
    String addr;
    String user;
    String phone;
    String tsClass;
    String tsKind;
    String amount;
    String date;
    String etc;
    boolean empty;

    /**
     * Values are stored as passed, so a null argument stays null in its getter. Unlike the boolean
     * constructor, this one never substitutes "".
     */
    public PrivateInfo(String gongsaName, String addr, String user, String phone, String tsClass, String tsKind, String amount, String date, String etc) {
        this.gongsaName = gongsaName;
        this.addr = addr;
        this.user = user;
        this.phone = phone;
        this.tsClass = tsClass;
        this.tsKind = tsKind;
        this.amount = amount;
        this.date = date;
        this.etc = etc;
    }

    /**
     * empty has no getter; only code in the same package can read it as a field.
     */
    public PrivateInfo(boolean empty) {
        this.empty = empty;
        this.gongsaName = "";
        this.addr = "";
        this.user = "";
        this.phone = "";
        this.tsClass = "";
        this.tsKind = "";
        this.amount = "";
        this.date = "";
        this.etc = "";
    }

    public String getGongsaName() {
        return this.gongsaName;
    }

    public String getAddr() {
        return this.addr;
    }

    public String getUser() {
        return this.user;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getTsClass() {
        return this.tsClass;
    }

    public String getTsKind() {
        return this.tsKind;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getDate() {
        return this.date;
    }

    public String getEtc() {
        return this.etc;
    }
}

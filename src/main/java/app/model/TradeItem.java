/*
 * Holds nine texts describing one trade party.
 */
package app.model;

/**
 * One party of a trade. The boolean constructor leaves every string null.
 */
public class TradeItem {
    String gongsaName;
    String balju;
    String tsKind;
    String amount;
    String date;
    String plan;
    String distance;
    String price;
    String damdang;
    boolean empty;

    /**
     * Values are stored as passed, with no parsing or null checks. This constructor leaves empty
     * false.
     */
    public TradeItem(String gongsaName, String balju, String tsKind, String amount, String date, String plan, String distance, String price, String damdang) {
        this.gongsaName = gongsaName;
        this.balju = balju;
        this.tsKind = tsKind;
        this.amount = amount;
        this.date = date;
        this.plan = plan;
        this.distance = distance;
        this.price = price;
        this.damdang = damdang;
    }

    /**
     * empty has no getter; only code in the same package can read it, and every string here stays
     * null.
     */
    public TradeItem(boolean empty) {
        this.empty = empty;
    }

    public String getGongsaName() {
        return this.gongsaName;
    }

    public String getBalju() {
        return this.balju;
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

    public String getPlan() {
        return this.plan;
    }

    public String getDistance() {
        return this.distance;
    }

    public String getPrice() {
        return this.price;
    }

    public String getDamdang() {
        return this.damdang;
    }
}

/*
 * Holds the texts of one stored notification setting, plus a flag for an error reply.
 */
package app.model;

/**
 * The stored conditions of one notification. Start and end dates are kept as the server sent
 * them. The boolean constructor marks an error reply and leaves every string null.
 */
public class RegistInfo {
    String tsKind;
    String kindDetail;
    String inoutDate;
    String plan;
    String distance;
    String startDate;
    String endDate;
    String check;
    String email;
    String phone;
    boolean error;

    /**
     * Values are stored as passed with no parsing, so distance and the dates stay strings for the
     * caller to read. This constructor always leaves error false.
     */
    public RegistInfo(String tsKind, String kindDetail, String inoutDate, String plan, String distance, String startDate, String endDate, String check, String email, String phone) {
        this.tsKind = tsKind;
        this.kindDetail = kindDetail;
        this.inoutDate = inoutDate;
        this.plan = plan;
        this.distance = distance;
        this.startDate = startDate;
        this.endDate = endDate;
        this.check = check;
        this.email = email;
        this.phone = phone;
    }

    /**
     * The flag is stored as given; isError is the only signal, because every getter then returns
     * null.
     */
    public RegistInfo(boolean error) {
        this.error = error;
    }

    public String getTsKind() {
        return this.tsKind;
    }

    public String getKindDetail() {
        return this.kindDetail;
    }

    public String getInoutDate() {
        return this.inoutDate;
    }

    public String getPlan() {
        return this.plan;
    }

    public String getDistance() {
        return this.distance;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public String getCheck() {
        return this.check;
    }

    public String getEmail() {
        return this.email;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * Callers check this before the getters, since an error instance has no values.
     */
    public boolean isError() {
        return this.error;
    }
}

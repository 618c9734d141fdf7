package app.model;

public class ItemRecord {
    String title;
    int rank;
    String date;
    String sender;
    String status;
    String category;
    String region;
    boolean active;

    /**
     * This constructor leaves active false. The boolean constructor below leaves every string null
     * and rank 0, so getters return those defaults on such instances.
     */
    public ItemRecord(String title, int rank, String date, String sender, String status, String category, String region) {
        this.title = title;
        this.rank = rank;
        this.date = date;
        this.sender = sender;
        this.status = status;
        this.category = category;
        this.region = region;
    }

    public ItemRecord(boolean active) {
        this.active = active;
    }

    public String getStatus() {
        return this.status;
    }

    public boolean isActive() {
        return this.active;
    }

    public String getCategory() {
        return this.category;
    }

    public String getRegion() {
        return this.region;
    }

    public int getRank() {
        return this.rank;
    }

    public String getSender() {
        return this.sender;
    }

    public String getDate() {
        return this.date;
    }

    public String getTitle() {
        return this.title;
    }
}

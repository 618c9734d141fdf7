package app.model;

/**
 * Either constructor leaves the other's fields at Java defaults: the six-string one leaves enabled
 * false, and the boolean one leaves all six strings null.
 */
public class UserRecord {
    String userId;
    String userName;
    String email;
    String phone;
    String team;
    String role;
    boolean enabled;

    public UserRecord(String userId, String userName, String email, String phone, String team, String role) {
        this.userId = userId;
        this.userName = userName;
        this.email = email;
        this.phone = phone;
        this.team = team;
        this.role = role;
    }

    public UserRecord(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getRole() {
        return this.role;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getTeam() {
        return this.team;
    }

    public String getEmail() {
        return this.email;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}

package co.dorlevo.android.data;

/**
 * One calendar of the device calendar provider, as CalendarWrapper reads it.
 */
public class DeviceCalendar {
    private long id;
    private String accountName;
    private String accountType;
    private String ownerAccount;
    private String displayName;
    private boolean visible;
    private int calendarIntColor;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCalendarIntColor(int calendarIntColor) {
        this.calendarIntColor = calendarIntColor;
    }
}

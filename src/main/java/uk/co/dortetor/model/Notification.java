package uk.co.dortetor.model;

/**
 * A notification from notifications/<app_key> or notifications/<app_key>:<guid> in the database
 * (stored as text, timeStamp, type, url, read), with the two display flags of its list row.
 */
public class Notification {

    private String note;
    /**
     * Milliseconds since the epoch.
     */
    private long createdAt;
    private boolean read;
    /**
     * False when the row above shows the same "time ago" label.
     */
    private boolean displayCreatedAt;
    /**
     * What a tap opens: 2 vouchers, 3 home, 4-6 orders, 7 points. Types 2 and 3 show an image.
     */
    private int type;
    private String imageUrl;
    private boolean displayImage;

    public Notification() {
    }

    /**
     * Values absent from the database come as null: no time is 0, no type is 0, unknown read
     * state is unread.
     */
    public Notification(String note, Long createdAt, Boolean read, boolean displayCreatedAt, Integer type,
                        String imageUrl, boolean displayImage) {
        this.note = note;
        this.createdAt = createdAt != null ? createdAt : 0L;
        this.read = Boolean.TRUE.equals(read);
        this.displayCreatedAt = displayCreatedAt;
        this.type = type != null ? type : 0;
        this.imageUrl = imageUrl;
        this.displayImage = displayImage;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean getDisplayCreatedAt() {
        return displayCreatedAt;
    }

    public void setDisplayCreatedAt(boolean displayCreatedAt) {
        this.displayCreatedAt = displayCreatedAt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getDisplayImage() {
        return displayImage;
    }

    public void setDisplayImage(boolean displayImage) {
        this.displayImage = displayImage;
    }
}

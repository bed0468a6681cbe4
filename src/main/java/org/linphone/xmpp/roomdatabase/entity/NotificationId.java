package org.linphone.xmpp.roomdatabase.entity;

/**
 * Row of the extensionmm table. extensionRef lines up with the extensionm column.
 * notificationId lines up with the count column.
 */
public class NotificationId {
    private int key;

    private String extensionRef;
    /**
     * Stored as TEXT, so any arithmetic on it needs parsing first.
     */
    private String notificationId;
    public String getNotificationId() {return notificationId;}
    public String getExtensionRef() {return extensionRef;}
    public int getKey() {return key;}

    public void setNotificationId(String notificationId) {this.notificationId = notificationId;}
    public void setExtensionRef(String extensionRef) {this.extensionRef = extensionRef;}
    public void setKey(int key) {
        this.key = key;
    }
}

package org.linphone.xmpp.roomdatabase.entity;

/**
 * Row of the extensionmm table. extensionRef lines up with the extensionm column.
 */
public class NotificationId {
    private int key;

    private String extensionRef;
    /**
     * Stored as TEXT, so any arithmetic on it needs parsing first.
     */
    private String count;
    public String getCount() {return count;}
    public String getExtensionRef() {return extensionRef;}
    public int getKey() {return key;}

    public void setCount(String count) {this.count = count;}
    public void setExtensionRef(String extensionRef) {this.extensionRef = extensionRef;}
    public void setKey(int key) {
        this.key = key;
    }
}

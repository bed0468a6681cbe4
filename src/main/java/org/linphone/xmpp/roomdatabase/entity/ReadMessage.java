package org.linphone.xmpp.roomdatabase.entity;

/**
 * Data holder for a key, a father JID and a timestamp, used by RoomDao's read-message methods.
 * Because ts is a boxed Long, it stays null until it is set.
 */
public class ReadMessage {
    private int key;
    private String fatherJid;
    private Long ts;

    public String getFatherJid() {
        return fatherJid;
    }
    public int getKey() {
        return key;
    }
    public Long getTs() {
        return ts;
    }

    public void setFatherJid(String fatherJid) {
        this.fatherJid = fatherJid;
    }
    public void setKey(int key) {
        this.key = key;
    }
    public void setTs(Long ts) {
        this.ts = ts;
    }
}

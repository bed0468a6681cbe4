/*
 * Data holder for one chat message row: key, body, timestamp, entityBareJidFrom and
 * entityBareJidTo, father JID, delivery state, stanza id and an online flag. RoomDao inserts it
 * with insertUser, returns it by key or father JID, and updates delivery by stanza id or by key.
 */
package org.linphone.xmpp.roomdatabase.entity;

public class UserMessage {
    private int key;

    private String body;
    /**
     * ts is a boxed Long and can be null, while key is a primitive int that defaults to 0 until it
     * is set.
     */
    private Long ts;
    private String entityBareJidFrom;
    private String fatherJid;
    private String entityBareJidTo;
    private String delivery;
    private String stanzaId;

    /**
     * isOnline is held as text rather than a boolean, so it keeps exactly the string the caller
     * sets, for example through updateUserStatus.
     */
    private String isOnline;

    public String getBody() {return body;}
    public String getDelivery() {return delivery;}
    public String getEntityBareJidFrom() {return entityBareJidFrom;}
    public String getEntityBareJidTo() {return entityBareJidTo;}
    public String getFatherJid(){return fatherJid;}
    public String getIsOnline() {return isOnline;}
    public int getKey() {return key;}
    public String getStanzaId() {return stanzaId;}
    public Long getTs() {return ts;}

    public void setBody(String body) {this.body = body;}
    public void setDelivery(String delivery) {this.delivery = delivery;}
    public void setEntityBareJidFrom(String entityBareJidFrom){ this.entityBareJidFrom = entityBareJidFrom;}
    public void setEntityBareJidTo(String entityBareJidTo) {this.entityBareJidTo = entityBareJidTo;}
    public void setFatherJid(String fatherJid) { this.fatherJid = fatherJid;}
    public void setIsOnline(String isOnline) {this.isOnline = isOnline;}
    public void setKey(int key) {
        this.key = key;
    }
    public void setStanzaId(String stanzaId) {this.stanzaId = stanzaId;}
    public void setTs(Long ts) {this.ts = ts;}
}

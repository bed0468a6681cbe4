/*
 * Declares the reads, writes and counts that chat storage performs on message, extension,
 * notification-id and read-marker rows. DatabaseClass_Impl.roomDao supplies a ChatDaoImpl as its
 * implementation. Look-ups are keyed by father JID, extension, stanza id or row key.
 */
package org.linphone.xmpp.roomdatabase.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import org.linphone.xmpp.roomdatabase.entity.ExtensionMapping;
import org.linphone.xmpp.roomdatabase.entity.NotificationId;
import org.linphone.xmpp.roomdatabase.entity.ReadMessage;
import org.linphone.xmpp.roomdatabase.entity.UserMessage;

public interface RoomDao {
    public long insertUser(UserMessage users);

    public void insertExtensions(List<ExtensionMapping> extensionMapping);

    /**
     * Returns LiveData, so callers observe the result. By contrast, getAllUserMessages and the
     * other plain List methods return a single result.
     */
    LiveData<List<UserMessage>> observeUsersByFatherJid(String fatherJid);

    List<UserMessage> getAllUserMessages();

    public void insertNotificationId(NotificationId notificationId);

    public List<NotificationId> getNotificationIdsByExtension(String extension);

    List<ExtensionMapping> getAllExtensions();

    UserMessage getUserByKey(int key);

    public long insertReadMessage(ReadMessage readMessage);

    /**
     * ts is a boxed Long, so callers may pass null here, and the same holds for markReadBefore and
     * updateReadMessageTs.
     */
    public int countMessagesSince(Long ts, String fatherJid);

    void setDeliveryByStanzaId(String delivery, String stanzaId);

    void updateDeliveryByStanzaIdFrom(String delivery, String stanzaId, String fromDelivery);

    int countMessagesByFatherJid(String fatherJid);

    int updateDeliveryByStanzaId(String delivery, String stanzaId);

    LiveData<List<ExtensionMapping>> observeExtensions();

    /**
     * Changes delivery and isOnline together for the single row identified by key.
     */
    public void updateUserStatus(String delivery, String isOnline, int key);

    void markReadBefore(Long ts, String fatherJid);

    Long getTsByFatherJid(String fatherJid);

    ReadMessage getReadMessageByFatherJid(String fatherJid);

    void updateReadMessageTs(Long ts, String fatherJid);

    int countReadMessagesByFatherJid(String fatherJid);

    int getExtensionCount(String extension);

    int deleteNotificationId(String notificationId);

    public LiveData<List<ReadMessage>> observeReadMessagesByFatherJid(String fatherJid);

    public int deleteAllNotificationIds();

    String getLastBodyByFatherJid(String fatherJid);

    ExtensionMapping getExtensionMapping(String extension);

    int deleteAllExtensions();

    public int deleteAllUsers();
}

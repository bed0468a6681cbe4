package org.linphone.xmpp.roomdatabase.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import org.linphone.xmpp.roomdatabase.entity.ExtensionMapping;
import org.linphone.xmpp.roomdatabase.entity.NotificationId;
import org.linphone.xmpp.roomdatabase.entity.ReadMessage;
import org.linphone.xmpp.roomdatabase.entity.UserMessage;

/**
 * Data access for the four tables. LiveData methods re-deliver results whenever a write touches
 * their table.
 */
public interface RoomDao {
    public long insertUser(UserMessage users);

    public void insertExtensions(List<ExtensionMapping> extensionMapping);

    /**
     * Emits again on every write to user, not only writes for this fatherJid.
     */
    LiveData<List<UserMessage>> observeUsersByFatherJid(String fatherJid);

    List<UserMessage> getAllUserMessages();

    public void insertNotificationId(NotificationId notificationId);

    public List<NotificationId> getNotificationIdsByExtension(String mobileNumber);

    List<ExtensionMapping> getAllExtensions();

    /**
     * Looks up by the autoincrement key column of user.
     */
    UserMessage getUserByKey(int key);

    public long insertReadMessage(ReadMessage readMessage);

    /**
     * The count column is TEXT, so the new value travels as a String.
     */
    public int updateNotificationCount(Long key, String name);

    void updateExtensionCount(String oldString, String newString);

    int deleteExtension(String extension);

    int updateMobileNumber(String extension, String mobileNumber);

    LiveData<List<ExtensionMapping>> observeExtensions();

    public void updateUserStatus(String fatherJid, String entityBareJidTo, int userKey);

    void updateFatherJid(Long exisitng, String newString);

    /**
     * The boxed return type allows null. Unboxing it without a check risks a NullPointerException.
     */
    Long getTsByFatherJid(String fatherJid);

    ReadMessage getReadMessageByFatherJid(String fatherJid);

    void updateReadMessageFather(Long exisitng, String newString);

    /**
     * The int results of the delete, update and count methods are row counts.
     */
    int deleteUsersByFatherJid(String fatherJid);

    int deleteReadMessagesByFatherJid(String fatherJid);

    int countReadMessagesByFatherJid(String fatherJid);

    public LiveData<List<ReadMessage>> observeReadMessagesByFatherJid(String fatherJid);

    public int countExtensions();

    String getMobileNumberByExtension(String value);

    ExtensionMapping getExtensionByNumber(String extension);

    int countNotificationIds();

    public int countUsers();
}

/*
 * Stores and reads chat data in four SQLite tables through androidx.room: user message rows,
 * extension to mobile_number mappings, extensionmm rows pairing an extension reference with a
 * count text, and read_message rows holding a ts per father_Jid. Writes go through an insertion
 * adapter or one of the shared statement fields, and each write runs inside its own transaction on
 * the one database passed to the constructor. One-shot reads acquire a pooled query, map each
 * cursor column by name onto a new entity, then close the cursor and release the query. The three
 * observe methods instead keep one bound query alive inside LiveData that reruns whenever its
 * table changes.
 */
package org.linphone.xmpp.roomdatabase.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.linphone.xmpp.roomdatabase.entity.ExtensionMapping;
import org.linphone.xmpp.roomdatabase.entity.NotificationId;
import org.linphone.xmpp.roomdatabase.entity.ReadMessage;
import org.linphone.xmpp.roomdatabase.entity.UserMessage;

/**
 * Data access for the user, extension, extensionmm and read_message tables, built on
 * androidx.room. Each method runs the SQL written in its statement or query.
 */
public final class ChatDaoImpl implements RoomDao {
    /**
     * The single database that every adapter, statement and query here is bound to; it supplies
     * the transactions, the cursors and the invalidation tracker that drives the observe methods.
     */
    private final RoomDatabase database;
    /**
     * Writes UserMessage objects into the user table; used only by insertUser, which wraps each
     * call in a transaction.
     */
    private final EntityInsertionAdapter<UserMessage> userInsertionAdapter;
    /**
     * Writes ExtensionMapping objects into the extension table; used only by insertExtensions.
     */
    private final EntityInsertionAdapter<ExtensionMapping> extensionInsertionAdapter;
    /**
     * Writes NotificationId objects into extensionmm; used only by insertNotificationId.
     */
    private final EntityInsertionAdapter<NotificationId> extensionMmInsertionAdapter;
    /**
     * Writes ReadMessage objects into read_message; used only by insertReadMessage.
     */
    private final EntityInsertionAdapter<ReadMessage> readMessageInsertionAdapter;

    /**
     * Each statement field holds one fixed SQL text, returned by its createQuery().
     */
    private final SharedSQLiteStatement updateOnlineDeliveryStatement;
    /**
     * Used by setDeliveryByStanzaId, which throws away the changed-row count.
     */
    private final SharedSQLiteStatement updateDeliveryByStanzaIdStatement;
    private final SharedSQLiteStatement deleteAllUsersStatement;
    private final SharedSQLiteStatement deleteAllExtensionsStatement;
    /**
     * Used by deleteNotificationId; it matches on the count column, not on the key.
     */
    private final SharedSQLiteStatement deleteExtensionMmByCountStatement;
    private final SharedSQLiteStatement deleteAllExtensionMmStatement;
    private final SharedSQLiteStatement updateReadMessageTsStatement;
    /**
     * Used by markReadBefore; only ts and father_Jid vary between calls, the delivery values sit
     * in the SQL text.
     */
    private final SharedSQLiteStatement markReadBeforeStatement;
    private final SharedSQLiteStatement updateDeliveryByStanzaIdAltStatement;
    /**
     * Used by updateDeliveryByStanzaIdFrom; unlike the other delivery updates it also checks the
     * row's current delivery value.
     */
    private final SharedSQLiteStatement updateDeliveryByStanzaIdFromStatement;

    /**
     * Only wraps the database in adapter and statement objects; the SQL text of each is read when
     * that adapter or statement is first used, so nothing runs against the database here.
     */
    public ChatDaoImpl(RoomDatabase database) {
        this.database = database;
        this.userInsertionAdapter = new EntityInsertionAdapter<UserMessage>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, UserMessage t) {
                // Bind positions 1 to 9 follow the column order in createQuery(). Reordering either side
                // writes values into the wrong columns. A null getter result is bound as SQL NULL,
                // so every nullable field round-trips as null.
                statement.bindLong(1, t.getKey());
                // A null String goes to bindNull, so the column stays NULL instead of null being
                // handed to bindString; each nullable field below follows the same pattern.
                if(t.getBody() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, t.getBody());
                }
                // bindLong takes a primitive long, so unboxing a null Long here would throw
                // NullPointerException; the null branch binds SQL NULL instead.
                if (t.getTs() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, t.getTs());
                }

                if (t.getEntityBareJidFrom() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, t.getEntityBareJidFrom());
                }
                if (t.getFatherJid() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, t.getFatherJid());
                }
                if (t.getEntityBareJidTo() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, t.getEntityBareJidTo());
                }
                if (t.getDelivery() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, t.getDelivery());
                }
                if (t.getStanzaId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, t.getStanzaId());
                }
                // is_online is bound as text, while getAllUserMessages later filters that column
                // against the number 0.
                if (t.getIsOnline() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, t.getIsOnline());
                }
            }

            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a row that breaks a constraint, such as a duplicate key,
                // stop with an exception instead of replacing or skipping the existing row.
                // nullif(?, 0) stores NULL for a key of 0 and writes any other key as given.
                return "INSERT OR ABORT INTO `user` (`key`,`body`,`ts`,`EntityBareJidFrom`,`father_Jid`,`EntityBareJidTo`,`delivery`,`StanzaId`,`is_online`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        this.extensionInsertionAdapter = new EntityInsertionAdapter<ExtensionMapping>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement,
                          ExtensionMapping t) {
                // Position 1 is the key, and nullif in createQuery() treats 0 as no key. Positions 2 and 3
                // match extension and mobile_number.
                statement.bindLong(1, t.getKey());
                if (t.getExtension() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, t.getExtension());
                }
                if (t.getMobileNumber() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, t.getMobileNumber());
                }
            }

            @Override
            public String createQuery() {
                // Same abort-on-conflict and key rules as the user insert; when a list is passed
                // to insert, this statement runs once per element.
                return "INSERT OR ABORT INTO `extension` (`key`,`extension`,`mobile_number`) VALUES (nullif(?, 0),?,?)";
            }
        };
        // getExtensionRef fills the extensionm column and getNotificationId fills count, so count
        // holds the notification id text that deleteNotificationId later matches on.
        this.extensionMmInsertionAdapter = new EntityInsertionAdapter<NotificationId>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement,
                          NotificationId t) {
                statement.bindLong(1, t.getKey());
                if (t.getExtensionRef() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, t.getExtensionRef());
                }
                if (t.getNotificationId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, t.getNotificationId());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `extensionmm` (`key`,`extensionm`,`count`) VALUES (nullif(?, 0),?,?)";
            }
        };
        // Each read_message row pairs a father_Jid with a ts; updateReadMessageTs later overwrites
        // ts on every row with the same father_Jid.
        this.readMessageInsertionAdapter = new EntityInsertionAdapter<ReadMessage>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement,
                          ReadMessage t) {
                statement.bindLong(1, t.getKey());
                if (t.getFatherJid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, t.getFatherJid());
                }
                // As in the user adapter, a null Long must not reach bindLong, so it becomes SQL
                // NULL.
                if (t.getTs() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, t.getTs());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `read_message` (`key`,`father_Jid`,`ts`) VALUES (nullif(?, 0),?,?)";
            }
        };
        // Built but not kept in a field
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from user where `key`= ?";
            }
        };
        this.updateOnlineDeliveryStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {

                // Placeholder 1 is is_online and 2 is delivery, the reverse of updateUserStatus's
                // parameter order, which binds them to match; key at 3 selects the rows.
                return "update user SET is_online =? ,delivery =? where `key`= ?";

            }
        };

        this.updateDeliveryByStanzaIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {

                // Changes every user row that shares this StanzaId, not only the first.
                return "update user SET delivery =? where `StanzaId`= ?";

            }
        };
        this.deleteAllUsersStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so the whole table is emptied; executeUpdateDelete reports how
                // many rows went.
                return "delete from user";
            }
        };
        this.deleteAllExtensionsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from extension";
            }
        };
        this.deleteExtensionMmByCountStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // count holds the notification id text written by the extensionmm adapter, so this
                // deletes by that id.
                return "delete from extensionmm where `count`= ?";
            }
        };
        this.deleteAllExtensionMmStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from extensionmm";
            }
        };
        this.updateReadMessageTsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {

                // When no row has this father_Jid nothing changes and no row is created;
                // insertReadMessage is the only way in this class to add one.
                return "update read_message SET ts =? where `father_Jid`= ?";

            }
        };
        this.markReadBeforeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With ts 1000 and father_Jid A, a row of A at ts 900 still marked sent becomes
                // read. A row at ts 1000, which is not strictly less, a row with any other
                // delivery value, or a row of another father_Jid stays as it is.
                return "update user SET delivery = \"read\"  where ts < ? "
                        + " AND  father_Jid = ? AND delivery = \"sent\"";
            }
        };
        this.updateDeliveryByStanzaIdAltStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Same as updateDeliveryByStanzaIdStatement. updateDeliveryByStanzaId runs this
                // one and returns its changed-row count.
                return "update  user SET delivery=? where StanzaId=?";
            }
        };
        this.updateDeliveryByStanzaIdFromStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The extra delivery = ? makes this a conditional step: with delivery read and
                // from sent, only rows still at sent move, and a row already holding any other
                // value is left alone.
                return "update user SET delivery =? where `StanzaId`= ? AND delivery = ?";
            }
        };
    }

    /**
     * Returns the shared immutable empty list from Collections; adding to it throws
     * UnsupportedOperationException.
     */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }

    /**
     * Writes one user row through the adapter and returns the value insertAndReturnId gives back. If it throws,
     * setTransactionSuccessful is skipped, while endTransaction still runs in finally.
     */
    @Override
    public long insertUser(UserMessage userMessage) {
        // Each method that reads or writes directly makes this check before touching the database,
        // so a call from inside a suspending Room transaction fails at once; the observe methods
        // do not make it.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        long id;
        try {
            // insertAndReturnId returns the row id SQLite reports for the inserted row, which
            // becomes this method's result.
            id = this.userInsertionAdapter.insertAndReturnId(userMessage);
            this.database.setTransactionSuccessful();
        } finally {
            // Ending the transaction through the database lets Room's invalidation tracker see the
            // write, so LiveData from observeUsersByFatherJid reruns its query.
            this.database.endTransaction();
        }
        return id;
    }

    /**
     * The whole list goes through a single insert call between beginTransaction and
     * setTransactionSuccessful, so a failure partway means setTransactionSuccessful is never
     * reached for any of the list.
     */
    @Override
    public void insertExtensions(List<ExtensionMapping> extensions) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // insert on a list runs the statement once per element inside this one transaction; an
            // empty list inserts nothing and still commits.
            this.extensionInsertionAdapter.insert(extensions);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertNotificationId(final NotificationId notificationIds) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Inserts one NotificationId and drops the row id, unlike insertUser and
            // insertReadMessage, which return it.
            this.extensionMmInsertionAdapter.insert(notificationIds);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insertReadMessage(final ReadMessage readMessage) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        long id;
        try {
            // Same pattern as insertUser; the returned id is the read_message row id.
            id = this.readMessageInsertionAdapter.insertAndReturnId(readMessage);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return id;
    }

    /**
     * Sets the delivery of the user rows with this StanzaId. No count of changed rows is
     * returned.
     */
    @Override
    public void setDeliveryByStanzaId(String delivery, String stanzaId) {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, or a fresh one if another caller holds
        // it; it has to be paired with the release in the finally block below.
        SupportSQLiteStatement statement = this.updateDeliveryByStanzaIdStatement.acquire();
        // A null delivery stores NULL. A null stanzaId makes StanzaId = NULL unknown for every
        // row, so nothing is updated.
        if (delivery == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, delivery);
        }
        if (stanzaId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, stanzaId);
        }
        this.database.beginTransaction();
        // endTransaction and the statement release sit in finally so both happen even when
        // executeUpdateDelete throws. Only setTransactionSuccessful is skipped on a throw.
        try {
            // The changed-row count is dropped here; updateDeliveryByStanzaId runs the same update
            // and returns it.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // release gives the statement back to the shared slot, so the next call reuses it
            // without compiling again.
            this.updateDeliveryByStanzaIdStatement.release(statement);
        }
    }

    /**
     * Sets the delivery of the user rows with this StanzaId whose delivery is still fromDelivery.
     */
    @Override
    public void updateDeliveryByStanzaIdFrom(String delivery, String stanzaId, String fromDelivery) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateDeliveryByStanzaIdFromStatement.acquire();
        // delivery and fromDelivery have no null branch, unlike stanzaId, so callers have to pass
        // non-null values for both.
        statement.bindString(1, delivery);
        if (stanzaId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, stanzaId);
        }
        // Position 3 is compared with the row's present delivery, so a row changes only when its
        // current value equals fromDelivery.
        statement.bindString(3, fromDelivery);
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateDeliveryByStanzaIdFromStatement.release(statement);
        }
    }

    /**
     * Runs markReadBeforeStatement. A null ts or fatherJid changes no rows.
     */
    @Override
    public void markReadBefore(final Long ts, final String fatherJid) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.markReadBeforeStatement.acquire();
        if (ts == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, ts);
        }
        if (fatherJid == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, fatherJid);
        }
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.markReadBeforeStatement.release(statement);
        }
    }

    /**
     * Sets is_online and delivery together on the user rows with this key in one statement, so a
     * reader never sees one changed without the other; a key with no row changes nothing and
     * raises no error.
     */
    @Override
    public void updateUserStatus(final String delivery, final String online, final int id) {
        this.database.assertNotSuspendingTransaction();
        // online fills placeholder 1 and delivery placeholder 2 to match is_online =? ,delivery
        // =?; swapping these binds would store each value in the other's column.
        SupportSQLiteStatement statement = this.updateOnlineDeliveryStatement.acquire();
        if (online == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, online);
        }
        if (delivery == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, delivery);
        }
        // The int id is widened to long for bindLong.
        statement.bindLong(3, (long) id);
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateOnlineDeliveryStatement.release(statement);
        }
    }

    @Override
    public void updateReadMessageTs(final Long ts, final String father) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.updateReadMessageTsStatement.acquire();

        if (ts == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1 ,ts );
        }

        if (father == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, father);
        }
        this.database.beginTransaction();
        try {
            // Every read_message row for this father gets the new ts; a null father matches no
            // row.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateReadMessageTsStatement.release(statement);
        }
    }

    @Override
    public int updateDeliveryByStanzaId(String delivery, String stanzaId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateDeliveryByStanzaIdAltStatement.acquire();
        if(delivery == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, delivery);
        }

        if(stanzaId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, stanzaId);
        }

        this.database.beginTransaction();
        int updated;
        try {
            // executeUpdateDelete returns the number of user rows changed, for example 2 when two
            // rows share the StanzaId and 0 when none do; the count is taken inside try but
            // returned only after the transaction has ended.
            updated = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();

            this.updateDeliveryByStanzaIdAltStatement.release(statement);
        }
        // If executeUpdateDelete threw, control never gets here; the exception leaves the method
        // once finally has run.
        return updated;
    }

    @Override
    public int countMessagesSince(final Long ts, final String from) {
        // COUNT of a constant counts every matching row. ts must be strictly greater, so with ts
        // 100, rows at 101 and 150 give 2 and a row at 100 is not counted. A null ts or from makes
        // the comparison unknown, so 0 is returned.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select COUNT ('ts') from user where ts>? AND father_Jid=?", 2);
        if (ts == null) {
            query.bindNull(1);
        } else {
            query.bindLong(1, ts);
        }
        if (from == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, from);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int count = 0;
            // An aggregate query yields one row even when nothing matches, so moveToFirst succeeds
            // and the 0 start value only covers an empty cursor.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count;
        } finally {
            // The cursor is closed before the query goes back to the pool, on success and on
            // exception alike.
            cursor.close();
            query.release();
        }
    }

    @Override
    public UserMessage getUserByKey(final int key) {
        // key is bound as a long; the select * result is read by column name below, so the table's
        // column order does not matter.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from  user where `key`= ?", 1);
        query.bindLong(1, key);
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
            // renamed column fails here rather than at a later read.
            final int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            final int bodyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "body");
            final int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ts");
            final int fromIndex = CursorUtil.getColumnIndexOrThrow(cursor, "EntityBareJidFrom");
            final int fatherJidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "father_Jid");
            final int toIndex = CursorUtil.getColumnIndexOrThrow(cursor, "EntityBareJidTo");
            final int deliveryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivery");
            final int stanzaIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "StanzaId");
            final int isOnlineIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_online");
            UserMessage message = null;
            // Only the first row is mapped, and with no matching row the method returns null.
            if (cursor.moveToFirst()) {
                message = new UserMessage();
                message.setKey(cursor.getInt(keyIndex));
                String body;
                if (cursor.isNull(bodyIndex)) {
                    body = null;
                } else {
                    body = cursor.getString(bodyIndex);
                }
                message.setBody(body);
                Long ts;
                // What getLong gives for NULL is left to the cursor implementation, so isNull is
                // checked first and a NULL ts comes back as null rather than a number.
                if (cursor.isNull(tsIndex)) {
                    ts = null;
                } else {
                    ts = cursor.getLong(tsIndex);
                }
                message.setTs(ts);
                String from;
                if (cursor.isNull(fromIndex)) {
                    from = null;
                } else {
                    from = cursor.getString(fromIndex);
                }
                message.setEntityBareJidFrom(from);
                String fatherJid;
                if (cursor.isNull(fatherJidIndex)) {
                    fatherJid = null;
                } else {
                    fatherJid = cursor.getString(fatherJidIndex);
                }
                message.setFatherJid(fatherJid);
                String to;
                if (cursor.isNull(toIndex)) {
                    to = null;
                } else {
                    to = cursor.getString(toIndex);
                }
                message.setEntityBareJidTo(to);
                String delivery;
                if (cursor.isNull(deliveryIndex)) {
                    delivery = null;
                } else {
                    delivery = cursor.getString(deliveryIndex);
                }
                message.setDelivery(delivery);
                String stanzaId;
                if (cursor.isNull(stanzaIdIndex)) {
                    stanzaId = null;
                } else {
                    stanzaId = cursor.getString(stanzaIdIndex);
                }
                message.setStanzaId(stanzaId);
                // is_online is read as text whatever is stored, so a stored number 0 comes back as
                // the string 0.
                String isOnline = null;
                if (!cursor.isNull(isOnlineIndex)) {
                    isOnline = cursor.getString(isOnlineIndex);
                }
                message.setIsOnline(isOnline);
            }
            return message;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Deletes every user row and returns how many were removed, 0 on an
     * empty table.
     */
    @Override
    public int deleteAllUsers() {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.deleteAllUsersStatement.acquire();
        this.database.beginTransaction();
        int ref;
        try {
            ref = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllUsersStatement.release(statement);
        }
        return ref;
    }

    @Override
    public int deleteAllNotificationIds() {
        // Empties extensionmm and returns the number of rows removed; the other tables are
        // untouched.
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.deleteAllExtensionMmStatement.acquire();
        this.database.beginTransaction();
        int ref;
        try {
            ref = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();

            this.deleteAllExtensionMmStatement.release(statement);
        }
        return ref;
    }

    @Override
    public int deleteAllExtensions() {
        // Empties extension; any LiveData from observeExtensions then reruns and emits an empty
        // list.
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.deleteAllExtensionsStatement.acquire();
        this.database.beginTransaction();
        int ref;
        try {
            ref = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllExtensionsStatement.release(statement);
        }
        return ref;
    }

    @Override
    public List<UserMessage> getAllUserMessages() {
        // Only rows whose is_online equals 0 come back, not the whole table; the second 0 is the
        // argument count, since the filter value sits in the SQL text.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from  user where `is_online`= 0", 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            final int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            final int bodyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "body");
            final int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ts");
            final int fromIndex = CursorUtil.getColumnIndexOrThrow(cursor, "EntityBareJidFrom");
            final int fatherJidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "father_Jid");
            final int toIndex = CursorUtil.getColumnIndexOrThrow(cursor, "EntityBareJidTo");
            final int deliveryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivery");
            final int stanzaIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "StanzaId");
            final int isOnlineIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_online");
            // Sized to the row count up front; an empty result gives an empty list, never null.
            final ArrayList<UserMessage> list = new ArrayList<UserMessage>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (cursor.moveToNext()) {
                final UserMessage message = new UserMessage();
                message.setKey(cursor.getInt(keyIndex));
                String body;
                if (cursor.isNull(bodyIndex)) {
                    body = null;
                } else {
                    body = cursor.getString(bodyIndex);
                }
                message.setBody(body);
                Long ts;
                if (cursor.isNull(tsIndex)) {
                    ts = null;
                } else {
                    ts = cursor.getLong(tsIndex);
                }
                message.setTs(ts);
                String from;
                if (cursor.isNull(fromIndex)) {
                    from = null;
                } else {
                    from = cursor.getString(fromIndex);
                }
                message.setEntityBareJidFrom(from);
                String fatherJid;
                if (cursor.isNull(fatherJidIndex)) {
                    fatherJid = null;
                } else {
                    fatherJid = cursor.getString(fatherJidIndex);
                }
                message.setFatherJid(fatherJid);
                String to;
                if (cursor.isNull(toIndex)) {
                    to = null;
                } else {
                    to = cursor.getString(toIndex);
                }
                message.setEntityBareJidTo(to);
                String delivery;
                if (cursor.isNull(deliveryIndex)) {
                    delivery = null;
                } else {
                    delivery = cursor.getString(deliveryIndex);
                }
                message.setDelivery(delivery);
                String stanzaId = null;
                if (!cursor.isNull(stanzaIdIndex)) {
                    stanzaId = cursor.getString(stanzaIdIndex);
                }
                message.setStanzaId(stanzaId);
                String isOnline;
                if (cursor.isNull(isOnlineIndex)) {
                    isOnline = null;
                } else {
                    isOnline = cursor.getString(isOnlineIndex);
                }
                message.setIsOnline(isOnline);

                list.add(message);
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public LiveData<List<UserMessage>> observeUsersByFatherJid(final String father_Jid) {
        // The query is bound once here and every rerun of call reuses that binding, so the
        // LiveData keeps tracking the father_Jid passed now.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from  user where `father_Jid`= ?", 1);
        if (father_Jid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, father_Jid);
        }
        // Any committed change to the user table marks this LiveData stale, and call runs again
        // while it has active observers; false means call runs outside a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<List<UserMessage>>() {
            @Override
            public List<UserMessage> call() throws Exception {
                // Each run opens and closes its own cursor. release on the query is not called here,
                // because the query is reused on the next run.
                final Cursor cursor = DBUtil.query(ChatDaoImpl.this.database, query, false, null);
                try {
                    final int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
                    final int bodyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                    final int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ts");
                    final int fromIndex = CursorUtil.getColumnIndexOrThrow(cursor, "EntityBareJidFrom");
                    final int fatherJidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "father_Jid");
                    final int toIndex = CursorUtil.getColumnIndexOrThrow(cursor, "EntityBareJidTo");
                    final int deliveryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivery");
                    final int stanzaIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "StanzaId");
                    final int isOnlineIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_online");
                    final ArrayList<UserMessage> list = new ArrayList<UserMessage>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final UserMessage message = new UserMessage();
                        message.setKey(cursor.getInt(keyIndex));
                        String body;
                        if (cursor.isNull(bodyIndex)) {
                            body = null;
                        } else {
                            body = cursor.getString(bodyIndex);
                        }
                        message.setBody(body);
                        Long ts;
                        if (cursor.isNull(tsIndex)) {
                            ts = null;
                        } else {
                            ts = cursor.getLong(tsIndex);
                        }
                        message.setTs(ts);
                        String from;
                        if (cursor.isNull(fromIndex)) {
                            from = null;
                        } else {
                            from = cursor.getString(fromIndex);
                        }
                        message.setEntityBareJidFrom(from);
                        String fatherJid;
                        if (cursor.isNull(fatherJidIndex)) {
                            fatherJid = null;
                        } else {
                            fatherJid = cursor.getString(fatherJidIndex);
                        }
                        message.setFatherJid(fatherJid);
                        String to;
                        if (cursor.isNull(toIndex)) {
                            to = null;
                        } else {
                            to = cursor.getString(toIndex);
                        }
                        message.setEntityBareJidTo(to);
                        String delivery;
                        if (cursor.isNull(deliveryIndex)) {
                            delivery = null;
                        } else {
                            delivery = cursor.getString(deliveryIndex);
                        }
                        message.setDelivery(delivery);
                        String stanzaId;
                        if (cursor.isNull(stanzaIdIndex)) {
                            stanzaId = null;
                        } else {
                            stanzaId = cursor.getString(stanzaIdIndex);
                        }
                        message.setStanzaId(stanzaId);
                        String isOnline;
                        if (cursor.isNull(isOnlineIndex)) {
                            isOnline = null;
                        } else {
                            isOnline = cursor.getString(isOnlineIndex);
                        }
                        message.setIsOnline(isOnline);
                        list.add(message);
                    }
                    return list;
                } finally {
                    // The cursor is closed on each run, while the query stays acquired for later
                    // runs.
                    cursor.close();
                }
            }

            // release on the query is called only here, since call may run many times and each run needs
            // the bound query.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public List<ExtensionMapping> getAllExtensions() {
        // Returns every extension row in the order SQLite yields them, as no ORDER BY is given; an
        // empty table gives an empty list.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from  extension", 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            final int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            final int extensionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
            final int mobileNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mobile_number");
            final ArrayList<ExtensionMapping> list = new ArrayList<ExtensionMapping>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ExtensionMapping mapping = new ExtensionMapping();
                mapping.setKey(cursor.getInt(keyIndex));
                String extension;
                if (cursor.isNull(extensionIndex)) {
                    extension = null;
                } else {
                    extension = cursor.getString(extensionIndex);
                }
                mapping.setExtension(extension);
                String mobileNumber;
                if (cursor.isNull(mobileNumberIndex)) {
                    mobileNumber = null;
                } else {
                    mobileNumber = cursor.getString(mobileNumberIndex);
                }
                mapping.setMobileNumber(mobileNumber);
                list.add(mapping);
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Same reuse rule as observeUsersByFatherJid: one query for every run, with release called only from
     * finalize.
     */
    @Override
    public LiveData<List<ExtensionMapping>> observeExtensions() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from  extension", 0);
        // Reruns whenever the extension table changes, for example after insertExtensions or
        // deleteAllExtensions.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"extension"}, false, new Callable<List<ExtensionMapping>>() {
            @Override
            public List<ExtensionMapping> call() throws Exception {
                final Cursor cursor = DBUtil.query(ChatDaoImpl.this.database, query, false, null);
                try {
                    final int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
                    final int extensionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
                    final int mobileNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mobile_number");
                    final ArrayList<ExtensionMapping> list = new ArrayList<ExtensionMapping>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final ExtensionMapping mapping = new ExtensionMapping();
                        mapping.setKey(cursor.getInt(keyIndex));
                        String extension;
                        if (cursor.isNull(extensionIndex)) {
                            extension = null;
                        } else {
                            extension = cursor.getString(extensionIndex);
                        }
                        mapping.setExtension(extension);
                        String mobileNumber;
                        if (cursor.isNull(mobileNumberIndex)) {
                            mobileNumber = null;
                        } else {
                            mobileNumber = cursor.getString(mobileNumberIndex);
                        }
                        mapping.setMobileNumber(mobileNumber);
                        list.add(mapping);
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Returns the body of the user row with the highest key for this
     * father_Jid. It returns null both when no row exists and when that row's body is NULL, and
     * the two cases look the same to the caller.
     */
    @Override
    public String getLastBodyByFatherJid(final String from) {
        // The last row is the one with the highest key, not the highest ts: with rows key 5 body
        // hi and key 7 body bye for one father_Jid, bye is returned, and limit 1 keeps only that
        // row.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select body from user where father_Jid=? ORDER BY `key` DESC limit 1", 1);
        if (from == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, from);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            String body = null;
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                body = cursor.getString(0);
            }
            return body;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public ExtensionMapping getExtensionMapping(final String value) {
        // When several rows share this extension, only the first row the cursor returns is mapped;
        // no match gives null.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from  extension where `extension`= ?", 1);
        if (value == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, value);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            final int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            final int extensionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
            final int mobileNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mobile_number");
            ExtensionMapping mapping = null;
            if (cursor.moveToFirst()) {
                mapping = new ExtensionMapping();
                mapping.setKey(cursor.getInt(keyIndex));

                String extension;
                if (cursor.isNull(extensionIndex)) {
                    extension = null;
                } else {
                    extension = cursor.getString(extensionIndex);
                }
                mapping.setExtension(extension);
                String mobileNumber = null;
                if (!cursor.isNull(mobileNumberIndex)) {
                    mobileNumber = cursor.getString(mobileNumberIndex);
                }
                mapping.setMobileNumber(mobileNumber);
            }
            return mapping;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public Long getTsByFatherJid(final String father_Jid) {
        // Chosen by highest key like getLastBodyByFatherJid, so with key 5 at ts 200 and key 7 at
        // ts 100 the result is 100, not the largest ts.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select ts from user where father_Jid=? ORDER BY `key` DESC limit 1", 1);
        if (father_Jid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, father_Jid);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            Long value = null;
            // A missing row and a NULL ts both give null; the isNull check keeps a NULL ts from
            // coming back as whatever getLong yields for NULL.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                value = cursor.getLong(0);
            }
            return value;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public ReadMessage getReadMessageByFatherJid(final String father_Jid) {
        // With several rows for one father_Jid only the first is mapped;
        // countReadMessagesByFatherJid shows how many there are.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from  read_message where `father_Jid`= ?", 1);
        if (father_Jid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, father_Jid);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            final int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            final int fatherJidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "father_Jid");
            final int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ts");
            ReadMessage readMessage = null;
            if (cursor.moveToFirst()) {
                readMessage = new ReadMessage();
                readMessage.setKey(cursor.getInt(keyIndex));
                String fatherJid;
                if (cursor.isNull(fatherJidIndex)) {
                    fatherJid = null;
                } else {
                    fatherJid = cursor.getString(fatherJidIndex);
                }
                readMessage.setFatherJid(fatherJid);
                Long ts = null;
                if (!cursor.isNull(tsIndex)) {
                    ts = cursor.getLong(tsIndex);
                }
                readMessage.setTs(ts);
            }
            return readMessage;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * The father_Jid is bound once for the life of the LiveData, and release waits for finalize as in
     * the other observers.
     */
    @Override
    public LiveData<List<ReadMessage>> observeReadMessagesByFatherJid(final String father_Jid) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from  read_message where `father_Jid`= ?", 1);
        if (father_Jid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, father_Jid);
        }
        // Reruns on changes to read_message, such as those made by insertReadMessage or
        // updateReadMessageTs.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"read_message"}, false, new Callable<List<ReadMessage>>() {
            @Override
            public List<ReadMessage> call() throws Exception {
                final Cursor cursor = DBUtil.query(ChatDaoImpl.this.database, query, false, null);
                try {
                    final int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
                    final int fatherJidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "father_Jid");
                    final int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ts");
                    final ArrayList<ReadMessage> list = new ArrayList<ReadMessage>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final ReadMessage readMessage = new ReadMessage();
                        readMessage.setKey(cursor.getInt(keyIndex));
                        String fatherJid;
                        if (cursor.isNull(fatherJidIndex)) {
                            fatherJid = null;
                        } else {
                            fatherJid = cursor.getString(fatherJidIndex);
                        }
                        readMessage.setFatherJid(fatherJid);
                        Long ts;
                        if (cursor.isNull(tsIndex)) {
                            ts = null;
                        } else {
                            ts = cursor.getLong(tsIndex);
                        }
                        readMessage.setTs(ts);
                        list.add(readMessage);
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public List<NotificationId> getNotificationIdsByExtension(final String ref) {
        // Matches on extensionm, the column filled from getExtensionRef, and returns every
        // matching row; no match gives an empty list.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from  extensionmm where `extensionm`= ?", 1);
        if (ref == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, ref);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            final int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            final int extensionRefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extensionm");
            final int countIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count");
            final ArrayList<NotificationId> list = new ArrayList<NotificationId>(cursor.getCount());
            while (cursor.moveToNext()) {
                final NotificationId notificationId = new NotificationId();
                notificationId.setKey(cursor.getInt(keyIndex));
                String extensionRef;
                if (cursor.isNull(extensionRefIndex)) {
                    extensionRef = null;
                } else {
                    extensionRef = cursor.getString(extensionRefIndex);
                }
                notificationId.setExtensionRef(extensionRef);
                // count is read back as text into setNotificationId, mirroring how the adapter
                // writes getNotificationId into that column.
                String count;
                if (cursor.isNull(countIndex)) {
                    count = null;
                } else {
                    count = cursor.getString(countIndex);
                }
                notificationId.setNotificationId(count);
                list.add(notificationId);
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Counts user rows for the given father_Jid, and
     * COUNT of the literal 'mfather_Jid' counts every matching row.
     */
    @Override
    public int countMessagesByFatherJid(final String fatherJid) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT('mfather_Jid') FROM user where `father_Jid`= ?", 1);
        if (fatherJid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, fatherJid);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int count = 0;
            // A null fatherJid matches no row, because = NULL is never true, so the result is 0.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Deletes extensionmm rows whose count text equals notificationId and returns how
     * many went.
     */
    @Override
    public int deleteNotificationId(String notificationId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteExtensionMmByCountStatement.acquire();
        // A null id binds NULL, and count = NULL matches nothing, so 0 rows are deleted.
        if (notificationId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, notificationId);
        }
        this.database.beginTransaction();
        int deleted;
        try {
            deleted = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteExtensionMmByCountStatement.release(statement);
        }
        return deleted;
    }

    /**
     * Returns 1 when an extension row has this
     * extension value and 0 otherwise, including for null.
     */
    @Override
    public int getExtensionCount(final String extension) {
        // exists stops at the first match; the outer select yields exactly one row holding 0 or 1.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select exists(select *from extension where extension = ?)", 1);
        if (extension == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, extension);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Counts read_message rows for the given
     * father_Jid, and null gives 0.
     */
    @Override
    public int countReadMessagesByFatherJid(final String father_jid) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT('mfather_Jid') FROM read_message where `father_Jid`= ?", 1);
        if (father_jid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, father_jid);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count;
        } finally {
            cursor.close();
            query.release();
        }
    }
}

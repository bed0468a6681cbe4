/*
 * Singleton that sends, stores and resends chat messages over a Smack XMPP connection, backed by
 * the Room database and shared preferences. getInstance records the Context in a static field that
 * showNotification, buildChatMessage and saveIncomingMessage use, so it must be called with a
 * context before them. To send, sendMessage calls buildChatMessage, which saves a row and returns
 * a Message with the same stanza id; it then sends that Message and calls listenForAck, which
 * records the server's acknowledgement. resendUnsent reloads stored rows and sends each one on its
 * own thread through sendStoredMessage and loadStoredMessage. saveIncomingMessage stores received
 * text, and the roster helpers add and list contacts.
 */
package org.linphone.xmpp.lib;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import org.linphone.support.NotificationHelper;
import org.linphone.support.PreferenceHelper;
import org.linphone.support.AppSettings;
import org.linphone.xmpp.roomdatabase.entity.UserMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.sm.StreamManagementException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.enhancements.Wowitel;
import org.linphone.xmpp.roomdatabase.DatabaseClass;

public class XmppHandler {
    /**
     * Overwritten by every getInstance call, so the context from the most recent caller is the one
     * used.
     */
    private static Context appContext;
    private String tag = "XmppHandler";
    private static final XmppHandler instance = new XmppHandler();


    /**
     * Used and then incremented as the notification id, so each message gets its own notification.
     * It starts again from 0 in a new process.
     */
    private int messageCounter = 0;

    /**
     * Registers an acknowledgement callback keyed on the message's stanza id. It does so only when
     * a connection exists and stream management is enabled; otherwise the acknowledgement is never
     * recorded.
     */
    private void listenForAck(final Message message) throws StreamManagementException.StreamManagementNotEnabledException {
        final XMPPTCPConnection connection = Wowitel.getInstance().getConnection();
        if (connection != null) {
            if (connection.isSmEnabled()) {
                // When the server acknowledges this stanza, its id is passed to saveSendingAck.
                // buildChatMessage stored the database row under the same id.
                connection.addStanzaIdAcknowledgedListener(message.getStanzaId(), new StanzaListener() {
                    @Override
                    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException {
                        Wowitel.getInstance().logError(" server reseponse :" + stanza.getStanzaId());
                        Wowitel.getInstance().saveSendingAck(stanza.getStanzaId());
                    }
                });
            }
        }
    }


    public static XmppHandler getInstance(Context context) {
        appContext = context;
        return instance;
    }

    public void onConnectionChanged(XMPPConnection connection, boolean connected) {

    }

    /**
     * Sends a message of type normal with an empty body to the given bare jid. A malformed jid is
     * logged and nothing is sent.
     */
    public void sendReadReceipt(String to, XMPPConnection connection) {

        if (connection != null) {

           Wowitel.getInstance().logError(" NowRead : " + to);

            ChatManager chatManager = ChatManager.getInstanceFor(connection);
            EntityBareJid toJidAddress = null;
            try {
                toJidAddress = JidCreate.entityBareFrom(to);
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }

           if (toJidAddress != null) {

               Chat chat = chatManager.chatWith(toJidAddress);
               try {

                   Message message = new Message();
                   message.setBody("");
                   message.setType(Message.Type.normal);
                   chat.send(message);

               } catch (SmackException.NotConnectedException e) {
                   e.printStackTrace();
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }
           }

        }
    }

    /**
     * Skipped when the sender matches, ignoring case, the jid that AppSettings marks as the active
     * conversation. from must not be null.
     */
    public void showNotification(String from, String body) {
        Log.d("addNotification", body);
        if (!from.equalsIgnoreCase(AppSettings.getActiveJsiNotification())) {
            NotificationHelper notificationHelper = new NotificationHelper(appContext);
            notificationHelper.showMessageNotification(messageCounter++, from, body);
        }
    }

    /**
     * Creates a roster entry with the alias and no groups. Every failure is printed and swallowed,
     * and the finally log runs in all cases.
     */
    public void addContact(String jid, String alias, XMPPConnection connection) {
        if (connection != null) {
            Roster roster = Roster.getInstanceFor(connection);
            try {
                EntityBareJid toJid = JidCreate.entityBareFrom(jid);
                try {
                    roster.createEntry(toJid.asBareJid(), alias, null);
                } catch (SmackException.NotLoggedInException e) {
                    e.printStackTrace();
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            } finally {
                Log.d(tag, "make chat now");
            }
        }
    }

    /**
     * Returns null unless the connection is both authenticated and connected. Otherwise it returns
     * a list, possibly empty, of every roster entry; each entry's presence is only logged.
     */
    public ArrayList<RosterEntry> getRosterEntries(XMPPConnection connection) {
        ArrayList<RosterEntry> rosterList = null;
        if (connection != null) {
            if (connection.isAuthenticated() && connection.isConnected()) {
                rosterList = new ArrayList<>();
                Roster roster = Roster.getInstanceFor(connection);
                Collection<RosterEntry> rosterEntries = roster.getEntries();
                for (RosterEntry entry : rosterEntries) {
                    Presence availability = roster.getPresence(entry.getJid());
                    System.out.println(entry.getUser());
                    System.out.println(availability.getType().name());
                    System.out.println(availability.getStatus());

                    Presence.Mode userMode = availability.getMode();
                    Log.d("chat status : ", userMode.name());
                    rosterList.add(entry);
                }
            }
        }

        return rosterList;
    }


    /**
     * The JSON must carry the string keys body, EntityBareJidFrom and EntityBareJidTo, plus a ts
     * holding a long, as buildJsonMessage writes them. A missing key returns null before anything
     * is saved.
     */
    public Message buildChatMessage(String jsonObjectStr, String fatherJid, boolean isOnline) {
        // Stanza id: current time followed by two random digits
        String stanzaId = String.valueOf(System.currentTimeMillis()) + "" + String.format("%02d", new Random().nextInt(100));
        try {


            JSONObject jsonObject = new JSONObject(jsonObjectStr);
            UserMessage userMessage = new UserMessage();
            userMessage.setFatherJid(fatherJid);
            userMessage.setBody(jsonObject.getString("body"));
            // Online sends are stored with delivery "sending" and isOnline "1"; offline ones are
            // stored with "offline" and "0".
            if (isOnline)
                userMessage.setDelivery("sending");
            else
                userMessage.setDelivery("offline");


            userMessage.setEntityBareJidFrom(jsonObject.getString("EntityBareJidFrom"));
            userMessage.setEntityBareJidTo(jsonObject.getString("EntityBareJidTo"));
            userMessage.setTs(Long.parseLong(jsonObject.getString("ts")));
            userMessage.setStanzaId(stanzaId);

            if (isOnline)
                userMessage.setIsOnline("1");
            else
                userMessage.setIsOnline("0");

            Message message = new Message();
            message.setBody(jsonObject.getString("body"));
            message.setStanzaId(stanzaId);
            message.setType(Message.Type.chat);


            // The row is saved before the message is returned for sending, so a send that fails
            // leaves the row in the database for resendUnsent.
            DatabaseClass.getInstance(appContext).roomDao().insertUser(userMessage);
            Log.d(tag, "save into db..");
            return message;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Stores an incoming message with from as the father, sender and receiver, and with delivery
     * "sent". Database errors are printed and swallowed. The same text is then saved as
     * buildJsonMessage JSON in preferences under the sender's jid, replacing any earlier entry, so
     * preferences hold only the latest message per sender.
     */
    public void saveIncomingMessage(String body, String from) {
        String sender = from;
        String receiver = from;
        try {

            UserMessage userMessage = new UserMessage();
            userMessage.setFatherJid(from);
            userMessage.setBody(body);
            userMessage.setDelivery("sent");
            userMessage.setEntityBareJidFrom(sender);
            userMessage.setEntityBareJidTo(receiver);
            userMessage.setTs(System.currentTimeMillis());

            long dbId = DatabaseClass.getInstance(appContext).roomDao().insertUser(userMessage);
            Log.d(tag, "save into db.." + String.valueOf(dbId));

        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject object = buildJsonMessage(body, sender, receiver);
        PreferenceHelper.getEditor().putString(from, object.toString()).apply();
    }

    /**
     * Rebuilds a chat Message from the row with this key, keeping its original stanza id. It marks
     * the row "sending" with online "1" before the message is sent, and returns null when no row
     * exists.
     */
    public Message loadStoredMessage(int messageId, Context context) {

        UserMessage userMessage = DatabaseClass.getInstance(context).roomDao().getUserByKey(messageId);

       if (userMessage!=null) {
         Message message = new Message();
           message.setBody(userMessage.getBody());
           message.setStanzaId(userMessage.getStanzaId());
           message.setType(Message.Type.chat);
           DatabaseClass.getInstance(context).roomDao().updateUserStatus("sending", "1", messageId);
           return message;
       }else {
           return null;
       }


    }


    /**
     * content is a JSON string in the format buildChatMessage reads, and to is both the
     * recipient's bare jid and the stored father jid. Nothing happens for a null connection or a
     * malformed jid.
     */
    public void sendMessage(String content, String to, XMPPConnection connection) {
        if (connection != null) {

            Log.d(tag, "Sending message to :" + to);

            ChatManager chatManager = ChatManager.getInstanceFor(connection);
            EntityBareJid toJidAddress = null;
            try {
                toJidAddress = JidCreate.entityBareFrom(to);
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }

            if (toJidAddress != null) {
                Chat chat = chatManager.chatWith(toJidAddress);
                try {
                    Message message = buildChatMessage(content, to, true);

                    chat.send(message);
                    try {
                        listenForAck(message);
                    } catch (StreamManagementException.StreamManagementNotEnabledException e) {
                        e.printStackTrace();
                    }
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the stored row with this key to the given jid through loadStoredMessage. Unlike
     * sendMessage, it registers no acknowledgement callback.
     */
    public void sendStoredMessage(final String to, int messageId, final XMPPConnection connection, Context context) {
        Log.d(tag, "Sending message to :" + to);
        ChatManager chatManager = ChatManager.getInstanceFor(connection);
        EntityBareJid toJidAddress = null;
        try {
            toJidAddress = JidCreate.entityBareFrom(to);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        if (toJidAddress != null) {
            Chat chat = chatManager.chatWith(toJidAddress);
            try {


                chat.send(loadStoredMessage(messageId, context));

            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Writes the four keys that buildChatMessage reads, with ts set to the current time as a
     * decimal string. Returns null on JSONException.
     */
    public JSONObject buildJsonMessage(String body, String sender, String receiver) {


        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("body", body);
            jsonObject.put("ts", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("EntityBareJidFrom", sender);
            jsonObject.put("EntityBareJidTo", receiver);


            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs only on an authenticated, secure connection. Each row returned by getAllUserMessages is
     * sent on a separate thread, so the rows may go out in any order.
     */
    public void resendUnsent(final XMPPConnection connection, final Context context) {
        if (connection != null) {
            if (connection.isAuthenticated() && connection.isSecureConnection()) {
                List<UserMessage> allUserMessage = DatabaseClass.getInstance(context).roomDao().getAllUserMessages();

                Log.d(tag, String.valueOf(allUserMessage.size()));
                for (int i = 0; i < allUserMessage.size(); i++) {
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final UserMessage message = allUserMessage.get(i);
                    Log.d(tag, message.getEntityBareJidTo() + " : " + message.getBody());

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Each thread gets its own Looper before sending. loop() then runs
                            // what the send posted to it and returns, so the thread ends.
                            Looper.prepare();
                            sendStoredMessage(message.getEntityBareJidTo(), message.getKey(), connection, context);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    });
                    thread.start();

                }

            }
        }
    }


}

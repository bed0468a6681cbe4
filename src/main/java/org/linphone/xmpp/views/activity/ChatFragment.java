/*
 * Shows one chat conversation and sends messages in it, keyed by chatPartner in the Room database
 * and preferences and by the part of contactJid before '@' for the header and notifications.
 * onCreateView builds the header, wires the send button and starts two LiveData observers: the
 * message list rebuilds the adapter, re-marks messages as seen and sends a read receipt, and the
 * read-marker list re-marks seen messages. Sending goes online through XmppHandler only when the
 * network is up and the status is "authenticated"; otherwise the message is stored locally as
 * offline. onResume and onPause clear notifications, record or drop this partner as the active
 * chat, and save the last-message time.
 */
package org.linphone.xmpp.views.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.graystork.wowitelphone.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.enhancements.Wowitel;
import org.linphone.support.AppSettings;
import org.linphone.support.PreferenceHelper;
import org.linphone.i.ui.adapters.MessageAdapter;
import org.linphone.xmpp.lib.XmppHandler;
import org.linphone.xmpp.roomdatabase.DatabaseClass;
import org.linphone.xmpp.roomdatabase.entity.ExtensionMapping;
import org.linphone.xmpp.roomdatabase.entity.NotificationId;
import org.linphone.xmpp.roomdatabase.entity.ReadMessage;
import org.linphone.xmpp.roomdatabase.entity.UserMessage;

public class ChatFragment extends Fragment {


    /**
     * Set in onAttach and used as the context for database access, the layout manager and the
     * adapter.
     */
    private Activity activity;


    private View rootView;
    private TextView titleView;
    private TextView userNameView;
    private ImageView sendButton;
    private EditText messageInput;

    private RecyclerView recyclerView;
    private MessageAdapter adapter;

    /**
     * Its part before '@' is the extension used for the header name and for stored notification
     * ids; the whole value is shown if name lookup throws.
     */
    private String contactJid;
    /**
     * Key for messages and read markers in the database, the preference key for the last sent
     * message JSON, and the recipient of outgoing messages.
     */
    private String chatPartner;
    /**
     * How many items back from the end the delayed scroll lands on; reset to 0 after that one
     * scroll.
     */
    private int pendingScrollOffset;

    /**
     * Prefix of the preference key written by saveLastMessageTime; it is built in onCreateView
     * from the user name and the "XMPP_Host_Name" preference.
     */
    private String accountAddress;

    public ChatFragment(String chatPartner, String contactJid, int scrollOffset) {
        this.chatPartner = chatPartner;

        this.contactJid = contactJid;

        this.pendingScrollOffset = scrollOffset;
    }


    public void sendOnlineMessage(String messageBody) {

        // The sender is "user@domain" from preferences, and the JSON is saved under the
        // chatPartner key, replacing the earlier last message for this partner.
        JSONObject messageObject = buildMessageJson(messageBody, PreferenceHelper.getPreferences().getString("XMPP_User_Name","") + "@" + PreferenceHelper.getPreferences().getString("XMPP_XmppDomain_Name",""), chatPartner);
        PreferenceHelper.getEditor().putString(chatPartner, messageObject.toString()).apply();
        saveLastMessageTime();
        XmppHandler.getInstance(requireActivity().getApplicationContext()).sendMessage(messageObject.toString(), chatPartner, Wowitel.getInstance().getConnection());
        messageInput.setText("");

    }

    /**
     * Sends a read receipt for the partner, only when the network is up and the
     * status is "authenticated". In every other case it does nothing.
     */
    public void sendReadReceipt() {

        if(AppSettings.isNetworkAvailable(requireActivity())){

            if(Wowitel.getInstance().getXmppStatus().equalsIgnoreCase("authenticated")){

                XmppHandler.getInstance(requireActivity().getApplicationContext()).sendReadReceipt(chatPartner,Wowitel.getInstance().getConnection());

            }
        }

    }

    /**
     * Same as sendOnlineMessage up to the send, but the message is written to the database as
     * offline instead of going through XmppHandler.
     */
    public void sendOfflineMessage(String messageBody) {
        JSONObject messageObject = buildMessageJson(messageBody, PreferenceHelper.getPreferences().getString("XMPP_User_Name","") + "@" + PreferenceHelper.getPreferences().getString("XMPP_XmppDomain_Name",""), chatPartner);
        PreferenceHelper.getEditor().putString(chatPartner, messageObject.toString()).apply();
        saveLastMessageTime();

        createMessage(messageObject.toString(), chatPartner, false);
        messageInput.setText("");

    }


    /**
     * Parses the JSON from buildMessageJson, inserts a UserMessage row and returns a chat Message
     * with the same body and stanza id. If a key is missing, getString throws JSONException,
     * nothing is inserted and null is returned.
     */
    public Message createMessage(String jsonString, String contact, boolean connected) {

        String stanza_id;
        // Current millis plus a zero-padded random number from 0 to 99, so 12345678900 and 7 give
        // "1234567890007".
        stanza_id = String.valueOf(System.currentTimeMillis()) + String.format("%02d", new Random().nextInt(100));

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            UserMessage userMessage = new UserMessage();
            userMessage.setFatherJid(contact);
            userMessage.setBody(jsonObject.getString("body"));

            // connected chooses both the delivery state ("sending" or "offline") and isOnline ("1"
            // or "0").
            if (connected) {
                userMessage.setDelivery("sending");
            } else {
                userMessage.setDelivery("offline");
            }

            userMessage.setEntityBareJidFrom(jsonObject.getString("EntityBareJidFrom"));

            userMessage.setEntityBareJidTo(jsonObject.getString("EntityBareJidTo"));

            // ts is stored in the JSON as a string, so it is parsed back to a long here.
            userMessage.setTs(Long.parseLong(jsonObject.getString("ts")));

            userMessage.setStanzaId(stanza_id);

            if (connected) {
                userMessage.setIsOnline(String.valueOf(1));
            } else {
                userMessage.setIsOnline(String.valueOf(0));
            }

            Message message = new Message();
            message.setBody(jsonObject.getString("body"));

            message.setStanzaId(stanza_id);
            message.setType(Message.Type.chat);

            DatabaseClass.getInstance(requireActivity()).roomDao().insertUser(userMessage);
            Log.d("ChatActivity", "save into db..");
            return message;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Puts the body, the current millis as a string under "ts", and the from and to JIDs in a JSON
     * object; returns null if a put throws.
     */
    public JSONObject buildMessageJson(String messageBody, String from, String to) {
        org.json.JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("body", messageBody);

            jsonObject.put("ts", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("EntityBareJidFrom", from);
            jsonObject.put("EntityBareJidTo", to);

            return jsonObject;
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
    }

    public void saveLastMessageTime(){
        Log.d("holder_last_messageset",accountAddress+chatPartner);
        // Uses commit, which writes synchronously, while the message JSON above is saved with
        // apply.
        PreferenceHelper.getEditor().putString(accountAddress+chatPartner,String.valueOf(System.currentTimeMillis())).commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = requireActivity();

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.xmpp_activity_chat, container, false);
        titleView = rootView.findViewById(R.id.mTextViewTitle);

        userNameView = rootView.findViewById(R.id.TextViewUserName);


        sendButton = rootView.findViewById(R.id.ImageViewSendMesage);
       messageInput = rootView.findViewById(R.id.EditTextSentMesage);


        try {


            // First shows the extension before '@'; if an ExtensionMapping exists for it, that is
            // replaced by the phone contact name for its mobile number, or by the number itself
            // when no contact matches.
            userNameView.setText(contactJid.split("@")[0]);
            ExtensionMapping extensionMapping = DatabaseClass.getInstance(activity).roomDao().getExtensionMapping(userNameView.getText().toString());
            if (extensionMapping != null){
                String name = resolveContactName(extensionMapping.getMobileNumber(),activity);
                userNameView.setText(name);

            }
        } catch (Exception e) {
            // Any exception during the lookup leaves the full contactJid as the name.
            userNameView.setText(contactJid);

        }

        // The first character of the shown name fills the title view, so this needs a non-empty
        // name.
        titleView.setText(userNameView.getText().toString().substring(0, 1));




       accountAddress=PreferenceHelper.getPreferences().getString("XMPP_User_Name","") + "@" +PreferenceHelper.getPreferences().getString("XMPP_Host_Name","");


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // After trimming, an empty input sends nothing and only clears this contact's
                // notifications.
                String message = messageInput.getText().toString().trim();

                if (message.length() == 0) {
                    clearNotifications();
                } else {
                    // With the network up and status "authenticated" the message goes online; with
                    // the network up but another status, or with no network, it is stored offline.
                    if (AppSettings.isNetworkAvailable(requireActivity())) {


                        // Logs the connection's stream-management and security flags for diagnosis
                        // only; they do not affect which path is taken.
                        if (Wowitel.getInstance().getConnection() != null) {
                            Wowitel.getInstance().logError("isSmEnabled : " + Wowitel.getInstance().getConnection().isSmEnabled());
                            Wowitel.getInstance().logError("isSmAvailable : " + Wowitel.getInstance().getConnection().isSmAvailable());
                            Wowitel.getInstance().logError("isSecureConnection : " + Wowitel.getInstance().getConnection().isSecureConnection());
                            Wowitel.getInstance().logError("isAuthenticated : " + Wowitel.getInstance().getConnection().isAuthenticated());
                            Wowitel.getInstance().logError("isConnected : " + Wowitel.getInstance().getConnection().isConnected());
                            Wowitel.getInstance().logError("isDisconnectedButSmResumptionPossible : " + Wowitel.getInstance().getConnection().isDisconnectedButSmResumptionPossible());
                            Wowitel.getInstance().logError("isSmResumptionPossible : " + Wowitel.getInstance().getConnection().isSmResumptionPossible());
                            Wowitel.getInstance().logError("isUsingCompression : " + Wowitel.getInstance().getConnection().isUsingCompression());

                        }


                        if (Wowitel.getInstance().getXmppStatus().equalsIgnoreCase("authenticated")) {
                            sendOnlineMessage(message);
                        } else {
                            sendOfflineMessage(message);
                        }

                    } else {
                        sendOfflineMessage(message);
                    }


                    // Called after both the online and the offline path.
                    AppSettings.markMessageSent();
                }
            }
        });

        recyclerView = rootView.findViewById(R.id.contact_list_recycler_view);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // Stacking from the end keeps the newest messages at the bottom of the screen.
        linearLayoutManager
                .setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        Map<String, Long> conversations = new LinkedHashMap<>();
        List<ReadMessage> readMessages = new ArrayList<>();
        List<UserMessage> list = new ArrayList<UserMessage>();

        Log.d("search id", chatPartner);


        Wowitel.getInstance().logError("total message : "+ String.valueOf(DatabaseClass.getInstance(activity).roomDao().countMessagesByFatherJid(chatPartner)));


        // Passing the view's lifecycle ties both observers to this view, which a return from the back
        // stack builds again.
        DatabaseClass.getInstance(activity).roomDao().observeUsersByFatherJid(chatPartner).observe(getViewLifecycleOwner(), new Observer<List<UserMessage>>() {
            @Override
            public void onChanged(List<UserMessage> t) {



                // Each emission builds a new adapter from the full list rather than updating the
                // old one.
                if(adapter!=null){
                    adapter = null;
                }

                adapter = new MessageAdapter(activity, t,null);

                recyclerView.setAdapter(adapter);
                // A new message list may contain messages older than the partner's read time, so
                // they are marked seen and a read receipt is sent again.
                markMessagesSeen();

                sendReadReceipt();

                // Hook given the new list after the adapter is set.
                onMessagesChanged(t);

            }
        });

        // The Handler posts to the looper of the thread that creates it, and the one-second delay
        // gives the first list time to arrive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // No list has come yet, so there is nothing to scroll.
                if (adapter == null) {
                    return;
                }
                ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getItemCount() - pendingScrollOffset, 0);
                pendingScrollOffset = 0;
            }
        },1000L);

        // A new or changed read marker for this partner re-applies markReadBefore with the stored
        // time.
        DatabaseClass.getInstance(activity).roomDao().observeReadMessagesByFatherJid(chatPartner).observe(getViewLifecycleOwner(), new Observer<List<ReadMessage>>() {
            @Override
            public void onChanged(List<ReadMessage> t) {
                markMessagesSeen();


            }
        });

        AppSettings.removeActiveJsiNotification();



        return rootView;

    }

    /**
     * Empty here; called after each new list is shown.
     */
    public void onMessagesChanged(List<UserMessage> messages){}

    @Override
    public void onDestroy() {

        super.onDestroy();

    }



    /**
     * The stored read timestamp for the partner is passed to markReadBefore. When no ReadMessage
     * exists, nothing is changed.
     */
    public void markMessagesSeen() {

        Wowitel.getInstance().logError("checking sender side {" + chatPartner + "} have seen message.");
        // The read marker holds the partner's last read time, and markReadBefore applies it to
        // this partner's messages.
        ReadMessage readMessage = DatabaseClass.getInstance(requireActivity().getApplicationContext()).roomDao().getReadMessageByFatherJid(chatPartner);

        if (readMessage == null) {
            Wowitel.getInstance().logError("Not found.");

        } else {

            Wowitel.getInstance().logError("Now found other operation perform here.");
            Wowitel.getInstance().logError("ts" + readMessage.getTs());

            DatabaseClass.getInstance(requireActivity().getApplicationContext()).roomDao().markReadBefore(readMessage.getTs(), chatPartner);


        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the time of leaving this chat under the account-plus-partner key.
        saveLastMessageTime();
        AppSettings.removeActiveJsiNotification();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Opening the chat dismisses its pending notifications before the partner is recorded as
        // active.
        clearNotifications();
        // The partner recorded here is removed again in onPause and in onCreateView.
        AppSettings.saveActiveJsiNotification(this.chatPartner);
        sendReadReceipt();
    }

    public void clearNotifications() {
        // Stored notification ids for the extension before '@' are cancelled with
        // NotificationManager and then deleted, so each one is cancelled only once.
        List<NotificationId> list = DatabaseClass.getInstance(requireActivity()).roomDao().getNotificationIdsByExtension( contactJid.split("@")[0] );

        // Runs the same query a second time only to log its size.
        Log.d("dsfds",String.valueOf(DatabaseClass.getInstance(requireActivity()).roomDao().getNotificationIdsByExtension(contactJid.split("@")[0]).size()));

        if (list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {

            // Ids are stored as strings; a non-numeric id makes parseInt throw
            // NumberFormatException.
            int id = Integer.parseInt(list.get(i).getNotificationId());
            NotificationManager nMgr = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);


            nMgr.cancel(id);

            DatabaseClass.getInstance(requireActivity()).roomDao().deleteNotificationId(list.get(i).getNotificationId());

        }

    }
    /**
     * Returns the first matching contact's display name, or the number unchanged when the
     * permission is missing, the query returns no cursor, or no contact matches.
     */
    public String resolveContactName(String number, Context context) {

        // Check if the app has permission to read contacts
        boolean permissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

        if (permissionGranted) {
            // The number is URL-encoded and appended to the PhoneLookup filter URI, which matches
            // phone numbers in the contacts provider.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    number = cursor.getString(0);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return number;
    }


}

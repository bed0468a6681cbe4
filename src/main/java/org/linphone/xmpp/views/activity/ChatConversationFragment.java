/*
 * Builds the conversation list from the roster of the shared XMPP connection. Each roster entry
 * becomes a string map filled with the room database's last body and the unread count from
 * AppSettings, and a SimpleAdapter shows the maps. Row taps and the new-chat button go to the
 * ConversationListener given to the constructor. A receiver is registered in onCreateView and
 * unregistered in onDestroyView; while the view exists it reloads the rows on the refresh
 * broadcast and then tells the listener.
 */
package org.linphone.xmpp.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.graystork.wowitelphone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.roster.RosterEntry;
import org.linphone.enhancements.Wowitel;
import org.linphone.support.AppSettings;
import org.linphone.xmpp.lib.XmppHandler;
import org.linphone.xmpp.roomdatabase.DatabaseClass;

/**
 * The conversations: one row per roster contact with its name, its last message and its unread
 * count. It reloads on the "action_refresh_chat" broadcast.
 */
public class ChatConversationFragment extends Fragment {
    public interface ConversationListener {
        void onChatSelected(String id, String name);

        void onNewChatRequested();

        void onRefreshRequested();
    }

    /**
     * Must not be null: row taps, the new-chat button and every refresh broadcast call it.
     */
    private final ConversationListener listener;
    private ListView list;
    /**
     * The adapter's data, in list order, so a tapped position indexes it directly; load clears it
     * and fills it again.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();

    /**
     * Reloads before notifying the listener, so the list is already current when the listener
     * acts.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
            listener.onRefreshRequested();
        }
    };

    public ChatConversationFragment(ConversationListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversations, container, false);
        list = view.findViewById(R.id.conversation_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                listener.onChatSelected(rows.get(position).get("jid"), rows.get(position).get("name"));
            }
        });
        view.findViewById(R.id.new_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNewChatRequested();
            }
        });
        // Pairs with the unregister in onDestroyView, so refreshes arrive only while this view
        // exists.
        AppSettings.registerActionReceiver(refreshReceiver, requireActivity(), "action_refresh_chat");
        // Must come after list is assigned, because load sets the adapter on it.
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        requireActivity().getApplicationContext().unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    private void load() {
        Context context = requireActivity().getApplicationContext();
        rows.clear();
        List<RosterEntry> entries = XmppHandler.getInstance(context).getRosterEntries(Wowitel.getInstance().getConnection());
        // A null roster result is treated as an empty list, which leaves an empty list view
        // instead of failing.
        for (RosterEntry entry : entries == null ? new ArrayList<RosterEntry>() : entries) {
            String jid = entry.getJid().toString();
            Map<String, String> row = new HashMap<>();
            row.put("jid", jid);
            // Without a roster name the JID itself is shown, e.g. "bob@localhost".
            row.put("name", entry.getName() == null ? jid : entry.getName());
            row.put("last", DatabaseClass.getInstance(context).roomDao().getLastBodyByFatherJid(jid));
            // Stored as a string because SimpleAdapter binds the map values to text views.
            row.put("unread", String.valueOf(AppSettings.getMessageCount(jid, context)));
            rows.add(row);
        }
        // A new adapter on each load; the three keys bind in order to the name, last-message and
        // unread views.
        list.setAdapter(new SimpleAdapter(context, rows, R.layout.conversation_cell, new String[]{"name", "last", "unread"},
                new int[]{R.id.conversation_name, R.id.conversation_last_message, R.id.conversation_unread}));
    }
}

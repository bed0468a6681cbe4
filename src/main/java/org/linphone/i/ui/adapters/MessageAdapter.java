/*
 * Binds UserMessage rows of the message_cell layout in the list's order. It holds the caller's
 * list by reference, so the caller's changes show once it notifies the adapter. Every row gets the
 * same click listener.
 */
package org.linphone.i.ui.adapters;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.graystork.wowitelphone.R;

import java.util.Date;
import java.util.List;

import org.linphone.xmpp.roomdatabase.entity.UserMessage;

/**
 * The messages of one chat: each row its body, its time and, for the user's own messages, the
 * delivery state. Own messages (sent from another JID than the chat's) stand right, the partner's
 * left.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
    private final Activity activity;
    private final List<UserMessage> messages;
    private final View.OnClickListener onMessageClick;

    public MessageAdapter(Activity activity, List<UserMessage> messages, View.OnClickListener onMessageClick) {
        this.activity = activity;
        this.messages = messages;
        this.onMessageClick = onMessageClick;
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final LinearLayout bubble;
        final TextView body;
        final TextView details;

        MessageHolder(View row) {
            super(row);
            bubble = row.findViewById(R.id.message_bubble);
            body = row.findViewById(R.id.message_body);
            details = row.findViewById(R.id.message_details);
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(activity).inflate(R.layout.message_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        UserMessage message = messages.get(position);
        // A null fatherJid counts as the partner's message. With fatherJid "a@x", a message from
        // "A@x" is the partner's (case is ignored), while one from "b@x" is own.
        boolean own = message.getFatherJid() != null && !message.getFatherJid().equalsIgnoreCase(message.getEntityBareJidFrom());
        holder.body.setText(message.getBody());
        // A null timestamp shows no time; otherwise the milliseconds value is formatted in the
        // device's 12- or 24-hour style.
        String time = message.getTs() == null ? "" : DateFormat.getTimeFormat(activity).format(new Date(message.getTs()));
        // Only own messages append " · " and the delivery state.
        holder.details.setText(own ? time + " · " + message.getDelivery() : time);
        ((LinearLayout) holder.itemView).setGravity(own ? Gravity.END : Gravity.START);
        // Colour and gravity are set for every row, since recycled holders keep the previous
        // message's values.
        holder.bubble.setBackgroundColor(ContextCompat.getColor(activity, own ? R.color.ownMessage : R.color.partnerMessage));
        holder.itemView.setOnClickListener(onMessageClick);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}

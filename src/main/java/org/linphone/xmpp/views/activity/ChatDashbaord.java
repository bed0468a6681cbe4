/*
 * Hosts the XMPP chat screens: a conversation list fragment is shown first, and chat fragments
 * replace it in one container with a back stack. A status line is kept current from a broadcast
 * receiver and from refresh callbacks. Intent extras can open a chat directly, either by name and
 * extension or, when an item id is present, with the jid stored by a notification. The activity
 * also observes the whole process lifecycle between onStart and onDestroy to record time spent in
 * the background.
 */
package org.linphone.xmpp.views.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.graystork.wowitelphone.R;

import org.linphone.contacts.ContactsActivity;
import org.linphone.enhancements.WelcomeMenuActivity;
import org.linphone.enhancements.Wowitel;
import org.linphone.menu.SideMenuFragment;
import org.linphone.support.AppSettings;
import org.linphone.support.PreferenceHelper;
import org.linphone.xmpp.lib.XmppHandler;

public class ChatDashbaord extends FragmentActivity implements ChatConversationFragment.ConversationListener, LifecycleObserver {

	private ImageView sideMenuButton;
	private String tag = ChatDashbaord.class.getName();
	private SideMenuFragment sideMenuFragment;
	private MutableLiveData<Boolean> statusData = new MutableLiveData<Boolean>();
	private Activity activity;
	MessageReceiver messageReceiver;
	private TextView messageView;
	/**
	 * Set from the "item_id" extra and cleared before use; a non-null value means the launch
	 * should open the notification's chat.
	 */
	private String  itemId= null;
	/**
	 * Registered for "action_protocal" in onCreate. On each broadcast it re-reads the XMPP status
	 * into the status line; any exception is caught and ignored, so the text stays as it was.
	 */
	public class MessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			try {
				setMessageText(Wowitel.getInstance().getXmppStatus());
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Each call replaces the container's content and adds one back stack entry; onBackPressed
	 * depends on that count.
	 */
	private void showFragment(Fragment fragment)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragmentContainer, fragment,"fragment");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	public void openContacts() {
		PreferenceHelper.getEditor().putBoolean("isFromHome",false).apply();
		Intent contactIntent=new Intent(this, ContactsActivity.class);
		startActivity(contactIntent);
	}

	public void openChat(String jid)
	{
		ensureConnected();
		PreferenceHelper.getEditor().remove("from_notification_jid").commit();
		String domain = PreferenceHelper.getPreferences().getString("VOICE_Domain_Name", "");
		if (jid.equalsIgnoreCase(PreferenceHelper.getPreferences().getString(("VOICE_extension"), "") + "@" + domain)) {
			Toast.makeText(getApplicationContext(), "Sorry this is your contact number.", Toast.LENGTH_SHORT).show();
		} else {
			XmppHandler.getInstance(getApplicationContext()).addContact(jid, jid, Wowitel.getInstance().getConnection());
			org.linphone.xmpp.views.activity.ChatFragment chatFragment = new org.linphone.xmpp.views.activity.ChatFragment(jid, jid, 0);
			showFragment(chatFragment);
		}
	}

	/**
	 * Posts to the UI thread so callers on any thread can update the view.
	 */
	public void setMessageText(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageView.setText(text);
			}
		});
	}
	/**
	 * make sure XMPP is connected. If not, connect now.
	 */
	public void ensureConnected() {
		Wowitel.getInstance().logError("Now connection Start");
		// Nothing happens when a connection object already exists. With no network, only the
		// status is set to "connectionClosed"; with a network, it connects only if AppSettings
		// reports XMPP as disconnected.
		if (Wowitel.getInstance().getConnection() == null)
		{
			Wowitel.getInstance().logError("We found connection null");
			if(AppSettings.isNetworkAvailable(getApplicationContext())) {
				if(AppSettings.isXmppDisconnected()) {
					Wowitel.getInstance().connectXmpp("[from ChatDashboard]");
				}
			}
			else
			{
				Wowitel.getInstance().setConnectionStatus("connectionClosed");
			}
		}
	}

	@Override
	public void onChatSelected(String id, String name) {
		Log.d(tag,"id"+id);
		Log.d(tag,"Name : "+name);
		// The chat opens with the unread count that AppSettings holds for this id.
		org.linphone.xmpp.views.activity.ChatFragment chatFragment =new org.linphone.xmpp.views.activity.ChatFragment(id,name, AppSettings.getMessageCount(id,activity));
		showFragment(chatFragment);
	}

	@Override
	public void onBackPressed()
	{
		Wowitel.getInstance().logError("COUNT:  "+String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));
		// With only the conversation list on the stack the count is 1, so back closes this screen
		// and opens the welcome menu. With a chat on top the count is 2, and back pops to the
		// list.
		if(getSupportFragmentManager().getBackStackEntryCount()>1)
		{
			getSupportFragmentManager().popBackStack();
		}
		else
		{
			finish();
			startActivity(new Intent(ChatDashbaord.this, WelcomeMenuActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		messageReceiver= new MessageReceiver();
		AppSettings.registerActionReceiver(messageReceiver,activity,"action_protocal");
		setContentView(R.layout.xmpp_chat_home);

		sideMenuButton = findViewById(R.id.side_menu_button);
		sideMenuFragment = (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.side_menu_fragment);
		messageView = findViewById(R.id.TextViewMessageShow);
		messageView.setText(Wowitel.getInstance().getXmppStatus());
		final DrawerLayout drawerLayout = findViewById(R.id.side_menu);
		final RelativeLayout sideMenuContent = findViewById(R.id.side_menu_content);
		sideMenuFragment = (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.side_menu_fragment);
		sideMenuFragment.setupDrawer(drawerLayout, sideMenuContent);
		sideMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppSettings.hideKeyboard(activity);
				try {
					if (drawerLayout.isDrawerOpen(Gravity.START)) {
						drawerLayout.closeDrawer(Gravity.START);
					} else {
						drawerLayout.openDrawer(Gravity.START);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The list is pushed first, so it is always the bottom back stack entry.
		org.linphone.xmpp.views.activity.ChatConversationFragment chatFragment = new org.linphone.xmpp.views.activity.ChatConversationFragment(ChatDashbaord.this);
		showFragment(chatFragment);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			String name=bundle.getString("name");
			String extension=bundle.getString("extension");
			itemId = bundle.getString("item_id");
			// Both extras are required; the extension is checked against the user's own address as
			// in openChat.
			if(name!=null && extension!=null)
			{
				String domain = PreferenceHelper.getPreferences().getString("VOICE_Domain_Name", "");
				if (extension.equalsIgnoreCase(PreferenceHelper.getPreferences().getString(("VOICE_extension"), "") + "@" + domain)) {
					Toast.makeText(getApplicationContext(), "Sorry this is your contact number.", Toast.LENGTH_SHORT).show();
				} else {
					XmppHandler.getInstance(getApplicationContext()).addContact(extension, name, Wowitel.getInstance().getConnection());
					org.linphone.xmpp.views.activity.ChatFragment extensionChat = new org.linphone.xmpp.views.activity.ChatFragment(extension, name, 0);
					showFragment(extensionChat);
				}
			}
			// The jid comes from the "from_notification_jid" preference, or "1" if it is absent;
			// openChat then removes that preference. This can push a second chat on top of the
			// extension chat.
			if (itemId != null)
			{
				itemId = null;
				openChat(PreferenceHelper.getPreferences().getString(("from_notification_jid"),"1"));

			}
		}
		statusData.observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean aBoolean) {

			}
		});
	}

	@Override
	public void onDestroy() {
		getApplicationContext().unregisterReceiver(messageReceiver);
		// Undoes the addObserver in onStart. Repeated onStart calls do not stack observers,
		// because LifecycleRegistry ignores an observer that is already added.
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
		super.onDestroy();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onMoveToBackground()
	{
		// The old timestamp is cleared before a new one is saved, each time the app goes to the
		// background.
		AppSettings.removeBackgroundTime();
		AppSettings.saveBackgroundTime();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground()
	{
		// The elapsed background time is only checked and logged here; no other action follows.
		if(AppSettings.isBackgroundTimeExceeded())
		{
			Wowitel.getInstance().logError("Take Long Time");
		}
		//app moved to foreground
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered on the process lifecycle, so ON_START and ON_STOP mean the whole app entering
		// the foreground or background, not this activity.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	@Override
	public void onNewChatRequested() {
		openContacts();
	}

	@Override
	public void onRefreshRequested() {
		// Calls setText directly, unlike setMessageText, so this must run on the main thread.
		try {
			messageView.setText(Wowitel.getInstance().getXmppStatus());
		} catch (Exception e) {

		}
	}
}

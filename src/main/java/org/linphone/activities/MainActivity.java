/*
 * Builds the shared frame of the menu screens from R.layout.main and routes navigation. onCreate
 * inflates the layout, looks up the bar and drawer, and wires the side-menu button; it then picks
 * the content from the "Show" extra. onResume refreshes the side menu's accounts. show() either
 * swaps a fragment into fragmentContainer or, when a subclass's layout has none, starts a new
 * MainActivity that will. Contacts, settings and chat open their own activities.
 */
package org.linphone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.graystork.wowitelphone.R;

import org.linphone.contacts.ContactsActivity;
import org.linphone.dialer.DialerFragment;
import org.linphone.enhancements.MySettingsActivity;
import org.linphone.history.HistoryFragment;
import org.linphone.menu.SideMenuFragment;
import org.linphone.support.PreferenceHelper;
import org.linphone.xmpp.views.activity.ChatDashbaord;

/**
 * Base of the menu screens: a top bar (title and side-menu button), the side menu in a drawer and
 * the fragmentContainer that subclasses fill. It shows the dial pad and the call history there; a
 * screen that replaced this layout starts MainActivity with the extra "Show" to show them. Started
 * without "Show", MainActivity shows the dial pad.
 */
public class MainActivity extends AppCompatActivity {
    protected View headerLayout;
    private TextView titleView;
    private ImageView sideMenuButton;
    private DrawerLayout sideMenu;
    private RelativeLayout sideMenuContent;
    private SideMenuFragment sideMenuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initViews();
        initListeners();
        // A subclass started without "Show" fills fragmentContainer itself after super.onCreate,
        // so the dial pad is only put in for MainActivity proper; MySettingsActivity relies on
        // this.
        if ("dialer".equals(getIntent().getStringExtra("Show"))) {
            showDialer();
        } else if ("history".equals(getIntent().getStringExtra("Show"))) {
            showHistory();
        } else if (getClass() == MainActivity.class) {
            showDialer(); // started plainly (the service's notification): the main screen
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshViews();
    }

    /** Looks up the bar and the side menu in the current layout. */
    protected void initViews() {
        headerLayout = findViewById(R.id.top_bar);
        titleView = findViewById(R.id.title);
        sideMenuButton = findViewById(R.id.side_menu_button);
        sideMenu = findViewById(R.id.side_menu);
        sideMenuContent = findViewById(R.id.side_menu_content);
        sideMenuFragment = (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.side_menu_fragment);
    }

    protected void initListeners() {
        // A null sideMenu means the layout has no drawer, so the button and fragment are left
        // unwired; the other side-menu methods check sideMenuFragment for null before use.
        if (sideMenu == null) {
            return; // a layout without the side menu
        }
        sideMenuFragment.setupDrawer(sideMenu, sideMenuContent);
        sideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sideMenuFragment.setMenuOpen(!sideMenuFragment.isMenuOpen(), true);
            }
        });
    }

    public void onHeaderClicked() {
        if (sideMenuFragment != null) {
            sideMenuFragment.closeMenu();
        }
    }

    /** Refreshes the side menu's accounts. */
    public void refreshViews() {
        if (sideMenuFragment != null) {
            sideMenuFragment.refreshAccounts();
        }
    }

    public void updateTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Back is handled here when the side menu is open: it closes it. */
    public boolean isBackHandled() {
        return sideMenuFragment != null && sideMenuFragment.isMenuOpen();
    }

    public boolean isRootScreen() {
        return isTaskRoot();
    }

    public void goBack() {
        // Back first closes an open side menu; only a back press with the menu closed finishes the
        // screen.
        if (isBackHandled()) {
            sideMenuFragment.closeMenu();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void show(Fragment fragment, String show, int title) {
        // With no fragmentContainer in the current layout, a fresh MainActivity is opened with the
        // extra instead. For example, showHistory() on such a screen starts one with Show=history;
        // its onCreate runs showHistory() again and finds the container.
        if (findViewById(R.id.fragmentContainer) == null) {
            startActivity(new Intent(this, MainActivity.class).putExtra("Show", show));
        } else {
            // Every call replaces the container's content with a new fragment instance, and the
            // bar's title follows from the given string resource.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
            updateTitle(getString(title));
        }
    }

    public void showDialer() {
        show(new DialerFragment(), "dialer", R.string.dial_pad);
    }

    public void showHistory() {
        show(new HistoryFragment(), "history", R.string.history);
    }

    public void showContacts() {
        // ContactsActivity reads isFromHome to decide that a tap calls the number rather than
        // opening a chat.
        PreferenceHelper.getEditor().putBoolean("isFromHome", true).apply();
        startActivity(new Intent(this, ContactsActivity.class));
    }

    public void showSettings(int accountIndex) {
        // MySettingsActivity falls back to the default account's index when "Account" is absent;
        // this path always sets it.
        startActivity(new Intent(this, MySettingsActivity.class).putExtra("Account", accountIndex));
    }

    public void showChatList() {
        startActivity(new Intent(this, ChatDashbaord.class));
    }
}

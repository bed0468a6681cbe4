/*
 * Shows the device's contacts as text rows, each marked with its extension when the local Room
 * table of extension mappings holds its number. Loading waits for READ_CONTACTS. It then reads the
 * contacts, draws the rows from the stored mappings at once, and posts all numbers to the account
 * directory, whose answer is stored and redrawn. A tap either calls or opens a chat, depending on
 * the isFromHome preference.
 */
package org.linphone.contacts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.graystork.wowitelphone.R;

import java.util.ArrayList;
import java.util.List;

import l.net.ApiRequest;
import l.net.VolleyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.call.CallActivity;
import org.linphone.support.AppSettings;
import org.linphone.support.LoadingDialog;
import org.linphone.support.PreferenceHelper;
import org.linphone.xmpp.roomdatabase.DatabaseClass;
import org.linphone.xmpp.roomdatabase.entity.ExtensionMapping;
import org.linphone.xmpp.views.activity.ChatDashbaord;

/**
 * The phone's contacts with their numbers. The numbers are checked with the account directory,
 * whose answer is stored as extension mappings. Opened from home ("isFromHome"), a tap calls the
 * number; opened from the chat dashboard, a tap on a number with an account opens its chat.
 */
public class ContactsActivity extends AppCompatActivity {
    /**
     * Starts empty so the click handler has a valid source before load(). Rows are built from this
     * list in the same order, so a row's position is its index here.
     */
    private List<ContactsManager.Contact> contacts = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        list = findViewById(R.id.contacts_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(contacts.get(position));
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            // Without the permission nothing loads until onRequestPermissionsResult reports a
            // grant.
            AppSettings.showContactsPermissionDialog(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an empty array, as from a cancelled request, loads
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        }
    }

    private void load() {
        // Made once and kept in AppSettings with the application context, so later screens reuse
        // it without holding this activity.
        if (AppSettings.contactManager == null) {
            AppSettings.contactManager = new ContactsManager(getApplicationContext());
        }
        contacts = AppSettings.contactManager.loadContacts();
        show();
        checkAccounts();
    }

    private void show() {
        List<ExtensionMapping> mappings = DatabaseClass.getInstance(this).roomDao().getAllExtensions();
        List<String> rows = new ArrayList<>();
        for (ContactsManager.Contact contact : contacts) {
            String extension = extensionOf(contact.number, mappings);
            // A mapped number gives the name, a newline, then "number · extension"; an unmapped
            // number shows no suffix.
            rows.add(contact.name + "\n" + contact.number + (extension == null ? "" : " · " + extension));
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private static String extensionOf(String number, List<ExtensionMapping> mappings) {
        for (ExtensionMapping mapping : mappings) {
            // Exact string match on the normalised number; the first matching mapping wins.
            if (number.equals(mapping.getMobileNumber())) {
                return mapping.getExtension();
            }
        }
        return null;
    }

    /** Sends the numbers to the account directory; its answer maps extensions to numbers. */
    private void checkAccounts() {
        JSONArray numbers = new JSONArray();
        for (ContactsManager.Contact contact : contacts) {
            numbers.put(contact.number);
        }
        JSONObject body;
        try {
            body = new JSONObject().put("numbers", numbers);
        } catch (JSONException e) {
            // A JSON failure returns before the progress dialog appears, so nothing is left
            // showing.
            return;
        }
        LoadingDialog.getInstance().setActivity(this).showProgress();
        ApiRequest request = ApiRequest.getInstance()
                .setBaseUrl(getString(R.string.account_directory_url))
                .setMethod(ApiRequest.Method.POST)
                .setHeaders(null)
                .setBody(body)
                .setListener(new ApiRequest.ResponseListener() {
                    @Override
                    public void onError(String message) {
                        // An error only dismisses the progress; the rows already drawn from stored
                        // mappings stay.
                        LoadingDialog.getInstance().dismissProgress();
                    }

                    @Override
                    public void onSuccess(JSONObject answer) {
                        LoadingDialog.getInstance().dismissProgress();
                        // The answer is stored first, and show() then re-reads the mappings, so
                        // new extensions appear on the existing rows.
                        AppSettings.storeContactsFromJson(answer, ContactsActivity.this);
                        show();
                    }
                });
        VolleyManager.getInstance().add(request.send());
    }

    private void open(ContactsManager.Contact contact) {
        // Opened from home, every tap calls the number, whether or not it has an extension.
        if (PreferenceHelper.getPreferences().getBoolean("isFromHome", false)) {
            CallActivity.call(this, contact.number);
            return;
        }
        String extension = extensionOf(contact.number, DatabaseClass.getInstance(this).roomDao().getAllExtensions());
        // In chat mode, a number without an extension does nothing.
        if (extension != null) {
            Intent chat = new Intent(this, ChatDashbaord.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            chat.putExtra("name", contact.name);
            // The chat address joins the extension to the SIP domain saved at login: extension
            // 1001 with domain d gives "1001@d".
            chat.putExtra("extension", extension + "@" + PreferenceHelper.getPreferences().getString("VOICE_Domain_Name", ""));
            startActivity(chat);
            // CLEAR_TOP returns to an existing ChatDashbaord in the task, and finish() removes
            // this list from the back stack.
            finish();
        }
    }
}

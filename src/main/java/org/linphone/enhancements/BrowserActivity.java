/*
 * Hosts a WebView that shows the service home page inside MainActivity's shared container.
 * onCreate attaches the browser layout and then loads the page, and onResume copies the name of
 * the top back-stack entry into the title.
 */
package org.linphone.enhancements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.graystork.wowitelphone.R;

import org.linphone.activities.MainActivity;

public class BrowserActivity extends MainActivity implements View.OnClickListener {
    private WebView webView;


    private void loadHomePage(){
        // Looked up only after the layout is attached in onCreate, since the webview lives in
        // activity_browser.
        webView = findViewById(R.id.webview);
        webView.loadUrl("https://acmevoice.example/");

    }

    @Override
    public void onClick(View v) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view_to_inflate = inflater.inflate(R.layout.activity_browser, null, false);

        LinearLayout fragementContainer = findViewById(R.id.fragmentContainer);
        fragementContainer.addView(view_to_inflate,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        loadHomePage();

    }
    @Override
    protected void onResume() {
        super.onResume();

        int entryCount = getFragmentManager().getBackStackEntryCount();
        // With zero entries, the title is left unchanged.
        if (entryCount != 0) {
            String tag = getFragmentManager().getBackStackEntryAt(entryCount - 1).getName();
            updateTitle(tag);
        }
    }

}

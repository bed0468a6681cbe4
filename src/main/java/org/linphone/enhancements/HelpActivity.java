/*
 * A menu of three cards that each open another screen: terms, how it works and app info. The help
 * layout is placed in MainActivity's container, then each card gets this activity as its click
 * listener, and onClick routes by view id to the matching launch method. Resuming keeps the title
 * in step with the top entry of the fragment back stack, as the other screens in this package do.
 */
package org.linphone.enhancements;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.graystork.wowitelphone.R;

import org.linphone.activities.MainActivity;

public class HelpActivity extends MainActivity implements View.OnClickListener{
    private CardView termsCondCard, howItWorksCard, appInfoCard;

    private void openAppInfo(){
        Intent open = new Intent(HelpActivity.this, AppInfoActivity.class);
        startActivity(open);
    }
    /**
     * Must run after the help layout is attached, since the three cards are found in
     * activity_help.
     */
    private void bindCardListeners(){
        termsCondCard = findViewById(R.id.terms_cond);
        howItWorksCard = findViewById(R.id.how_it_works);
        appInfoCard = findViewById(R.id.app_info);
        termsCondCard.setOnClickListener(this);
        howItWorksCard.setOnClickListener(this);
        appInfoCard.setOnClickListener(this);
    }
    private void openTerms(){
        Intent open = new Intent(HelpActivity.this, TermsCondActivity.class);
        startActivity(open);
    }
    private void openHowItWorks(){
        Intent open = new Intent(HelpActivity.this, HowItWorksActivity.class);
        startActivity(open);
    }

    @Override
    public void onClick(View view) {
        // Any id not listed here falls through and does nothing.
        switch (view.getId()){
            case R.id.terms_cond:
                openTerms();
                break;
            case R.id.how_it_works:
                openHowItWorks();
                break;
            case R.id.app_info:
                openAppInfo();
                break;

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view_to_inflate = inflater.inflate(R.layout.activity_help, null, false);

        LinearLayout fragementContainer = findViewById(R.id.fragmentContainer);
        fragementContainer.addView(view_to_inflate,
                new LinearLayout.LayoutParams(-1, -1));
        // Binding comes after addView, so findViewById can reach the cards.
        bindCardListeners();

    }
    @Override
    protected void onResume() {
        super.onResume();

        int entryCount = getFragmentManager().getBackStackEntryCount();
        if (entryCount != 0) {
            String tag = getFragmentManager().getBackStackEntryAt(entryCount - 1).getName();
            updateTitle(tag);
        }
    }

}

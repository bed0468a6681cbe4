/*
 * Static helpers used by the screens: open the web site, confirm exit with a custom dialog, build
 * a version label and share a promotional message. Each takes the Activity or Context it acts on,
 * so callers use them statically without an instance of this class.
 */
package org.linphone.enhancements;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.graystork.wowitelphone.R;

import org.linphone.activities.MainActivity;

public class Appmethods extends MainActivity {
    public static void openWebsite(Activity activity){
       Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://acmevoice.example/"));
       // NEW_TASK starts the viewer in its own task; if no app can handle the URL, the exception
       // is caught and nothing opens.
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       try {
           activity.startActivity(intent);
       }catch (ActivityNotFoundException e){
           e.printStackTrace();
       }

    }



    public static void showExitDialog(Activity activity){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // do.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog);

        TextView dialogButtonYes = dialog.findViewById(R.id.btn_yes);
        TextView dialogButtonNo = dialog.findViewById(R.id.btn_no);
        TextView dialogDialogQuestion = dialog.findViewById(R.id.txt_dia);
        dialogDialogQuestion.setText(R.string.are_you_sure_u_want_to_exit);

        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, which exits the app's screens.
                activity.finishAffinity();
            }
        });


        dialog.show();
    }

    public static String getVersionText(Activity activity){
        String ver = "Version ";
        try {
            // If the package lookup fails, the label stays as "Version " with no number after it.
            ver += activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  ver;
    }
    public static void shareApp(Context context){
        String shareBody = context.getString(R.string.share_message);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Acme Voice");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser, titled "Share", lists the apps that accept a plain-text send.
        context.startActivity(Intent.createChooser(intent, "Share"));

    }
}

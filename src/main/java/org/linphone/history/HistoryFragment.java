/*
 * Lists the Core's call logs as text rows rebuilt on each onResume, so returning from a call shows
 * it. A tap looks the log up again by position in getCallLogs() and calls its remote address
 * through CallActivity.call.
 */
package org.linphone.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.graystork.wowitelphone.R;

import java.util.ArrayList;
import java.util.List;

import org.linphone.CoreManager;
import org.linphone.call.CallActivity;
import org.linphone.core.CallLog;

/** The call history, newest first: address, direction and status. A tap calls the address back. */
public class HistoryFragment extends Fragment {
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (ListView) inflater.inflate(R.layout.history, container, false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the Core's current log array, so taps rely on that
                // array keeping the order it had when the rows were built.
                CallLog log = CoreManager.getCore().getCallLogs()[position];
                CallActivity.call(requireActivity(), log.getRemoteAddress().asStringUriOnly());
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<String> rows = new ArrayList<>();
        for (CallLog log : CoreManager.getCore().getCallLogs()) {
            // Each row is the address URI, a newline, then the direction and status in their
            // string forms.
            rows.add(log.getRemoteAddress().asStringUriOnly() + "\n" + log.getDir() + " · " + log.getStatus());
        }
        list.setAdapter(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, rows));
    }
}

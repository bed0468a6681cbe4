/*
 * Inflates the dial pad and hands the field's text to CallActivity.call on each tap of the call
 * button.
 */
package org.linphone.dialer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.graystork.wowitelphone.R;

import org.linphone.call.CallActivity;

/** The dial pad: the user types an extension or a SIP address and calls it. */
public class DialerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialer, container, false);
        final EditText address = view.findViewById(R.id.dialer_address);
        view.findViewById(R.id.dialer_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time. An empty or whitespace-only field makes call()
                // return false and nothing happens; otherwise the result is not used.
                CallActivity.call(requireActivity(), address.getText().toString());
            }
        });
        return view;
    }
}

/*
 * Renders side menu entries as rows with a name and an icon, using the row layout passed in, which
 * must contain item_name and item_icon views. The item list is held by reference, so getItem and
 * getCount see the caller's list as it stands.
 */
package org.linphone.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.graystork.wowitelphone.R;

import java.util.List;

class SideMenuAdapter extends ArrayAdapter<MenuItem> {
    private final int layoutResId;
    private final List<MenuItem> items;


    SideMenuAdapter(Context context, int resource, List<MenuItem> items) {
        super(context, resource, items);
        this.layoutResId = resource;
        this.items = items;
    }

    public MenuItem getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row;
        // Reuses a recycled row when one is given; every field is rewritten below, so no stale
        // text or icon survives.
        if (convertView == null) {
            row = inflater.inflate(layoutResId, parent, false);
        } else {
            row = convertView;
        }

        TextView item_name = row.findViewById(R.id.item_name);
        ImageView item_icon = row.findViewById(R.id.item_icon);
        MenuItem menuItem = getItem(position);
        item_name.setText(menuItem.name);
        item_icon.setImageResource(menuItem.iconRes);

        return row;
    }
}

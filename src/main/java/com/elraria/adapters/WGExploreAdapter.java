package com.elraria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elraria.elraria.R;

/**
 * Rows of the universities listed on the explore page, each showing the university's name.
 */
public class WGExploreAdapter extends ArrayAdapter<WGExploreAdapter.Item> {

    public WGExploreAdapter(Context context) {
        // Resource 0 is enough here because getView inflates the row itself.
        super(context, 0);
    }

    /**
     * Appends a university and redraws the list.
     */
    public void addItem(String name, String nameShort, int id) {
        add(new Item(name, nameShort, id));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.explore_university_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.explore_university_name);
        name.setText(getItem(position).name);
        return convertView;
    }

    /**
     * One university: its full name, its short name and its id.
     */
    public static class Item {
        private final String name;
        private final String nameShort;
        private final int id;

        Item(String name, String nameShort, int id) {
            this.name = name;
            this.nameShort = nameShort;
            this.id = id;
        }

        public String getNameShort() {
            return nameShort;
        }

        public int getId() {
            return id;
        }
    }
}

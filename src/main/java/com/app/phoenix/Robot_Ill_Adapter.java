/*
 * Feeds a ListView one row per name. getView inflates robot_ill_item only when no recycled view is
 * passed in, and it always rewrites name_text, so a reused row never keeps an old name.
 */
package com.app.phoenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the disease names found by the robot doctor's search. The list is held by reference.
 */
public class Robot_Ill_Adapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> names;

	public Robot_Ill_Adapter(Context context, ArrayList<String> names) {
		mContext = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list of names changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without attaching to parent; the ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.robot_ill_item, parent, false);
		}
		TextView name_text = (TextView) convertView.findViewById(R.id.name_text);
		name_text.setText(names.get(position));
		return convertView;
	}
}

/*
 * Shows the same navigator row as NavigatorAdapter, one tree name per item with the same spacing
 * of short names. It attaches no focus, key or click listeners, so its items only display and send
 * no broadcasts. isFocus picks between the two navigator layouts when a view is first inflated.
 */
package com.daldarex.android.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvazo.android.business.tree.AbsTree;
import com.daldarex.android.R;

import java.util.ArrayList;

public class NavigatorAdapter2 extends BaseAdapter {

	private final static String TAG = NavigatorAdapter2.class.getSimpleName();
	protected Context ctx;
	protected LayoutInflater inflater;
	protected TextView text;
	protected LinearLayout layout;
	protected ArrayList<AbsTree> absTree;
	public boolean isFocus = true;

	public NavigatorAdapter2(Context context, ArrayList<AbsTree> absTree) {
		ctx = context;
		inflater = LayoutInflater.from(context);
		this.absTree = absTree;
	}

	public NavigatorAdapter2(Context context, ArrayList<AbsTree> absTree,
			boolean isFocus) {
		this.isFocus = isFocus;
		ctx = context;
		inflater = LayoutInflater.from(context);
		this.absTree = absTree;
	}

	@Override
	public int getCount() {
		// A null list reports zero items.
		if (absTree != null) {
			try {
				return absTree.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		// getItem always returns null and getItemId 0, so item data is read only from absTree
		// inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view keeps the layout it was inflated with, even if isFocus has changed
		// since.
		if (convertView == null) {
			if (isFocus) {
				convertView = inflater.inflate(R.layout.navigator, null);
			} else {
				convertView = inflater.inflate(R.layout.navigator2, null);
			}
		}
		// These fields are overwritten on every call and end up pointing at the last item built.
		text = (TextView) convertView.findViewById(R.id.nav_name);
		layout = (LinearLayout) convertView.findViewById(R.id.nav_bag);

		AbsTree tree = absTree.get(position);
		String name = tree.getMTree().getName();
		text.setText(rewarptext(name));

		return convertView;
	}

	/**
	 * Pads short names for display: "ab" becomes "a    b", "abc" becomes "a b c", null or empty
	 * gives "", and other lengths are unchanged.
	 */
	private String rewarptext(String name) {
		StringBuffer sb = new StringBuffer();
		if (name != null && name.length() > 0) {
			switch (name.length()) {
			case 2:
				sb.append(name.charAt(0));
				sb.append("    ");
				sb.append(name.charAt(1));
				break;
			case 3:
				sb.append(name.charAt(0));
				sb.append(" ");
				sb.append(name.charAt(1));
				sb.append(" ");
				sb.append(name.charAt(2));
				break;
			default:
				sb.append(name);
				break;
			}
		}
		return sb.toString();
	}
}

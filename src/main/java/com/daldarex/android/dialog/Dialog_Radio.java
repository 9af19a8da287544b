/*
 * Shows a grid of radio categories in a dialog, with a progress view covering it until the adapter
 * reports the cell to select. Picking a category other than the saved one stores it under
 * "RadioCategory", broadcasts the radio action with the position and the main focus, clears
 * Radio's data list and closes the dialog. Picking the saved category just closes it. The key
 * listener makes left and right wrap across the rows of four and around both ends of the grid.
 */
package com.daldarex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvazo.android.basic.HycsPreferences;
import com.daldarex.android.R;
import com.daldarex.android.activity.Radio;
import com.daldarex.android.listadapter.DialogGridviewAbsAdapter;
import com.daldarex.android.main;

public class Dialog_Radio {
	private Context context;
	private View layout;
	private Dialog dialog;
	private GridView list;
	private RelativeLayout dialog_progress = null;
	private Handler handler = new Handler();
	private int x, y;
	private ImageView img_select;
	public static String BROADCAST_ACTION_RADIOCATE = "BROADCAST_ACTION_RADIOCATE";
	/**
	 * Extra key that carries the picked grid position in the broadcast.
	 */
	public static String EXTRA_RADIOCATE = "EXTRA_RADIOCATE";

	public Dialog_Radio(Context context) {
		this.context = context;
		layout = GetView();
	}

	public Dialog_Radio(Context context, int x, int y) {
		this.context = context;
		layout = GetView();
		this.x = x;
		this.y = y;
	}

	@SuppressWarnings("deprecation")
	public Dialog  BulidDialog() {
		// The field is assigned here and read by the adapter callback and the click listener, so
		// it must be set before the adapter reports failure or a cell is clicked.
		dialog = new Dialog(context, R.style.dialog_help);
		// A view a dialog built before still holds is left to it; this dialog gets its own.
		if (layout.getParent() != null)
			layout = GetView();
		dialog.setContentView(layout);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				int selectPos = list.getSelectedItemPosition();
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// 处理第一排到第二排的分割
					if (selectPos % 4 == 3 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						// Right from the last column moves to the next cell, or to 0 from the last
						// one: with 8 cells, 3 goes to 4 and 7 goes to 0.
						list.setSelection(selectPos == (list.getCount() - 1) ? 0 : selectPos + 1);
						result = true;
					} else if (selectPos % 4 == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (selectPos == 0) {
							list.setSelection(list.getCount() - 1);
						} else {
							list.setSelection(selectPos - 1);
						}
						result = true;
					} else if (selectPos == (list.getCount() - 1) && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						list.setSelection(0);
						result = true;
					}
				}
				return result;
			}
		});

		return dialog;
	}

	private View GetView() {
		findviews();
		return layout;
	}

	private void findviews() {
		layout = LayoutInflater.from(context).inflate(R.layout.dialog_radio, null);
		list = (GridView) layout.findViewById(R.id.dialog_griview);
		dialog_progress = (RelativeLayout) layout.findViewById(R.id.dialog_progress);
		// The progress view stays up until the adapter reports the cell to select, or that the
		// categories could not be had; the dialog then shows the no-data layout.
		dialog_progress.setVisibility(View.VISIBLE);
		if (list != null) {
			DialogGridviewAbsAdapter.RadioDialogGridViewCallback callBack = new DialogGridviewAbsAdapter.RadioDialogGridViewCallback() {
				@Override
				public void excuteFocusLocation(int pos) {
					list.setSelection(pos);
					if (dialog_progress != null) {
						dialog_progress.setVisibility(View.GONE);
					}
				}

				@Override
				public void exceuteSetFlagGetDataFail() {
					dialog.setContentView(R.layout.default_nodata);
				}
			};
			// The saved category is a grid position; the adapter receives it, and the click
			// listener compares clicks against it.
			final int cateId = HycsPreferences.getInt_DefaultPreference(context, "RadioCategory");
			final DialogGridviewAbsAdapter adapter = new DialogGridviewAbsAdapter(context, cateId, callBack);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (HycsPreferences.getInt_DefaultPreference(context, "RadioCategory") != position) {
						Intent intent = new Intent(main.enumActivity.radio.getAction());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(EXTRA_RADIOCATE, position);
						// Also sends the main screen's focus position under "SELECT_POSITION".
						intent.putExtra("SELECT_POSITION", main.getMainFocus());
						HycsPreferences.setInt_DefaultPreference(context, "RadioCategory", position);
						context.sendBroadcast(intent);
						Radio.clearDataList();
						dialog.cancel();
					} else {
						dialog.cancel();
						System.gc();
					}
				}
			});
		}
	}
}

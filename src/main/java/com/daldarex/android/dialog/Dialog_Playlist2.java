/*
 * Builds a paged playlist dialog showing ten songs per page from the music service. Each page is
 * loaded on a background thread, and the result is posted back through the handler to the thread
 * that built this object. On show it opens the page that holds the current song. D-pad keys at the
 * list ends and the adapter callback flip pages, wrapping around at either end. On dismiss it
 * removes the songs the adapter marked, passes their ids to FavoriteSongUtil.deleteSongFavorite,
 * and moves the service's current position and the player's next song past the removed entries.
 * The constructor inflates the views and creates the adapter that every listener later reads from
 * the shared fields.
 */
package com.daldarex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.util.FavoriteSongUtil;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;
import com.daldarex.android.activity.Player;
import com.daldarex.android.listadapter.PlayListAdapter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Dialog_Playlist2 {

	private LinearLayout dialog_content;

	private RelativeLayout dialog_indicator;

	private TextView playlist_num;

	private Context context;

	private Dialog dialog;

	private PlayListAdapter2 adapter;

	private View layout;

	private ListView listview;

	/**
	 * Created with no Looper argument, so it posts to the thread that constructs this object; UI
	 * updates from the worker threads go through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Page handed to the adapter when it is created; a null argument becomes page 0.
	 */
	private Integer initPage;

	/**
	 * May be null; every setNextSong call checks it first.
	 */
	private Player.CallbackForPlayer call;

	private final static String TAG = Dialog_Playlist2.class.getSimpleName();

	public Dialog_Playlist2(Context context, Integer init, Player.CallbackForPlayer call) {
		if (init == null) {
			this.initPage = new Integer(0);
		} else {
			this.initPage = init;
		}
		this.call = call;
		this.context = context;
		layout = GetView();
	}

	/**
	 * Page p covers indexes p*10 to p*10+9, clipped to the list size, so page 2 of 25 songs shows
	 * indexes 20 to 24. While the indicator is visible, the key listener swallows every key until
	 * the post below hides it again.
	 */
	private void changeShowPage(final int page) {

		// The page is set before loading, so getCurPage already returns the requested page even
		// when the load fails.
		adapter.setCurPage(page);

		dialog_indicator.setVisibility(View.VISIBLE);
		dialog_content.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				try {
					DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService() {
						@Override
						public void execute(IMusicService service) throws Exception {
							List<Song> servicesongs = service.getSongs();
							final int listcount = servicesongs.size();
							final List curlist = getSubList(servicesongs, page * 10, (page + 1) * 10);
							handler.post(new Runnable() {
								@Override
								public void run() {
									playlist_num.setText("共有" + listcount + "首歌");
									dialog_content.setVisibility(View.VISIBLE);
									dialog_indicator.setVisibility(View.GONE);
									adapter.setInitPos(0);
									adapter.setData_list(curlist);
									adapter.notifyDataSetChanged();
									// When row 0 is already selected, focus is placed directly
									// with setfocus; otherwise setSelection moves there and the
									// selection listener does the focusing.
									if (listview.getSelectedItemPosition() == 0) {
										setfocus(0);
									} else {
										listview.setSelection(0);
									}
								}
							});
						}
					});

				} catch (Exception e) {
					// On failure the content comes back with whatever data the adapter already
					// held.
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog_content.setVisibility(View.VISIBLE);
							dialog_indicator.setVisibility(View.GONE);
						}
					});
				}
			}
		}.start();
	}

	public Dialog BulidDialog() {
		Dialog dialog = new Dialog(context, R.style.dialog);
		Window w = dialog.getWindow();
		WindowManager.LayoutParams wl = w.getAttributes();
		wl.x = 380;
		wl.y = -79;
		w.setAttributes(wl);
		// A view a dialog built before still holds is left to it; this dialog gets its own.
		if (layout.getParent() != null)
			layout = GetView();
		dialog.setContentView(layout);
		this.dialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Keys are indexes into the service's full song list and values are song ids; the
				// map is read before the dialog is cancelled.
				final HashMap<Integer, String> delsongInfo = adapter.getDelsongInfo();
				final Set<Map.Entry<Integer, String>> setEntry = delsongInfo.entrySet();
				dialog.cancel();
				new Thread() {
					public void run() {
						try {
							IMusicService service = DaldaRexApplication.getService();
							List<Song> playsongs = service.getSongs();
							List<Song> deleteSongs = new ArrayList<Song>();

							int cursong = service.getCurPosition();
							// Each marked index at or before the current song pulls the position
							// back by one: current 5 with indexes 2 and 5 marked gives 3.
							int nextPlayPos = cursong;

							Iterator<Map.Entry<Integer, String>> iter = setEntry.iterator();
							Map.Entry<Integer, String> entry = null;
							Integer index = null;
							String songid = null;
							StringBuffer sb = new StringBuffer();
							while (iter.hasNext()) {
								entry = iter.next();
								index = entry.getKey();
								songid = entry.getValue();
								sb.append("," + songid);
								if (index <= cursong) {
									nextPlayPos--;
								}
								// Songs are collected first and removed together after the loop.
								deleteSongs.add(playsongs.get(index));
							}

							// Ids are joined with a leading comma that substring(1) drops, so "a"
							// and "b" become "a,b". With nothing marked it returns here and the
							// list and position stay as they are.
							if (sb.length() > 0) {
								FavoriteSongUtil.deleteSongFavorite(context, sb.substring(1));
							} else {
								return;
							}

							// removeAll drops every element equal to one of the collected songs.
							playsongs.removeAll(deleteSongs);

							// A position that falls before the start or past the end of the
							// shortened list resets both the current and the next song to 0.
							if (nextPlayPos < 0) {
								service.setCurPosition(0);
								if (call != null) {
									call.setNextSong(0);
								}
							} else if ((nextPlayPos > playsongs.size() - 1)) {
								service.setCurPosition(0);
								if (call != null) {
									call.setNextSong(0);
								}
							} else {
								service.setCurPosition(nextPlayPos);
								if (call != null) {
									// The next song wraps to 0 at the end: with 4 songs left and
									// position 3, next is 0.
									if (nextPlayPos + 1 > playsongs.size() - 1) {
										call.setNextSong(0);
									} else {
										call.setNextSong(nextPlayPos + 1);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();

			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				// D-pad keys are handled only while the list is shown; if neither case below
				// applies, the key is not consumed.
				if (dialog_indicator.getVisibility() != View.VISIBLE) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						int selectedPos = listview.getSelectedItemPosition();
						if (selectedPos == (adapter.getCount() - 1)) {
							try {
								int curPage = adapter.getCurPage();
								int count = DaldaRexApplication.getService().getSongs().size();
								int countPage;
								// Page count is the ceiling of count/10: 25 songs give 3 pages, so
								// DOWN on the last row of page 2 wraps to page 0.
								if (count % 10 == 0) {
									countPage = count / 10;
								} else {
									countPage = count / 10 + 1;
								}
								if (curPage >= (countPage - 1)) {
									changeShowPage(0);
								} else {
									changeShowPage(curPage + 1);
								}
								result = true;
							} catch (Exception e) {
								e.printStackTrace();
								result = true;
							}
						}
					} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						int selectedPos = listview.getSelectedItemPosition();
						if (selectedPos == 0) {
							int curPage = adapter.getCurPage();
							if (curPage != 0) {
								changeShowPage(curPage - 1);
								result = true;
							} else {
								try {
									int count = DaldaRexApplication.getService().getSongs().size();
									int countPage = count % 10 == 0 ? count / 10 : (count / 10 + 1);
									// From page 0, UP jumps to the last page when there is more
									// than one; result stays false on this path.
									if (countPage > 1) {
										changeShowPage(countPage - 1);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
					// Swallow keys while the list is loading
					result = true;
				}
				return result;
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				dialog_indicator.setVisibility(View.VISIBLE);
				dialog_content.setVisibility(View.GONE);
				new Thread() {
					public void run() {
						try {
							DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService() {
								@Override
								public void execute(IMusicService service) throws Exception {
									final int curPos = service.getCurPosition();
									List<Song> servicesongs = service.getSongs();
									// The opening page and row come from the current position:
									// position 23 gives page 2 and row 3.
									final int curPage = curPos / 10;
									final int listcount = servicesongs.size();
									final List curlist = getSubList(servicesongs, curPage * 10, (curPage + 1) * 10);
									handler.post(new Runnable() {
										@Override
										public void run() {
											playlist_num.setText("共有" + listcount + "首歌");
											dialog_content.setVisibility(View.VISIBLE);
											dialog_indicator.setVisibility(View.GONE);
											adapter.setCurPage(curPage);
											adapter.setInitPos(curPos % 10);
											adapter.setData_list(curlist);
											adapter.notifyDataSetChanged();
											listview.setSelection(curPos % 10);
										}
									});
									// When the count equals HycsConst.PLAY_TEMPLENGTH, the label
									// is read again from the service after 5 seconds.
									if (listcount == HycsConst.PLAY_TEMPLENGTH) {
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												playlist_num.setText("共有" + DaldaRexApplication.getService().getSongs().size()
														+ "首歌");
											}
										}, 5000);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							handler.post(new Runnable() {
								@Override
								public void run() {
									dialog_content.setVisibility(View.VISIBLE);
									dialog_indicator.setVisibility(View.GONE);
								}
							});
						}
					}
				}.start();
			}
		});

		return dialog;
	}

	/**
	 * Each call inflates fresh views and creates a new adapter, replacing the fields that the
	 * listeners read.
	 */
	private View GetView() {
		findviews();
		setListener();
		return layout;
	}

	private void findviews() {
		layout = LayoutInflater.from(context).inflate(R.layout.dialog_playlist, null);
		dialog_content = (LinearLayout) layout.findViewById(R.id.dialog_content);
		dialog_indicator = (RelativeLayout) layout.findViewById(R.id.dialog_indicator);
		playlist_num = (TextView) layout.findViewById(R.id.playlist_num);
		listview = (ListView) layout.findViewById(R.id.dialog_listview);
		listview.requestFocus();
	}

	/**
	 * Focus position 1 targets the row's favorite icon, or its delete icon when the row has no
	 * favorite icon; 0 and any other value target the song text.
	 */
	private void setfocus(int position) {
		View view = adapter.getView(position, null, null);
		Integer focusPos = adapter.getFocusPosition();
		focusPos = focusPos == null ? new Integer(0) : focusPos;

		if (view != null) {
			view.requestFocus();

			switch (focusPos) {
				case 0:
					TextView song = (TextView) view.findViewById(R.id.row_playlist_textview);
					if (song != null) {
						song.setFocusable(true);
						song.requestFocus();
					}
					break;
				case 1:
					ImageView img_fav = (ImageView) view.findViewById(R.id.row_playlist_fav);
					if (img_fav != null) {
						img_fav.setFocusable(true);
						img_fav.requestFocus();
					} else {
						ImageView img_del = (ImageView) view.findViewById(R.id.row_playlist_del);
						if (img_del != null) {
							img_del.setFocusable(true);
							img_del.requestFocus();
						}
					}
					break;
				default:
					TextView defaultView = (TextView) view.findViewById(R.id.row_playlist_textview);
					if (defaultView != null) {
						defaultView.setFocusable(true);
						defaultView.requestFocus();
					}
					break;
			}
		}
	}

	private void setListener() {
		if (layout != null) {
			if (playlist_num != null) {
				// Starts from MusicPlayMonitor's count; each page load overwrites it with the
				// service count.
				playlist_num.setText("共有" + MusicPlayMonitor.getInstance().getPlayListCountSyn() + "首歌");
			}
			if (listview != null) {
				listview.setFocusable(true);
				listview.requestFocus();
				DialogCallback callBack = new DialogCallback() {
					@Override
					public void excute(int pos) {
						System.out.println("pos:" + pos);
						listview.requestFocus();
						// A position at or past the adapter's row count means the move went beyond
						// the last row, so the next page loads, wrapping to 0 from the last page.
						if (pos >= adapter.getCount()) {
							int curPage = adapter.getCurPage();
							int count = MusicPlayMonitor.getInstance().getPlayListCountSyn();
							int countPage;
							if (count % 10 == 0) {
								countPage = count / 10;
							} else {
								countPage = count / 10 + 1;
							}
							if (curPage == (countPage - 1)) {
								changeShowPage(0);
								Log.d(TAG, "下一页  " + 0);
							} else {
								changeShowPage(curPage + 1);
								Log.d(TAG, "下一页  " + (curPage + 1));
							}
						} else {
							listview.setSelected(true);
							listview.setSelection(pos);
						}
					}
				};
				// The adapter is created here, so changeShowPage and the listeners need the
				// constructor to have run first.
				listview.setAdapter(adapter = new PlayListAdapter2(context, callBack, initPage));
			}

			listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					System.out.println("position:" + position);
					setfocus(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}

	public void setSelectPos(int position) {

	}

	/**
	 * Copies the range from begin up to min(end, size) into a new list, so the page does not
	 * change with the source list. A begin at or past the size gives an empty list: size 25, begin
	 * 20 and end 30 give indexes 20 to 24.
	 */
	public List getSubList(List data_list, int begin, int end) {
		List list = new ArrayList();
		if (begin < data_list.size()) {
			list.addAll(data_list.subList(begin, end > data_list.size() ? data_list.size() : end));
		}
		return list;
	}

	/**
	 * Passed to PlayListAdapter2; excute receives a row position.
	 */
	public static interface DialogCallback {
		void excute(int pos);
	}

}

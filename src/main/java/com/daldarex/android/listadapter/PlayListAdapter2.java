/*
 * Builds the rows for one page of a playlist dialog. Each row is cached by its page-local position
 * in viewMap, so getView hands back the same View until setData_list clears the cache. When
 * Player.isMyFav_tree is set, rows use the favorites layout with a delete button. Otherwise rows
 * use the ordinary layout with a favorite button that sends the request on a background thread. In
 * both layouts, tapping the title plays the song by its global index curPage*pageSize+position, so
 * curPage must match the page whose songs were passed to setData_list.
 */
package com.daldarex.android.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.musicapi.dao.SongDao;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.share.MyToast;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.util.FavoriteSongUtil;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;
import com.daldarex.android.activity.Player;
import com.daldarex.android.activity.UserinfoActivity;
import com.daldarex.android.activity.ui_do.UiDo;
import com.daldarex.android.dialog.Dialog_Playlist2;
import com.daldarex.android.filter.FilterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zentador.AndLessSrv;

/**
 * Adapter for one page of a playlist. Row position is page-local; the song's index in the whole
 * list is curPage*pageSize+position, so page 2, position 3 is index 23, shown as "24.".
 */
public class PlayListAdapter2 extends BaseAdapter 
{
	private static final String TAG=PlayListAdapter2.class.getSimpleName();
	protected SongDao songDao;
	//存放已删除歌曲的位置和歌曲id，用于在列表中显示灰色
	private HashMap<Integer,String> delsongInfo = new HashMap<Integer,String>();

	final protected Context ctx;

	/**
	 * getData_list returns this same instance, and setData_list only clears and refills it, so a
	 * caller holding the list sees each later page.
	 */
	protected List<Song> data_list = new ArrayList<Song>();

	/**
	 * Handler() binds to the looper of the thread that builds the adapter; the favorite thread
	 * posts its failure UI updates through it.
	 */
	protected Handler handler=new Handler();

	protected LayoutInflater inflater; 

	/**
	 * Rows are keyed by page-local position and the cached View is returned as is, with its
	 * listeners and greyed state. setCurPage leaves this map untouched; only setData_list empties
	 * it.
	 */
	protected HashMap<Integer,View> viewMap=new HashMap<Integer,View>();



	/**
	 * Example: curPage 0 and position 9 give global index 9, labelled "10.".
	 */
	private int pageSize = 10;
	private int curPage = -1;
	private Dialog_Playlist2.DialogCallback callback ;


	/**
	 * Shared by all rows: 0 when a title last took focus, 1 when a favorite or delete button did.
	 */
	protected Integer focusPosition = 0 ;

	protected boolean isDataChange = false ;

	private Toast toast  ; //添加收藏提示
	private Toast toast2;//删除提示

	//用于判断是否正在显示收藏提示
	private UiDo uiDo = null;

	/**
	 * The context must be an Activity because of the UiDo cast below, or construction throws
	 * ClassCastException. Both toasts are built once and reused by every row.
	 */
	public PlayListAdapter2(Context context,Dialog_Playlist2.DialogCallback callBack,int curPage)
	{
		this.callback = callBack ;
		this.ctx=context;
		this.curPage = curPage ;
		this.inflater=LayoutInflater.from(ctx);


		toast=MyToast.makeMyToast(ctx, R.string.add_favorite_success, Toast.LENGTH_SHORT);
		toast2=MyToast.makeMyToast(ctx, "删除成功", Toast.LENGTH_SHORT);
		uiDo = new UiDo((Activity)context);
	}


	public Integer getFocusPosition() {
		return focusPosition;
	}


	public void registerCallBack(Dialog_Playlist2.DialogCallback callback)
	{
		this.callback = callback ;
	}

	public List<Song> getData_list() {
		return data_list;
	}


	/**
	 * A null or empty list leaves the page empty. Clearing viewMap makes the next getView inflate
	 * fresh rows, but delsongInfo is kept because it is keyed by global index.
	 */
	public void setData_list(List<Song> dataList) {

		//重要的是这个songlist的引用不能改变
		Log.d(TAG, "set datalist ");
		this.data_list.clear();
		if (dataList!=null && dataList.size()>0)
			this.data_list.addAll(dataList);
		viewMap.clear();
	}


	public boolean isDataChange() {
		return isDataChange;
	}


	public void setDataChange(boolean isDataChange) {
		this.isDataChange = isDataChange;
	}



	public int getCurPage() {
		return curPage;
	}


	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}


	public int getCount()
	{
		TextView textView = new TextView(ctx);
		textView.setText("没有数据");
		// This is the size of the current page only, not of the whole playlist.
		return (data_list == null||data_list.size()==0)?0:data_list.size();
	}

	public Object getItem(int position) {
		//这里不使用分页，直接就使用listdata的表了
		return data_list.get(position);  

	}


	public long getItemId(int position) {
		return position;
	}

	private  Integer initPos;

	public void setInitPos(Integer i) {
		initPos = i;
	}


	/**
	 * convertView is passed on, but both builders inflate a new layout. A row whose build throws
	 * is replaced by a blank View that is not cached, so the next call for that position tries to
	 * build it again.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{ 
		View row=null;

		try{

			if (viewMap.containsKey(position)) {
				row= viewMap.get(position);

			} else {
				// The layout is chosen when the row is first built, and a cached row keeps it even
				// if the flag changes later.
				if (Player.isMyFav_tree)
				{
					row = InitView2(position, convertView, parent);
				}
				else
				{
					row = InitView(position, convertView, parent);
				}

				//注册view
				viewMap.put(position, row);
			}

		}catch(Exception ex)
		{
			row = new View(ctx);
		}


		return row;
	} 


	protected View InitView(final int position, View convertView, ViewGroup parent) throws Exception 			
	{
		if(inflater==null)
			inflater=LayoutInflater.from(ctx);
		View row=inflater.inflate(R.layout.playlist_adapter, null);	
		row.setFocusable(true);

		TextView text_Song = (TextView) row.findViewById(R.id.row_playlist_textview);
		ImageView image_fav = (ImageView) row.findViewById(R.id.row_playlist_fav);
		final Song song = data_list.get(position);
		//判断是否已收藏
		if (MusicPlayMonitor.getInstance().hasUserFavorite(song)) {
			// Songs that are already favorites get a disabled button drawn in its clicked state.
			image_fav.setClickable(false);
			image_fav.setBackgroundResource(R.drawable.btn_listmusic_fav_clicked);
		} else {
			image_fav.setFocusable(true);
		}


		text_Song.setFocusable(true);
		text_Song.setText(new StringBuilder(String.valueOf(curPage*pageSize+position+1)).append(". ").append(song.getName()).toString());

		text_Song.setOnClickListener(new android.view.View.OnClickListener() {
			//播放歌曲

			public void onClick(final View v) {
				DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService() {
					// Before switching songs, this reports how many seconds of the current song
					// were played and closes its play statistics. Then it plays the song at this
					// row's global index.
					public void execute(IMusicService service) throws Exception {
						//结束上一首的播放统计
						int curSecond = service.getCurSecond();
						Cwtv_StatisticUtil.setSongPlayParam("play_time", String.valueOf(curSecond));
						Cwtv_StatisticUtil.endPlay(String.valueOf(AndLessSrv.blockTimes),"N","Y");

						service.play(curPage*pageSize+position,0);
						Log.d(TAG, "现在开始播放歌曲位置"+(curPage*pageSize+position));

					}
				});	
			}
		});

		text_Song.setOnFocusChangeListener(new View.OnFocusChangeListener()  {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
				{
					focusPosition = 0 ;
				}

			}
		});


		//收藏音乐
		image_fav.setOnClickListener(new android.view.View.OnClickListener() {


			public void onClick(final View v) {

				// While the favorite reminder is showing, taps on the button are ignored.
				if (uiDo.isShowFavRemindToast()){
					return;
				}

				// A user who is not logged in is sent to the user info screen, and the button is
				// left enabled.
				if (!HycsUser.getCurHycsUser(ctx).isLogin())
				{
					Intent i = new Intent(ctx, UserinfoActivity.class);
					ctx.startActivity(i);
					MyToast.makeMyToast(ctx, R.string.need_login, Toast.LENGTH_LONG).show();
					return ;
				}
				//把自己按钮变成不可用
				v.setClickable(false);
				// The button stays disabled and drawn as clicked while the request runs, so a
				// second tap cannot start another request. Only the two failure paths below enable
				// it again.
				v.setBackgroundResource(R.drawable.btn_listmusic_fav_clicked);




				// The row's own song, taken when the row was built, not the page data, which the UI
				// thread may replace while the request runs.
				if (!MusicPlayMonitor.getInstance().hasUserFavorite(song)) {

					new Thread() {
						public void run() {
							try {


								int result = FavoriteSongUtil.addSongFavorite(ctx, song.getId()+"");
								// A result of 0 counts as success. Any other value, or an
								// exception, takes a failure path that restores the button and
								// runs the favorite network test.
								if (result == 0) {

									Cwtv_StatisticUtil.cwtv_songcol(song.getId()+"", Player.categorytype, Player.roadids, Player.menuid, "1");

									//显示收藏成功
									toast.show();
									//通知网络已连接
									if (!MusicPlayMonitor.getInstance().getInternetFlag()){
										// A successful request shows the network works, so the
										// connected broadcast is sent and the flag is set. The
										// flag check keeps the broadcast from repeating.
										ctx.sendBroadcast(new Intent(FilterFactory.BOARDCAST_NET_CONNECTED));
										MusicPlayMonitor.getInstance().setInternetFlag(true);

									}

									//记录用户收藏
									MusicPlayMonitor.getInstance().RecordUserFav(song);
								} else {
									//收藏失败
									handler.post(new Runnable() {

										// View changes are posted to the handler because this code
										// runs on the worker thread.
										public void run() {
											MyToast.makeMyToast(ctx, R.string.add_favorite_failure, Toast.LENGTH_SHORT).show();
											//恢复按钮可用
											v.setClickable(true);
											v.setBackgroundResource(R.drawable.btn_listmusic_fav);

										}
									});

									DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_FAV);
								}

							} catch (Exception e) {
								handler.post(new Runnable() {

									public void run() {
										MyToast.makeMyToast(ctx, R.string.add_favorite_failure, Toast.LENGTH_SHORT).show();
										//恢复按钮可用
										v.setClickable(true);
										v.setBackgroundResource(R.drawable.btn_listmusic_fav);
									}
								});

								DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_FAV);
							}
						}
					}.start();

				}



			}
		});



		image_fav.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
				{
					focusPosition = 1 ;
				}

			}
		});


		return row;
	}

	/**
	 * Favorites layout: the title plays the song, and the delete button greys the row and records
	 * the deletion in delsongInfo under the global index.
	 */
	protected View InitView2(final int position, View convertView, ViewGroup parent) throws Exception 			
	{
		if(inflater==null)
			inflater=LayoutInflater.from(ctx);
		View row=inflater.inflate(R.layout.playlist_adapter2, null);	
		row.setFocusable(true);

		TextView text_Song = (TextView) row.findViewById(R.id.row_playlist_textview);
		ImageView image_del = (ImageView) row.findViewById(R.id.row_playlist_del);
		//如果某一条被删除，先把按钮置成灰色不可按的

		if (delsongInfo.containsKey(curPage*pageSize+position))
		{
			// Deletion is looked up by global index. A row rebuilt for the same page therefore
			// comes back greyed, with an alpha of 21 out of 255.
			image_del.setClickable(false);
			image_del.setBackgroundResource(R.drawable.btn_listmusic_deled);
			text_Song.setTextColor(Color.argb(21, 255,255, 255));
			text_Song.setClickable(false);
		} else {
			image_del.setFocusable(true);
			text_Song.setTextColor(Color.argb(255, 255,255, 255));
			text_Song.setClickable(true);
		}

		final Song song = data_list.get(position);


		text_Song.setText(new StringBuilder(String.valueOf(curPage*pageSize+position+1)).append(". ").append(song.getName()).toString());

		text_Song.setOnClickListener(new android.view.View.OnClickListener() {
			//播放歌曲

			public void onClick(final View v) {
				DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService() {
					public void execute(IMusicService service) throws Exception {
						// This is checked again when the tap is handled, because the row may have
						// been deleted after this listener was attached.
						if (!delsongInfo.containsKey(curPage*pageSize+position))
						{
							//结束上一首的播放统计
							int curSecond = service.getCurSecond();
							Cwtv_StatisticUtil.setSongPlayParam("play_time", String.valueOf(curSecond));
							Cwtv_StatisticUtil.endPlay(String.valueOf(AndLessSrv.blockTimes),"N","Y");

							service.play(curPage*pageSize+position,0);
						}

					}
				});	
			}
		});

		text_Song.setOnFocusChangeListener(new View.OnFocusChangeListener()  {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
				{
					focusPosition = 0 ;
				}

			}
		});


		//删除音乐
		image_del.setOnClickListener(new android.view.View.OnClickListener() {


			public void onClick(final View v) {
				IMusicService musicservice=DaldaRexApplication.getService();
				// The song at the service's current position cannot be deleted. For example, on
				// curPage 1 the row at position 2 (index 12) is refused while song 12 is playing.
				if (musicservice.getCurPosition()==(curPage*pageSize+position)) {
					MyToast.makeMyToast(ctx, "当前播放歌曲不能删除", Toast.LENGTH_SHORT).show();
					return;
				}

				// The row is greyed before the map check. The check makes a second tap skip the
				// removal, the toast and the statistics, so each index is removed only once.
				v.setClickable(false);
				v.setBackgroundResource(R.drawable.btn_listmusic_deled);
				text_Song.setTextColor(Color.argb(21, 255,255, 255));
				text_Song.setClickable(false);
				if (!delsongInfo.containsKey(curPage*pageSize+position)) {
					delsongInfo.put(curPage*pageSize+position, String.valueOf(data_list.get(position).getId()));
					//更新本地收藏列表
					MusicPlayMonitor.getInstance().RemoveUserFav(data_list.get(position));
					//给个提示	
					toast2.show();
					// The final "2" marks a removal; adding a favorite passes "1".
					Cwtv_StatisticUtil.cwtv_songcol(data_list.get(position).getId()+"", Player.categorytype, Player.roadids, Player.menuid, "2");
				}


			}
		});



		image_del.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
				{
					focusPosition = 1 ;
				}

			}
		});


		return row;
	}


	/**
	 * Copies the range [begin, min(end, size)) into a new list, or returns an empty list when
	 * begin is at or past the end. For example, with size 25, begin 20 and end 30, items 20 to 24
	 * are copied. A negative begin, or an end below begin, throws from subList.
	 */
	public List getSubList(List data_list,int begin,int end )
	{
		List list = new ArrayList();
		if (begin<data_list.size()) {
			list.addAll(data_list.subList(begin, (end)>data_list.size()?data_list.size():(end)));
		}
		return list;

	}


	/**
	 * Returns the live map, so changes made by callers affect greying and playback in this
	 * adapter.
	 */
	public HashMap<Integer, String> getDelsongInfo() {
		return delsongInfo;
	}
}

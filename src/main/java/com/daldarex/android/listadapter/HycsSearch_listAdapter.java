/*
 * Shows song search results five at a time in a list and fetches more pages from the server as the
 * user pages forward. The constructor runs the first search on a worker thread, records search
 * statistics, and posts the result to the main thread through handler. data_list collects every
 * page fetched so far, and current_list holds the page on screen. setCurrentPage either cuts the
 * requested page out of data_list or downloads it when it is not yet held. Row clicks play the
 * merged list, add a favorite or open an artist search, and page totals are reported through
 * ListViewCallback.
 */
package com.daldarex.android.listadapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.Artist;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.share.MyToast;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.util.FavoriteSongUtil;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;
import com.daldarex.android.activity.AbstractActivity;
import com.daldarex.android.activity.Player;
import com.daldarex.android.activity.SearchResultList;
import com.daldarex.android.activity.UserinfoActivity;
import com.daldarex.android.activity.ui_do.UiDo;
import com.daldarex.android.filter.FilterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class:HycsSearch_listAdapter
 * Description:分页显示搜索结果的Adapter.
 */
public class HycsSearch_listAdapter extends  BaseAdapter implements IGridViewPage{

	private static final String TAG = HycsSearch_listAdapter.class.getSimpleName(); //Log标签
	private static final String CLASSTAG = HycsSearch_listAdapter.class.getSimpleName();
	/**
	 * Pages are appended in the order they are fetched, so currentPage*pageSize+position is a
	 * song's index here; the play action and the rank label both rely on this.
	 */
	private List<Song> data_list = new ArrayList<Song>();//代表初始的搜索结果记录,用以合成全部当前显示记录.
	protected List<Song> current_list;//代表当前页面的记录
	/**
	 * Set once the first search ends, whether it succeeded or failed; getCount shows the
	 * empty-result view only after this, so the view does not appear while loading.
	 */
	private Boolean isInitial = false;
	/**
	 * Becomes true when a fetch returns fewer than pageSize songs or none at all; setCurrentPage
	 * then wraps requests past the last page back to page 0.
	 */
	private Boolean dataEnd  = false;
	private RatingBar ratingbar;
	protected Handler handler = new Handler();
	private LinearLayout singerlayout;//歌手
	private TextView nodatainfo;
	private LinearLayout songlayout;
	private ImageView img_flag_search;//是否同一歌手
	/**
	 * Set by SearchFocusListener: 1 for the song area, 2 for the singer area, 0 for the favorite
	 * button.
	 */
	private int focusPositon = 1;
	private int resourcId;
	private TextView orderid;//序号
	private TextView songname;//歌曲名
	private TextView singername;//歌手
	private ImageView imgbtn_fav;//收藏
	private LayoutInflater inflater;//布局填充器
	private int currentPage = 0;
	private Context ctx;//上下文
	private ListViewCallback callBack;//回调接口
	private Toast toast;
	private Dialog dialog = null;
	private final static int CHOOSE_TYPE_SONG = 1;//点击的是歌曲项
	private final static int CHOOSE_TYPE_SINGER = 2;//点击的是歌手项
	private final static int CHOOSE_TYPE_ALBUM = 3;//点击的是专辑项
	private final static int CHOOSE_TYPE_ADDLIST = 4;//点击的是添加到播放列表
	private final static int CHOOSE_TYPE_FAVORITE = 5;//点击的是收藏歌曲
	private String searchKey;//搜索关键词
	private int searchpos = 3;
	private UiDo uiDo = null;

	private int pageSize = 5;//每页5个歌曲
	/**
	 * Counts the pages fetched so far, starting at 1 for the initial page and growing only when a
	 * next-page fetch returns songs.
	 */
	private int pageCount = 1; //共几页
	/**
	 * Caches row views by absolute index, not by page position, so returning to a page reuses the
	 * rows built for it; nothing here ever removes entries.
	 */
	protected HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

	
	public HycsSearch_listAdapter(Context context,int res,LayoutInflater inflater,String searchKey,final int searchpos,final ListViewCallback callBack,Dialog mydialog){
		dialog = mydialog;
		this.ctx = context;
		toast= MyToast.makeMyToast(ctx, "收藏成功", Toast.LENGTH_SHORT);
		this.resourcId = res;
		this.inflater = inflater;
		this.searchKey = searchKey;
		this.callBack = callBack;
		this.searchpos = searchpos;
		// The context must be an AbstractActivity, and later casts also require it to be a
		// SearchResultList.
		final AbstractActivity activity = ((AbstractActivity)context);
		uiDo = new UiDo((Activity) ctx);
		//歌名搜索
		activity.SetIndicator(true);
		
		// The search is a network call, so it runs off the main thread; handler was created on the
		// constructing thread, and all view and list updates are posted back through it.
		new Thread(){
			@Override
			public void run(){
				long begintime = System.currentTimeMillis();
				try {
						System.out.println("searchpos:  " + searchpos);
						MusicList musicList = MusicApi.songSearch(searchKey, 0, pageSize,searchpos,false);
						final List data_listinitial = musicList.getSongs();
						//数据上报
						String search_time=String.valueOf((System.currentTimeMillis()-begintime)/1000);
						String ishotStr = "N";
						if(((SearchResultList)ctx).isHot())
							ishotStr = "Y";
						String isgetresult;
						if(data_listinitial.size()>0)
							isgetresult = "Y";
						else
							isgetresult = "N";
						String columnstr = searchpos == 1?"artist":"song";
						Cwtv_StatisticUtil.cwtv_searchstat(searchKey, columnstr, search_time,"N", ishotStr, isgetresult);
						handler.post(new Runnable(){

							public void run() {
									isInitial = true;
									activity.SetIndicator(false);
									data_list.addAll(data_listinitial);
									// data_list received copies of the references through addAll,
									// so a later current_list.clear() in setCurrentPage empties
									// only this page list, not data_list.
									current_list = data_listinitial;
									notifyDataSetChanged();
									if(data_list!=null){
										// For example, 3 results with pageSize 5 means there is no
										// second page, so dataEnd is set and a total of pageCount
										// (1) is reported.
										if(data_list.size()<pageSize){
											System.out.println("data_list.size():"+data_list.size());
											dataEnd=true;
										}
										// A successful search shows the network is reachable, so
										// the connected broadcast is sent once and the flag is
										// raised to prevent repeats.
										if(!MusicPlayMonitor.getInstance().getInternetFlag()) //网络已经连通
										{
											ctx.sendBroadcast(new Intent(FilterFactory.BOARDCAST_NET_CONNECTED));
											MusicPlayMonitor.getInstance().setInternetFlag(true);
										}
									}
									// While more data may exist, one extra page is reported so the
									// host's scroll view lets the user page forward and trigger a
									// fetch.
									if(dataEnd)
										callBack.excuteChangeScrollView(pageCount, currentPage);
									else
										callBack.excuteChangeScrollView(pageCount+1, currentPage);
							}
						});
				} catch (final Exception e) {
					e.printStackTrace();
					handler.post(new Runnable(){

						public void run() {
								isInitial = true;
								activity.SetIndicator(false);
								//数据上报
								String search_time=String.valueOf((System.currentTimeMillis()-begintime)/1000);
								String ishotStr ;
								if(((SearchResultList)ctx).isHot())
									ishotStr = "Y";
								else 
									ishotStr = "N";
								String isgetresult = "N";
								String columnstr = searchpos == 1?"artist":"song";
								Cwtv_StatisticUtil.cwtv_searchstat(searchKey, columnstr, search_time,"N", ishotStr, isgetresult);
								notifyDataSetChanged();
						}
					});
					// Runs on the worker thread after the failure update has been posted.
					DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_QUERY);
				}
			}
		}.start();
		
	}
	
	
	/**
	 * Inflates a new row on every call and ignores convertView; reuse happens through viewMap in
	 * getView. The row fields are overwritten on each call, so they only refer to the views of the
	 * row built last.
	 */
	protected View InitView(final int position, View convertView, ViewGroup parent){
		final View row = inflater.inflate(resourcId, null);
		songlayout=(LinearLayout)row.findViewById(R.id.search_song_layout);
		singerlayout=(LinearLayout)row.findViewById(R.id.search_singer_layout);
		orderid = (TextView) row.findViewById(R.id.search_orderid);
		songname = (TextView) row.findViewById(R.id.songname);
		singername = (TextView) row.findViewById(R.id.singername);
		ratingbar = (RatingBar) row.findViewById(R.id.search_ratingbar);
		imgbtn_fav = (ImageView) row.findViewById(R.id.search_fav);
		img_flag_search = (ImageView) row.findViewById(R.id.img_flag_search);
		final Song song = current_list.get(position);
		if(song == null) System.out.println("song = null");
		else{
			//歌曲排名
			orderid.setText(currentPage*pageSize+position+1+".");
			//歌名
			if(song.getName()!=null)
				songname.setText(song.getName());
			else songname.setText("未知");
			//歌手
			StringBuffer nameStr=new StringBuffer();
			if(song.getArtists()!=null){
				for(Artist artist:song.getArtists()){
					nameStr.append(artist.getmArtist().name);
					nameStr.append(" ");
				}
				if(nameStr.length()>0){
					singername.setText(nameStr.toString().trim());
				}else
					singername.setText("未知");
			}else
				singername.setText("未知");
			//评分
			if(song.getmSong().globalheat!=null&&!song.getmSong().globalheat.equals("")){
				// Integer arithmetic: a heat of 600 gives 3000/1000 = 3 stars, and 999 gives 4. A
				// non-numeric value throws, and getView then returns an empty View for the row.
				ratingbar.setRating(Integer.parseInt(song.getmSong().globalheat) * 5/1000);
			}
			//是否同一歌手
			if(!searchKey.equals(nameStr.toString().trim())){
				img_flag_search.setVisibility(View.VISIBLE);
			}
			//设置歌曲点击播放监听器
			songlayout.setOnClickListener(new SearchClickListener(CHOOSE_TYPE_SONG,null,song,position));
			// The displayed artist text becomes the keyword for the artist search started in
			// onClick.
			singerlayout.setOnClickListener(new SearchClickListener(CHOOSE_TYPE_SINGER,singername.getText().toString(),song,position));
			imgbtn_fav.setOnClickListener(new SearchClickListener(CHOOSE_TYPE_ADDLIST,null,song,position));
			songlayout.setOnFocusChangeListener(new SearchFocusListener(1));
			singerlayout.setOnFocusChangeListener(new SearchFocusListener(2));
			imgbtn_fav.setOnFocusChangeListener(new SearchFocusListener(4));
		}
		
		return row;
		
	}
	
	public int getCount() {
		int count = 0 ;
		// Besides counting, this toggles the empty-result view on the hosting SearchResultList.
		if(current_list==null ||current_list.size()==0 ){
			count = 0;
			if(isInitial)
				((SearchResultList) ctx).findViewById(R.id.nodatainfo).setVisibility(View.VISIBLE);
		}else{
			count = current_list.size();
			((SearchResultList) ctx).findViewById(R.id.nodatainfo).setVisibility(View.GONE);
		}
			
		return count;
	}
	
	public Object getItem(int position) {
		return data_list.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = null;
		// Uses the absolute index, so position 0 on page 1 and position 0 on page 0 get separate
		// cache entries.
		if (viewMap.containsKey(currentPage*pageSize+position)) {
			row = viewMap.get(currentPage*pageSize+position);
		} else {
			try {
				row = InitView(position, convertView, parent);
				if(row==null){ 
					System.out.println("row = null");
					row= new View(ctx);
				}
				else
					viewMap.put(currentPage*pageSize+position, row);
			}
			catch (Exception e) {
				System.out.println("getview exception");
				e.printStackTrace();
				row= new View(ctx);
			}
		}
		return row;
	}

	/**
	 * 切换到指定页
	 */
	public void setCurrentPage(int current) {
		// Wraps around at the end: with pageCount 3 and dataEnd set, showNextPage from page 2 asks
		// for page 3, which becomes page 0.
		if(dataEnd&&current>=pageCount) {
			current=0;
			Log.d(TAG,"current has change to zero");
		}
		if (currentPage != current){
			currentPage = current;
			//算出当前页的曲目
			if (data_list.size() > pageSize*current){
				final AbstractActivity activity = ((AbstractActivity) ctx);
				activity.SetIndicator(true);
				if (current_list != null)
					current_list.clear();
				// getSubList clamps the end, so a short last page yields fewer than pageSize rows.
				current_list = getSubList(data_list, current * pageSize, (current+1) * pageSize);
				Log.d(TAG, "current_list size "+current_list.size());
	
				activity.SetIndicator(false);
				notifyDataSetChanged();
				
				callBack.excuteFocusPosition(0);
				if(dataEnd)
					callBack.excuteChangeScrollView(pageCount, currentPage);
				else
					callBack.excuteChangeScrollView(pageCount+1, currentPage);
			}else {
				//网络请求
				System.out.println("reloading nextpage");
				final AbstractActivity activity = ((AbstractActivity) ctx);
				activity.SetIndicator(true);
				new Thread() {
					@Override
					public void run() {
						try {
							MusicList musicList = MusicApi.songSearch(searchKey, currentPage, pageSize,searchpos,false);
							final List data_listpage = musicList.getSongs();
							handler.post(new Runnable() {
								public void run() {
									activity.SetIndicator(false);
									if (data_listpage != null && data_listpage.size() > 0) {
										//合成全部歌
										data_list.addAll(data_listpage);
										//显示歌
										current_list = data_listpage;
										// The page count grows only for a page that returned
										// songs.
										pageCount++;
										if(current_list.size()<pageSize){
											dataEnd=true;
										}
										notifyDataSetChanged();
										callBack.excuteFocusPosition(0);
										if(dataEnd)
											callBack.excuteChangeScrollView(pageCount, currentPage);
										else
											callBack.excuteChangeScrollView(pageCount+1, currentPage);
									}else{
										// An empty page marks the end and sends the user back to
										// page 0.
										dataEnd=true;
										setCurrentPage(0);
									}
								}
							});
						}catch (Exception e) {
							handler.post(new Runnable() {
								public void run() {
									isInitial = true;
									activity.SetIndicator(false);
									// Setting current_list to null makes getCount return 0 and
									// show the empty-result view.
									current_list = null;
									notifyDataSetChanged();
								}
							});
							DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_QUERY);
						}
					}
				}.start();
			}
		}
    }
	
	@Override
	/**
	 * 显示下一页
	 */
	public void showNextPage(){
		Log.d(TAG,"show nextpage "+(currentPage+1));
    	setCurrentPage(currentPage+1);
	}
	
	@Override
	/**
	 * 显示上一页
	 */
	public void showPrePage(){
    	// Does nothing on page 0.
    	if (currentPage >= 1){
			setCurrentPage(currentPage-1);
		}
    }
	/**
	 * 回调接口
	 */
	public interface ListViewCallback{
		public void excuteChangeImageView(ImageView imageSongName, boolean showOrHide);
		
		public void excuteFocusPositionOnLine(int position);
		
		public void excuteFocusPosition(int position);
		
		public void excuteChangeScrollView(int totalSize, int currentPage);
	}

	public int getCurrentPage() {
		return currentPage;
	}
	
	/**
	 * 获取分页子列表
	 * @param data_list 待分页的list
	 * @param begin 开始位置
	 * @param end 结束为止
	 */
	public List getSubList(List data_list,int begin,int end){
		if(begin < 0){
			begin = 0;
		}
		List list = new ArrayList();
		if(begin < data_list.size()){
			list.addAll(data_list.subList(begin, end > data_list.size() ? data_list.size() : end));
		}
		return list;
	}
	
	/**
	 * @Description:添加已选歌曲至云播放队列
	 * @param musicservice 播放器服务
	 */
	public void addSongToPlayList(IMusicService musicservice,Song song){
		try {
	        int curSongPosition = musicservice.getCurPosition();
	        List<Song> servicesongs = musicservice.getSongs();
	        servicesongs.add(song);
	        if(servicesongs.size()>100){
	        	if(curSongPosition == 0) //如果当前播放的音乐处于列表头,则删除第二个播放的音乐项
	        	{
	        		servicesongs.remove(1);
	        		Player.setPlayListChange(true);
	        	}
	        	else //否则删除第一条记录
	        		servicesongs.remove(0);
	        	musicservice.setSongs(servicesongs);
	        } 
	        
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}


	/**
	 * Each instance is bound to one row's action type, song and position within the page.
	 */
	private class SearchClickListener implements View.OnClickListener{
		private int type;
		private String keywords;
		private Song song;
		private int position;

		public SearchClickListener(int type, String keywords,Song song,int position) {
			this.type = type;		
			this.keywords = keywords;
			this.song = song;
			this.position = position;
		}
		
		/**
		 * 播放所有点播歌曲，切换播放界面
		 */
		@Override
		public void onClick(View v) {	
			switch (type) {
			case CHOOSE_TYPE_SONG:
				DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService() {
					@Override
					public void execute(IMusicService musicService)
							throws Exception {
						Player.isMyFav_tree = false;
						// The whole merged list is given to the service, so playback can go past
						// the page on screen.
						musicService.setSongs(data_list);
						// Index into the merged data_list, so page 2, position 3 plays item 13.
						musicService.play(currentPage*pageSize+position,0);
						MusicPlayMonitor.searchKey=searchKey; //记录用户选择的查询关键字
						MusicPlayMonitor.searchCount=data_list.size(); //记录用户选择查询记录数
						MusicPlayMonitor.searchpos=searchpos; //记录查询类型
					}
				});
				MusicPlayMonitor.getInstance().setPlayFlag(2);
				Intent i = new Intent(ctx, Player.class);
				ctx.startActivity(i);
				break;
			case CHOOSE_TYPE_ADDLIST:
				// Favoriting goes ahead only when isShowFavRemindToast returns false; otherwise
				// the click does nothing.
				if(!uiDo.isShowFavRemindToast()){
					if (!HycsUser.getCurHycsUser(ctx).isLogin()) {
						Intent in = new Intent(ctx,UserinfoActivity.class);
						ctx.startActivity(in);
						MyToast.makeMyToast(ctx, R.string.need_login, Toast.LENGTH_LONG).show();
					} else {
						// The button is disabled and shown as clicked before the request; both
						// failure paths restore it.
						v.setClickable(false);
						v.setBackgroundResource(R.drawable.btn_listmusic_fav_clicked);
						new Thread() {
							public void run() {
								try {
									int result = FavoriteSongUtil.addSongFavorite(ctx, String.valueOf(song.getId()));
									if (result == 0) { // 添加收藏成功
										Cwtv_StatisticUtil.cwtv_songcol(String.valueOf(song.getId()), "", "", ((SearchResultList)ctx).getMenuId(), "1"); //收藏歌曲动作-收藏成功
										toast.show();
										if(!MusicPlayMonitor.getInstance().getInternetFlag()) //网络已经连通
										{
											ctx.sendBroadcast(new Intent(FilterFactory.BOARDCAST_NET_CONNECTED));
											MusicPlayMonitor.getInstance().setInternetFlag(true);
										}
										MusicPlayMonitor.getInstance().RecordUserFav(song); //记录用户收藏操作
									} else {
										handler.post(new Runnable() {

											public void run() {
												MyToast.makeMyToast(ctx, R.string.add_favorite_failure, Toast.LENGTH_SHORT).show();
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
			break;
			// Handles the singer action. It opens an artist search (searchpos 1) only when the
			// artist differs from the current key, so the same search is not reopened.
			default:
				if(!searchKey.equals(keywords)){
					Intent intent = new Intent(ctx,SearchResultList.class);
					intent.putExtra("keywords", keywords);
					intent.putExtra("searchpos", 1);
					ctx.startActivity(intent);
				}else{
					break;
				}
			}
		}
	}
	
		/**
		 * 焦点监听器
		 */
		public class SearchFocusListener implements View.OnFocusChangeListener{
			private int type;
		
			public SearchFocusListener(int type) {
				this.type = type;
			}

			/**
			 * Records the position only when focus is gained; losing focus leaves the last value
			 * in place.
			 */
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					switch (type) {
					case 1:
						focusPositon = 1;
						break;
					case 2:
						focusPositon = 2;
						break;
					case 4:
						focusPositon = 0;
						break;
					default:
						break;
					}
				}
			}
			
		}
		public int getFocusPositon() {
			return focusPositon;
		}

}

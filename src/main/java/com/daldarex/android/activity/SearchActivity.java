/*
 * Runs a search screen with an on-screen keyboard and two rows of hot-singer entries, each of
 * which opens SearchResultList with a keyword. The base class's hooks fill it in: setContent
 * inflates the layout, findViewsById binds views and registers a receiver that keeps a network
 * icon current, and initView wires the song/singer radio group and fills the hot-singer rows from
 * a comma-separated preference. A background thread in initView may fetch artists and rewrite that
 * preference and its timestamp, which only initView reads. The fields searchpos (1 singer, 2 song)
 * and isHot are shared state that search() copies into the intent.
 */
package com.daldarex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvazo.android.basic.HycsPreferences;
import com.norvazo.android.business.musicapi.Artist;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.share.BorderTextView;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.norvazo.android.util.NetworkDetection;
import com.norvazo.android.widget.CustomMenuView;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;
import com.daldarex.android.dialog.Dialog_About;
import com.daldarex.android.dialog.Dialog_Help;
import com.daldarex.android.filter.FilterFactory;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AbstractActivity{
	private static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * Flipped by switchCaps; while true, inputkey upper-cases each key label before appending it.
     */
    private boolean isCaps;
    private EditText searchWord;
    private RadioGroup radioGroup;
    private CustomMenuView customMenu;
	private RadioButton radio_key_singer;
	private RadioButton radio_key_song;
	private LinearLayout hotsearchLayout_line1;
	private LinearLayout hotsearchLayout_line2;
	/**
	 * Set true by a hot-singer tap and false by confirm, then sent as the "isHot" extra.
	 */
	private boolean isHot;
	/**
	 * Created only when the network icon exists, so onDestroy unregisters it only when non-null.
	 */
	private NetWorkBroadcastReceiver mReceiver;
	/**
	 * Replaced by the background thread in initView with the fetched artist list.
	 */
	private List<Artist>  starList = new ArrayList<Artist>();
	private Handler handler = new Handler();
	/**
	 * Search mode sent as "searchpos": 1 searches singers, 2 searches songs; starts in song mode.
	 */
	private int searchpos = 2;
	private Button but;
	/**
	 * Looks up the views that initView and the key handlers use, so those null fields must be set
	 * here first; the base implementation runs last.
	 */
	@Override
    protected void findViewsById() {
		hotsearchLayout_line1 = (LinearLayout)findViewById(R.id.hotsearchLayout_line1);
		hotsearchLayout_line2 = (LinearLayout)findViewById(R.id.hotsearchLayout_line2);
		searchWord = (EditText)findViewById(R.id.search_word);
		this.radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		radio_key_singer = (RadioButton)findViewById(R.id.radio_key_singer);
		radio_key_song = (RadioButton)findViewById(R.id.radio_key_song);
    	this.searchWord.requestFocus();
    	// After focus is requested the field is made non-focusable; its text is changed through
    	// the key handlers below.
    	searchWord.setFocusable(false);
    	
    	
    	final ImageView home_net_icon = (ImageView) findViewById(R.id.home_net_icon);
		if (home_net_icon != null) {
			boolean isUseWifi = NetworkDetection.isCheckWifiConnect(this);
			boolean isNetConnect = MusicPlayMonitor.getInstance()
					.getInternetFlag();
			// Icon choice: connected over Wi-Fi gives top_wifi, connected otherwise gives
			// top_wired_conn, and without a connection the matching "_not" icon is shown.
			if (isNetConnect) {
				home_net_icon.setImageResource(isUseWifi ? R.drawable.top_wifi
						: R.drawable.top_wired_conn);
			} else {
				home_net_icon
						.setImageResource(isUseWifi ? R.drawable.top_wifi_not
								: R.drawable.top_wired_conn_not);
			}

			
			// The receiver holds the icon so it can switch it on later network changes; this
			// registration is paired with the unregister in onDestroy.
			mReceiver = new NetWorkBroadcastReceiver(SearchActivity.this, home_net_icon);
			SearchActivity.this.registerReceiver(mReceiver,
					FilterFactory.getFilter(FilterFactory.EnumFilter.NetworkFilter));
		}
    	
    	
    	super.findViewsById();
    }
	@Override
    protected void setAdapter() {
		super.setAdapter();
    }
	/**
	 * Logs native heap use in megabytes, then inflates the layout whose views findViewsById looks
	 * up.
	 */
	@Override
    protected void setContent() {
		Log.d(TAG, "开始启动Search：" + Debug.getNativeHeapAllocatedSize() / 1024.0 / 1024.0+"M");
        setContentView(R.layout.hycssearch);
        super.setContent();	
    }
	
	@Override
    protected void setListener() {
        super.setListener();
    }
	/**
	 * Depends on findViewsById having set radioGroup, searchWord and both hot-search rows.
	 */
	@Override
    protected void initView() {
		this.radioGroup.setOnCheckedChangeListener(
        		new RadioGroup.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The singer button selects mode 1; any other checked id falls back to
						// song mode 2.
						if(checkedId == R.id.radio_key_singer){
							searchWord.setHint("歌手名，简拼搜索");
							searchpos = 1;
							System.out.println("singer------------");
						}
						else{
							searchWord.setHint("歌曲名，简拼搜索");
							searchpos = 2;
						}
					}
        		}
        );
		// Stored format is names each followed by a comma, as written by saveHotsingers; a missing
		// or empty value uses the built-in list.
		String hotsingersStr = HycsPreferences.getString_DefaultPreference(DaldaRexApplication.myContext, "hotsinger");
		if(hotsingersStr == null || hotsingersStr.length() == 0){
			hotsingersStr = "王菲,樊凡,任贤齐,张靓颖,凤凰传奇,小沈阳,DJ Payback,慕容晓晓,刘德华,"+
    		"手机铃声,张杰,郑源,六哲,刀郎,杨幂,姜玉阳,林俊杰,黄小琥,罗志祥,DJ小可,信乐团,阿悄,杨丞琳,";
		}
		if(hotsingersStr != null && hotsingersStr.length() > 0)
		{
    		// split drops the trailing empty piece left by the final comma. The loops below read
    		// indexes 0 to 22; a shorter list leaves the rest of the places empty.
    		String[] hotsingers = hotsingersStr.split(",");
    		int i = 0;
    		StringBuilder allsingerstr = new StringBuilder();
    		// First row takes up to 11 names into children 1 to 11; child 0 is left untouched.
    		for(i = 0 ; i < 11 && i < hotsingers.length; i++)
    		{
				TextView view = (TextView)hotsearchLayout_line1.getChildAt(i + 1);
    			view.setText(hotsingers[i]);
    			allsingerstr.append(hotsingers[i]);
    			
				view.setOnClickListener(new SearchListener(SearchActivity.this, hotsingers[i]));	    			
    		}
    		// estimate the pixel width of the first line; wide characters count full, narrow ones half
    		int ecount = (allsingerstr.toString().length() * 3 - allsingerstr.toString().getBytes().length) / 2;
    		// On Android's UTF-8 default charset a one-byte character adds 2 to length*3 minus
    		// byte count and a three-byte character adds 0, so ecount is the number of narrow
    		// characters. Example for a line holding only "DJ小可": length 4, 8 bytes, ecount (12 -
    		// 8) / 2 = 2, width 2*23 + 457 + 2*23/2 = 526.
    		int width = (allsingerstr.toString().length() - ecount) * 23 + 457 + ecount  * 23 / 2;
    		
    		System.out.println("width:" + width);
    		// When the estimate passes 1260, child 10, which holds the tenth name, is hidden.
    		if(width > 1260){
    			hotsearchLayout_line1.getChildAt(10).setVisibility(View.GONE);
    		}
    		// Second row takes names 11 to 22 into children 0 to 11, so both rows show at most 23
    		// names.
    		for(i = 11 ; i < 23 && i < hotsingers.length; i++)
    		{
				BorderTextView view = (BorderTextView)hotsearchLayout_line2.getChildAt(i - 11);
    			view.setText(hotsingers[i]);
				view.setOnClickListener(new SearchListener(SearchActivity.this, hotsingers[i]));
    		}
    		// Starts focus on the first hot-singer entry.
    		hotsearchLayout_line1.getChildAt(1).requestFocus();
	    	
    		// refresh the stored hot singers when they are missing or at least three days old
    		new Thread(){
    			public void run() {
    				try {
    					String updatetime = HycsPreferences.getString_DefaultPreference(DaldaRexApplication.myContext, "updatetime");
    					if (updatetime != null && updatetime.length() > 0) {
    						// Whole days elapsed, truncated: 2 days 23 hours gives 2 and skips the
    						// fetch, 3 days gives 3 and fetches.
    						if ((System.currentTimeMillis() - Long.parseLong(updatetime)) / (1000 * 60 * 60 * 24) >= 3) {
    						    starList = MusicApi.getHotArtists(0, 23);
    						    // Only a non-empty result is saved, so a null or empty fetch keeps
    						    // the old string and timestamp and a later initView tries again.
    						    if (starList != null && starList.size() > 0) {
    						    	saveHotsingers(starList);
    							}
    						}				
    					}else{
						    starList = MusicApi.getHotArtists(0, 23);
						    if (starList != null && starList.size() > 0) {
						    	saveHotsingers(starList);
							}
    					}
    				} catch (Exception e) {
						// Any failure, including a stored timestamp that is not a number, is
						// reported with this screen's menu id and otherwise ignored.
						Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.search_gethotsinger, e.getMessage(), getMenuId());
    				}
    			}
    		}.start();  
		}	
    }
	@Override
    protected void onPause() {
		super.onPause();
    }
	/**
	 * Each return to the screen clears the typed keyword and refocuses the first hot-singer entry
	 * if it has text; errors from that or showUser are ignored so the base onResume still runs.
	 */
	@Override
    protected void onResume() {
		if(searchWord != null){
			searchWord.setText("");
		}
		try{
			if(((TextView)hotsearchLayout_line1.getChildAt(1)).getText().length() > 0){
				hotsearchLayout_line1.getChildAt(1).requestFocus();
			}
			showUser();
		}catch(Exception e){
			
		}
		super.onResume();
		Log.d(TAG, "开始启动Search：" + Debug.getNativeHeapAllocatedSize() / 1024.0 / 1024.0+"M");
    }
	@Override
    protected void onStop() {
		super.onStop();
    }
 
    /**
     * Back finishes the activity and asks for garbage collection, logging free memory before and
     * after; the event is still handed to the base class.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Log.d(TAG, " before finish activity" +  Runtime.getRuntime().freeMemory() / 1024.0 / 1024.0 + "M");
    		finish();
    		System.gc();
    		Log.d(TAG, "finish activity" +  Runtime.getRuntime().freeMemory() / 1024.0 / 1024.0 + "M");
	    }
    	return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * Appends the pressed key's label to the keyword; with caps on, a key labelled "b" adds "B".
	 */
	public void inputkey(View view) {//输入搜索关键词
		Button button = (Button)view;
		String word = this.searchWord.getText().toString();
		String value = button.getText().toString();
		if(this.isCaps)value = value.toUpperCase();
		this.searchWord.setText(word+value);
    }
    
    /**
     * Drops the last character; an empty keyword is left as it is.
     */
    public void delete(View view) {//删除
		String word = this.searchWord.getText().toString();
		if(word.length()>=1){
			String lastword = word.substring(0, word.length()-1);
			this.searchWord.setText(lastword);
		}
    }
    
    /**
     * Flips caps and relabels the a to z keys to match, so the labels show the case inputkey will
     * append.
     */
    public void switchCaps(View view) {//大写
    	this.isCaps = !this.isCaps;
    	if(this.isCaps){
    		((Button)findViewById(R.id.keyboard_a)).setText("A");
    		((Button)findViewById(R.id.keyboard_b)).setText("B");
    		((Button)findViewById(R.id.keyboard_c)).setText("C");
    		((Button)findViewById(R.id.keyboard_d)).setText("D");
    		((Button)findViewById(R.id.keyboard_e)).setText("E");
    		((Button)findViewById(R.id.keyboard_f)).setText("F");
    		((Button)findViewById(R.id.keyboard_g)).setText("G");
    		((Button)findViewById(R.id.keyboard_h)).setText("H");
    		((Button)findViewById(R.id.keyboard_i)).setText("I");
    		((Button)findViewById(R.id.keyboard_j)).setText("J");
    		((Button)findViewById(R.id.keyboard_k)).setText("K");
    		((Button)findViewById(R.id.keyboard_l)).setText("L");
    		((Button)findViewById(R.id.keyboard_m)).setText("M");
    		((Button)findViewById(R.id.keyboard_n)).setText("N");
    		((Button)findViewById(R.id.keyboard_o)).setText("O");
    		((Button)findViewById(R.id.keyboard_p)).setText("P");
    		((Button)findViewById(R.id.keyboard_q)).setText("Q");
    		((Button)findViewById(R.id.keyboard_r)).setText("R");
    		((Button)findViewById(R.id.keyboard_s)).setText("S");
    		((Button)findViewById(R.id.keyboard_t)).setText("T");
    		((Button)findViewById(R.id.keyboard_u)).setText("U");
    		((Button)findViewById(R.id.keyboard_v)).setText("V");
    		((Button)findViewById(R.id.keyboard_w)).setText("W");
    		((Button)findViewById(R.id.keyboard_x)).setText("X");
    		((Button)findViewById(R.id.keyboard_y)).setText("Y");
    		((Button)findViewById(R.id.keyboard_z)).setText("Z");
    	}else{
    		((Button)findViewById(R.id.keyboard_a)).setText("a");
    		((Button)findViewById(R.id.keyboard_b)).setText("b");
    		((Button)findViewById(R.id.keyboard_c)).setText("c");
    		((Button)findViewById(R.id.keyboard_d)).setText("d");
    		((Button)findViewById(R.id.keyboard_e)).setText("e");
    		((Button)findViewById(R.id.keyboard_f)).setText("f");
    		((Button)findViewById(R.id.keyboard_g)).setText("g");
    		((Button)findViewById(R.id.keyboard_h)).setText("h");
    		((Button)findViewById(R.id.keyboard_i)).setText("i");
    		((Button)findViewById(R.id.keyboard_j)).setText("j");
    		((Button)findViewById(R.id.keyboard_k)).setText("k");
    		((Button)findViewById(R.id.keyboard_l)).setText("l");
    		((Button)findViewById(R.id.keyboard_m)).setText("m");
    		((Button)findViewById(R.id.keyboard_n)).setText("n");
    		((Button)findViewById(R.id.keyboard_o)).setText("o");
    		((Button)findViewById(R.id.keyboard_p)).setText("p");
    		((Button)findViewById(R.id.keyboard_q)).setText("q");
    		((Button)findViewById(R.id.keyboard_r)).setText("r");
    		((Button)findViewById(R.id.keyboard_s)).setText("s");
    		((Button)findViewById(R.id.keyboard_t)).setText("t");
    		((Button)findViewById(R.id.keyboard_u)).setText("u");
    		((Button)findViewById(R.id.keyboard_v)).setText("v");
    		((Button)findViewById(R.id.keyboard_w)).setText("w");
    		((Button)findViewById(R.id.keyboard_x)).setText("x");
    		((Button)findViewById(R.id.keyboard_y)).setText("y");
    		((Button)findViewById(R.id.keyboard_z)).setText("z");
    	}
    }
    
	/**
	 * Marks the search as typed rather than hot, then searches the current text.
	 */
	public void confirm(View view) {//搜索
		isHot = false;
		this.search(this.searchWord.getText().toString());
    }
    
	/**
	 * Appends one space to the keyword.
	 */
	public void space(View view) {//空格
		String word = this.searchWord.getText().toString();
		this.searchWord.setText(word + " ");
    }
    
    /**
     * Opens the results screen with the keyword, isHot and searchpos as extras.
     */
    private void search(String keywords) {
		Intent intent = new Intent(this, SearchResultList.class);
		intent.putExtra("keywords", keywords);
		intent.putExtra("isHot", isHot);
		intent.putExtra("searchpos", searchpos);
		startActivity(intent);
    }
    
	/**
	 * Same effect as checking the song radio button, without changing its checked state.
	 */
	public void setSearchPosToSong(View view){
		searchWord.setHint("歌曲名，简拼搜索");
		searchpos = 2;
	}
	
	/**
	 * Same effect as checking the singer radio button, without changing its checked state.
	 */
	public void setSearchPosToSinger(View view){
		searchWord.setHint("歌手名，简拼搜索");
		searchpos = 1;
	}
	
    /**
     * The custom menu is built on first use by either menu callback and then reused by both.
     */
    @Override  
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if(customMenu == null){
    		customMenu = CustomMenuView.initCustomMenuView(this);
        }
    	customMenu.onCustomPrepareOptionsMenu();
        return super.onPrepareOptionsMenu(menu);  
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	if(customMenu == null){
    		customMenu = CustomMenuView.initCustomMenuView(this);
        }
    	customMenu.onCustomCreateOptionsMenu();
        return super.onCreateOptionsMenu(menu);
	}

	   /**
	    * Rebuilds the menu with four items, ids 1 to 4. The first opens a player by play flag: 0
	    * or 2 opens Player, 1 opens RadioPlayer, and any other value opens nothing.
	    */
	   private void createMenu(Menu menu) {
		   menu.clear();
		   final MenuItem item1 = menu.add(Menu.NONE, 1,
	                1, "播放器");
	        item1.setIcon(R.drawable.style1_menu_music);
	        final MenuItem item2 = menu.add(Menu.NONE, 2, 2,
	        		"帐户管理");
	        item2.setIcon(R.drawable.style1_menu_login);
	        MenuItem item3 = menu.add(Menu.NONE, 3, 3,
	        		"帮助");
	        item3.setIcon(R.drawable.style1_menu_help);
	        MenuItem item4 = menu.add(Menu.NONE, 4, 4,
	        		"关于");
	        item4.setIcon(R.drawable.style1_menu_imm);
	        item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {  
	  
	            @Override  
	            public boolean onMenuItemClick(MenuItem item) {
	        		Log.d(TAG, "menu selected item1");
	        		
	            	if(MusicPlayMonitor.getInstance().getPlayFlag() == 0){
	            		  startActivity(new Intent(SearchActivity.this,Player.class));
	            	}	     
	            	else if(MusicPlayMonitor.getInstance().getPlayFlag() == 1){
	                      startActivity(new Intent(SearchActivity.this,RadioPlayer.class));
	            	}
	            	else if(MusicPlayMonitor.getInstance().getPlayFlag() == 2){
	            		  startActivity(new Intent(SearchActivity.this,Player.class));
	            	}
	                return true;  
	            }  
	  
	        });  
	  
	        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {  
	  
	            @Override  
	            public boolean onMenuItemClick(MenuItem item) {  
	        		Log.d(TAG, "menu selected item2");
	        			     startActivity(new Intent(SearchActivity.this,UserinfoActivity.class));
	                return true;  
	            }  
	  
	        });  
	        
	        item3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {  
	        	  
	        	@Override  
	        	public boolean onMenuItemClick(MenuItem item) {
	        		Log.d(TAG, "menu selected item1");
	        		new Dialog_Help(SearchActivity.this).BulidDialog().show();
	        		return true;  
	        	}

	        });  
	        
	        item4.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {  
	        	  
	        	@Override  
	        	public boolean onMenuItemClick(MenuItem item) {
	        		new Dialog_About(SearchActivity.this).BulidDialog().show();
	        		return true;  
	        	}

	        });  
		}
		
		/**
		 * Installs a factory that creates icon menu item views itself and sets their background in
		 * a posted runnable, after inflation returns. Other view names, or a failed creation,
		 * return null so the inflater uses its normal creation.
		 */
		private void relayoutMenu() {
	        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
	            public View onCreateView(String name, Context context, AttributeSet attrs) {
	                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
	                    try { // Ask our inflater to create the view
	                        LayoutInflater f = getLayoutInflater();
	                        final View view = f.createView(name, null, attrs);
	                        Log.d(TAG, " oncreat view " + System.currentTimeMillis());
	                        new Handler().post(new Runnable() {
	                            public void run() {
	                                view.setBackgroundResource(R.drawable.menu_selector);
	                            }
	                        });
	                        return view;
	                    } catch (InflateException e) {
	                        e.printStackTrace();
	                    } catch (ClassNotFoundException e) {
	                        e.printStackTrace();
	                    }
	                }
	                return null;
	            }
	        });
	    }
		 /**
		  * Each hot-singer entry holds its own name; a tap sets hot mode and singer mode, checks
		  * the singer radio button (whose listener sets the singer hint), then searches that name.
		  */
		 private class SearchListener implements View.OnClickListener{
	    		String mSearchKey;
	    		Context mContext;
	    		public SearchListener(Context context, String searchKey) {
	    			mSearchKey = searchKey;
	    			mContext = context;
				}
	    		@Override
				public void onClick(View v) {
					isHot = true;
	    			searchpos = 1;
	    			radio_key_singer.setChecked(true);
					SearchActivity.this.search(mSearchKey);
				}
	    	}
		 /**
		  * Joins artist names, each followed by a comma, matching what initView parses, and stamps
		  * the current time for the three-day check.
		  */
		 private void saveHotsingers(final List<Artist> starList) {
    			StringBuilder sb = new StringBuilder();
    			for(Artist singer : starList){
    				sb.append(singer.getmArtist().name);
    				sb.append(",");
    			}
    			HycsPreferences.setString_DefaultPreference(DaldaRexApplication.myContext, "hotsinger", sb.toString());
    			HycsPreferences.setString_DefaultPreference(DaldaRexApplication.myContext, "updatetime", String.valueOf(System.currentTimeMillis()));
			}
		 /**
		  * Unregisters the network receiver only when findViewsById created it, then destroys.
		  */
		 @Override
			protected void onDestroy() {
				if(mReceiver != null){
					this.unregisterReceiver(mReceiver);
				}
				super.onDestroy();
			}
		/**
		 * Builds the search tree and returns its node subtype; initView's error report uses it as
		 * the menu id.
		 */
		@Override
		public String getMenuId() {
			AbsTree tree = AbsTree.createAbsTreeByType(context, Type_TreeEnum.Search);

			return tree.getMTree().getNodetypesub();
		}

}

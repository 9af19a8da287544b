/*
 * A singleton holding playback state: a play-mode flag, list count, page size, a network flag, and
 * search settings in static fields. It also keeps favourite songs and favourite radio ids in
 * memory for as long as the instance lives. Songs are matched by Song.getId(), and radio
 * favourites by integer id, with duplicates skipped when added.
 */
package com.norvazo.android.share;

import android.util.Log;

import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.tree.AbsTree;

import java.util.ArrayList;
import java.util.List;

/*
 * 记录歌曲播放信息
 */
public class MusicPlayMonitor {
	private final static String TAG = MusicPlayMonitor.class.getSimpleName();
	/**
	 * Starts at -1, the same as NOT_PLAY, until setPlayFlag assigns one of the PLAY_ constants.
	 */
	private int PlayFlag = -1;
	private int lastPlayPosSyn = 0;//最后一次播放之前的 位置
	private int playListCountSyn = 0;//播放列表总数
	private int playPageSize = 0;
	
	/**
	 * These static search fields are shared across the app regardless of the instance.
	 */
	public static int searchpos = 3;//切换搜索时最开始是默认第三个
	public static String searchKey;//记录搜索关键字
	public static int searchCount;//搜索专辑数量
	
	//为播放标识,分别表示:播放音乐，播放LiveRadio
	public final static int NOT_PLAY= -1;
	public final static int PLAY_MUSIC = 0;
	public final static int PLAY_RADIO = 1;
	public final static int PLAY_SEARCH = 2;
	private boolean internetFlag = true;
	
	public final static String PLAY_POS_SYN = "playnow";//播放位置同步
	public final static String PLAY_COUNT_SYN = "playlistnum";//播放列表总行数同步
	public final static int PLAY_LIST_SIZE = 10;
	
	private static MusicPlayMonitor instance = null;
	// 用戶收藏記錄
	private List<Song> userFavoriteSong; 
	private List<Integer> userFavoriteRadio; //收藏的电台ID
	
	/**
	 * Adds with no duplicate check, so the same song can appear twice; RemoveUserFav then removes
	 * only the first match.
	 */
	public void RecordUserFav(Song song){
		if(userFavoriteSong == null){
			userFavoriteSong = new ArrayList<Song>();
		}
		userFavoriteSong.add(song);
	}
	public void RemoveUserFav(Song song){
		if(userFavoriteSong != null){
			for(Song hasFav : userFavoriteSong){
				if(hasFav.getId() == song.getId()){
					// Removing inside the for-each is followed at once by break, so the iterator
					// is never advanced after the list changes.
					userFavoriteSong.remove(hasFav);
					break;
				}
			}
		}
	}
	public boolean hasUserFavorite(Song song){
		boolean result = false;
		if(userFavoriteSong != null){
			for(Song hasFav : userFavoriteSong){
				if(hasFav.getId() == song.getId()){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	//收藏電子專區
	public void recordUserFavRadioByMusic(List<AbsTree> megSongs){
		if(userFavoriteRadio == null){
			userFavoriteRadio = new ArrayList<Integer>();
		}
		if(megSongs != null && megSongs.size() > 0){
			for(AbsTree abs : megSongs){
				int radioId = abs.getMTree().getResourceid();
				if(!hasUserFavoriteRadio(radioId)){
					userFavoriteRadio.add(radioId);
				}
			}
		}
	}
	//收藏電子專區單個數據
	public void recordUserFavRadio(int radioId){
		if(userFavoriteRadio == null){
			userFavoriteRadio = new ArrayList<Integer>();
		}
		if(!hasUserFavoriteRadio(radioId)){
			userFavoriteRadio.add(radioId);
		}
	}
	public void removeUserFavRadio(int radioid){
		if(userFavoriteRadio != null){
			for(Integer hasFav : userFavoriteRadio){
				// hasFav is unboxed here, so values are compared, not references.
				if(hasFav == radioid){
					// hasFav is an Integer, so this calls remove(Object) and removes that value
					// rather than an index: with list [7,3] and radioid 3, the element 3 is
					// removed, not position 3.
					userFavoriteRadio.remove(hasFav);
					break;
				}
			}
		}
	}
	
	public boolean hasUserFavoriteRadio(int radioid){
		boolean result = false;
		if(userFavoriteRadio != null){
			for(Integer hasFav : userFavoriteRadio){
				if(hasFav == radioid){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * 清除供缓冲的收藏记录
	 */
	public void clearAllFavSong(){
		// Both lists are created in the constructor, so this empties them rather than resetting
		// them to null.
		userFavoriteSong.clear();
		userFavoriteRadio.clear();
	}
	
	private MusicPlayMonitor(){
		this.userFavoriteSong = new ArrayList<Song>();
		this.userFavoriteRadio = new ArrayList<Integer>();
	}
	
	
	/**
	 * Creates the shared instance on first call; later calls return the same object.
	 */
	public static MusicPlayMonitor getInstance() {
		if (instance == null) {
			Log.d(TAG, " instance is null");
			instance = new MusicPlayMonitor();
		}
		return instance;
	}
	
	public boolean getInternetFlag() {
		return internetFlag;
	}
	
	public void setInternetFlag(boolean internetFlag) {
		this.internetFlag = internetFlag;
	}
	
	
	//改变播放列表总行数
	public  void changePlayListCount(int addSongsize){
		// Applies a delta, so a negative addSongsize shrinks the count.
		playListCountSyn = playListCountSyn + addSongsize;
	}
	
	public int getPlayFlag() {
		return PlayFlag;
	}
	
	public void setPlayFlag(int flag) {
		this.PlayFlag = flag;
	}
	
	public int getPlayPageSize() {
		return playPageSize;
	}
	
	public void setPlayPageSize(int playPageSize) {
		this.playPageSize = playPageSize;
	}
	
	
	public int getPlayListCountSyn() {
		return playListCountSyn;
	}

	public void setPlayListCountSyn(int playListCountSyn) {
		this.playListCountSyn = playListCountSyn;
	}

	//截取list的一段
	private List getSubList(List data_list, int begin, int end) {
		// A negative begin is clamped to 0 and end to the list size. For a 5-item list, begin 3
		// and end 10 yield items 3 and 4; begin 6 yields an empty list. A new list is always
		// returned.
		if (begin < 0)
			begin = 0;
		List list = new ArrayList();
		if (begin < data_list.size()) {
			list.addAll(data_list.subList(begin,
					end > data_list.size() ? data_list.size() : end));
		}
		return list;

	}
	
}

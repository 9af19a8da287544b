/*
 * Static entry points that route music requests to DAO classes: server lists by type, keyword and
 * lyric searches, listening traces, favourite radios, custom playlists and hot artists. It also
 * scans a local folder into a MusicList. Every method taking a HycsUser first checks isLogin().
 * When that fails it skips the DAO and returns null, false or -1, or does nothing. Logged-in calls
 * pass the user's session, and the radio and trace calls also pass the uid.
 */
package com.norvazo.android.business.musicapi;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.dao.ArtistDao;
import com.norvazo.android.business.musicapi.dao.CueDao;
import com.norvazo.android.business.musicapi.dao.CustomListDao;
import com.norvazo.android.business.musicapi.dao.MusicListDao;
import com.norvazo.android.business.musicapi.dao.RadioDao;
import com.norvazo.android.business.musicapi.dao.RadioTraceDao;
import com.norvazo.android.business.musicapi.dao.SearchDao;
import com.norvazo.android.business.musicapi.dao.SongTraceDao;
import com.norvazo.android.business.musicapi.model.MLyric;
import com.norvazo.android.business.musicapi.model.MSong;
import com.norvazo.android.util.FileUtils;
import com.norvazo.android.util.TwoTuple;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicApi {

	
	/**
	 * 按类型获取服务端列表（排行榜、分类、电台），其他类型返回null
	 * @param id
	 * @param type
	 * @param startpos
	 * @param count
	 * @return
	 */
	public static MusicList getMusicListById(int id,MusicList.Enum_MusicListType type,int startpos,int count){
		MusicList musicList = null;
		// Only TopList, Category and Radio reach a DAO. Local, Trace, Custom, test and Upnp fall
		// to default and yield null.
		switch(type){
		case TopList:
			musicList = MusicListDao.getMusicList_TopList(id, startpos, count);
			break;
		case Category:
			musicList = MusicListDao.getMusicList_Category(id, startpos, count);
			break;
		case Radio:
			musicList = MusicListDao.getMusicList_Radio(id, startpos, count);
			break;
		default:
			break;
		}

		return musicList;
	}

	/**
	 * 获取本地音乐
	 * @param file
	 * @param suffixs
	 * @return
	 */
	public static MusicList getLocalMusicList(File file,String... suffixs){
		MusicList musicList = null;
		
		List<File> files = FileUtils.getFiles(file.toString(), false, suffixs);
		
		// When no file matches, the method returns null rather than an empty list.
		if(files!=null && files.size()>0){
			musicList = new MusicList();
			musicList.setName(file.getPath());
			musicList.setMusicType(MusicList.Enum_MusicListType.Local);
			// Total counts matched files, so it can differ from the number of songs once a cue
			// sheet splits one file into several tracks or yields none.
			musicList.setTotal(files.size());
			
			List<Song> songs = new ArrayList<Song>();
			musicList.setSongs(songs);
			
			for(File f :files){
				String songFilePath = f.getAbsolutePath();
				
				//ape/flac带有同名cue文件时，按cue中的track拆分为多首歌曲
				if(songFilePath.endsWith("ape")||songFilePath.endsWith("flac")||
						songFilePath.endsWith("APE")||songFilePath.endsWith("FLAC")){
					// The cue path swaps the extension, e.g. /music/a.flac becomes /music/a.cue.
					String cueFilePath = songFilePath.substring(0,songFilePath.lastIndexOf('.'))+".cue";
					File cueFile = new File(cueFilePath);
					if(cueFile.exists()){
						try{
							List<Song> cueSongs = convertCueFileToSongs(f,cueFile);
						
							if(cueSongs!=null && cueSongs.size()>0){
								songs.addAll(cueSongs);
							}
						
							// A cue that parses but has no tracks drops the audio file from the
							// list entirely. Only an exception falls through to the single-song
							// conversion below.
							continue;
						}catch(Exception e){
						//对于不能用cue模式处理的，采用常规方式处理
						}
					}
				}
				Song song = convertFileToSong(f);
				songs.add(song);
			}
			
			//倒序
			Collections.reverse(songs);
		}
		// The songs list was reversed in place before this return, so both file order and the
		// order of cue tracks within a file come out backwards.
		return musicList;
	}
	
	/**
	 * 
	 * @param keyword
	 * @param startPage
	 * @param opusPerPage
	 * @param searchPosition
	 * @param isCoreDb
	 * @return
	 */
	public static MusicList songSearch(String keyword,int startPage , int opusPerPage,int searchPosition,boolean isCoreDb){
		// Searching the core database sends isPreHear 0, and any other search sends 1.
		int isPreHear = isCoreDb?0:1;
		return SearchDao.songSearch(keyword, startPage, opusPerPage,searchPosition,isPreHear);
	}
	
	public static List<MLyric> lyricSearchBySongName(int start,int count,String songName,boolean live){
		int isPreHear = live?0:1;
		// Only the song name filters the search, and the other three text criteria go as empty
		// strings. A live search maps to isPreHear 0.
		return SearchDao.lyricSearch(start, count, isPreHear, "", "", songName, "");
	}
	
	/**
	 * Builds one local Song per cue track, all pointing at the same audio file. Returns null when
	 * the cue cannot be read or has no tracks. Exceptions from CueDao propagate to the caller,
	 * which then falls back to a single song.
	 */
	private static List<Song> convertCueFileToSongs(File file,File cueFile){
		List<Song> songs = null;
		CueDao.MCue cue = CueDao.getCueFromFile(cueFile);
		
		if(cue!=null && cue.getTracks()!=null && cue.getTracks().size()>0 ){
			songs = new ArrayList<Song>();
			for(CueDao.MTrack t : cue.getTracks()){
				MSong mSong = new MSong();
				Song song = new Song(mSong);
				song.setIsLocal(true);
				//TODO 需要修改这样解析方式..
				song.setTag(String.valueOf(t.getStartTime())+","+String.valueOf(t.getEndTime()));
				mSong.title = t.getTitle();
				
				// An end time of 0 leaves playlength at its MSong default. Otherwise playlength is
				// end minus start, e.g. 5000 - 1000 = 4000.
				if(t.getEndTime()!=0){
					mSong.playlength = (t.getEndTime()-t.getStartTime());
				}
				
				mSong.localMediaUrl = file.getAbsolutePath();
				
				songs.add(song);
			}
		}
		return songs;
	}
	
	/**
	 * Plain conversion: the file name, extension included, becomes the title.
	 */
	private static Song convertFileToSong(File file){
		MSong mSong = new MSong();
		Song song = new Song(mSong);
		mSong.title = file.getName();
		mSong.localMediaUrl = file.getAbsolutePath();
		song.setIsLocal(true);
		return song;
	}
	/**
	 * 记录电台收听记录（仅登录用户）
	 * @param user
	 * @param radioId
	 */
	public static void addRadioTrace(HycsUser user,int radioId) {
		// A caller who is not logged in gets a silent no-op. The same gate guards every user-bound
		// method below.
		if(user.isLogin())
			RadioTraceDao.addRadioTrace(user.getSession(), user.getUser().getUid(), radioId, 0, null);
	}
	
	public static void addSongTrace(HycsUser user,int songId){
		if(user.isLogin()){
			SongTraceDao.addSongTrace(user.getSession(), user.getUser().getUid(), songId, 0, "", 0, "");
		}
	}
	
	public static MusicList getSongTrace(HycsUser user,int startposition, int length){
		return user.isLogin()?SongTraceDao.getSongTrace(user.getSession(), user.getUser().getUid(), startposition, length):null;
	}
	
	public static TwoTuple<Integer, List<RadioInfo>> getRadioTrace(HycsUser user,int startposition, int length){
		return user.isLogin()?RadioTraceDao.getRadioTrace(user.getSession(), user.getUser().getUid(), startposition, length):null;
	}
	

	/******************Radio部分************************/
	public static List<RadioInfo> getFavoriteRadios(HycsUser user, int pagenum, int numPerPage) {
		return user.isLogin()?RadioDao.getFavoriteRadioList(user.getSession(), user.getUser().getUid(),
				pagenum, numPerPage):null;
	}
	public static void FavoriteRadio(HycsUser user, int rid) {
		 if(user.isLogin()){
			 RadioDao.FavoriteRadio(user.getSession(), user.getUser().getUid(), rid, 0);
		 }
	}

	public static void DeleteFavoriteRadio(HycsUser user,int rid) {
		if(user.isLogin()){
			RadioDao.DeleteFavoriteRadio(user.getSession(), user.getUser().getUid(), rid);
		}
	}

	public static void upDisLikeSong(HycsUser user,int sid,int rid) {
		if(user.isLogin()){
			RadioDao.upDisLikeSong(user.getSession(), user.getUser().getUid(), sid, rid);
		}
	}

	public static void upSkipSong(HycsUser user,int sid,int rid) {
		if(user.isLogin()){
			RadioDao.upSkipSong(user.getSession(), user.getUser().getUid(), sid, rid);
		}
	}
	
	/******************Favorite部分************************/
	public static MusicList getCustomList(HycsUser user,int id, int start,
			int count) {
		return  user.isLogin()?CustomListDao.getCustomList(user.getSession(), id, start, count):null;
	}
	
	public static List<MusicList> getCustomLists(HycsUser user) {
		return user.isLogin()?CustomListDao.getCustomLists(user.getSession()):null;
	}

	public static boolean deleteCustomList(HycsUser user,int id) {
		// When logged out, this returns false and createCustomList returns -1.
		return user.isLogin()?CustomListDao.deleteCustomList(id, user.getSession()):false;
	}

	public static int createCustomList(HycsUser user,Integer folderid, String name,
			String description, String picurl) {
		return user.isLogin()?CustomListDao.createCustomList(user.getSession(), folderid, name, description, picurl):-1;
	}
	
	public static boolean addSong(HycsUser user,int folerdid, Integer position,
			int... songIds) {
		return user.isLogin()?CustomListDao.addSong(user.getSession(), folerdid, position, songIds):false;
	}

	public static boolean delSong(HycsUser user,int folerdid, int... songIds) {
		return user.isLogin()?CustomListDao.delSong(user.getSession(), folerdid, songIds):false;
	}

	public static List<Artist> getHotArtists(int start, int number) {
		return ArtistDao.getHotArtists( start, number);
	}

}

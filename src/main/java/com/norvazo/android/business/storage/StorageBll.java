/*
 * Maps songs to locally cached audio files. A file name is the song name plus the extension from
 * the media URL, and it is recorded per song id through StorageDao. Eviction deletes the least
 * recently saved files under HycsConst.localPath together with their rows. Each method opens its
 * own StorageDao on the given context.
 */
package com.norvazo.android.business.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.Song;

import java.io.File;
import java.util.List;

public class StorageBll {

	private static final String TAG =StorageBll.class.getSimpleName();
	
	/**
	 * 获取本地歌曲的文件名
	 * @param context
	 * @param song
	 * @return
	 */
	public static String getSongAddress(Context context,Song song) {
		
		String rev = null;
		// Without a media URL the lookup is skipped and null is returned; null also comes back
		// when the id has no row.
		if (song != null && !TextUtils.isEmpty(song.getMediaUrl())) {
			StorageDao dao = new StorageDao(context);
			rev= dao.getNameBySongId(String.valueOf(song.getId()));
			
			return rev;
		}
		return rev;
		
	}

	/**
	 * 保存歌曲
	 * @param context
	 * @param song
	 */
	public static void saveSong(Context context, Song song) {
		String SongId = String.valueOf(song.getId());
		String url = song.getMediaUrl();
		// 非空判断
		if (song!= null && !TextUtils.isEmpty(SongId)) {
			StorageDao dao = new StorageDao(context);
			
			String name = getAddressName(url,song.getName());
			dao.insert(SongId, name);
		}
	}
	
	public static void delSong(Context context, String SongId) {
		if (!TextUtils.isEmpty(SongId)) {
			StorageDao dao = new StorageDao(context);
			dao.delete(SongId);
		}
	}

	/**
	 * 用歌曲名和url中的扩展名拼接文件名
	 * @param url
	 * @param songName
	 * @return
	 */
	public static String  getAddressName(String url,String songName){
		String rev = null;
		if (!TextUtils.isEmpty(url)) {

			// Example: url "x/track.mp3" and songName "Song" put p at the last dot, giving
			// "Song.mp3"; an empty url or one with no dot gives null.
			int p  = url.lastIndexOf(".");
			if (p != -1) {
				rev = songName+url.substring(p,url.length());
				return rev;
			}
		}
		return rev;
	}

	/**
	 * 删除最久未访问的count首歌曲
	 * @param context
	 * @param count
	 */
	public static void delLastSongs(Context context,int count) {
		StorageDao dao = new StorageDao(context);
		// query sorts by last visit time ascending, so a null filter with limit count yields the
		// names of the count least recently saved songs.
		List<String> names= dao.query(null, String.valueOf(count));
		if (names!= null) {
			for (String name:names) {
				File file = new File(HycsConst.localPath+"/"+name);
				try {
					// An exception skips the row delete for that name, is logged, and the loop
					// goes on to the next name.
					file.delete();
					dao.deleteByName(name);
				} catch (Exception e) {
					Log.i(TAG, null,e);
				}
			}
		}
	}
	
}

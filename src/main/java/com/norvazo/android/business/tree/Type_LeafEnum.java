/*
 * Maps each leaf nodetypesub tag to a way of loading a MusicList. The base getMusicList fetches by
 * the leaf MTree's resourceid with getMusicListType, which is Category unless overridden: TopList
 * for Board and Radio for Radio. Test, MyFavorite, PlayLog, CustomList and Usb replace
 * getMusicList entirely, loading from local song ids, the current user's lists or trace, or a
 * local directory.
 */
package com.norvazo.android.business.tree;

import android.content.Context;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.MusicList.Enum_MusicListType;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.musicapi.dao.SongDao;

import java.io.File;
import java.util.List;

public enum Type_LeafEnum {

	Folder("folder"),
	FindMusic("fl") {

		@Override
		protected Enum_MusicListType getMusicListType() {
			return Enum_MusicListType.Category;
		}

	},
	SB("sb"),

	Board("b") {
		protected Enum_MusicListType getMusicListType() {
			return Enum_MusicListType.TopList;
		}
	},

	Radio("rl") {
		@Override
		protected Enum_MusicListType getMusicListType() {
			return Enum_MusicListType.Radio;
		}
	},
	Test("test"){
		@Override
		public MusicList getMusicList(Context context, AbsLeaf leaf,
				int startpos, int count)
		{
			MusicList musiclist=null;
			// Builds the list from the HIFI test tree's songIds through SongDao and ignores
			// startpos and count. It returns null when no songs are found.
			Tree_Test tree=(Tree_Test)Tree_Test.getTree_Test(Tree_Test.enum_TreeTestType.HIFI);
			Integer[] ids=tree.songIds.toArray(new Integer[0]);
			List<Song> songs=SongDao.getSongByIds(ids);
			
			if (songs != null && songs.size() > 0)
			{
				musiclist = new MusicList();
				musiclist.setSongs(songs);
				musiclist.setMusicType(Enum_MusicListType.test);
				musiclist.setTotal(songs.size());
				musiclist.setPicurl(tree.getIconUrl(context));
				musiclist.setName(tree.getMTree().getName());
			}
			return musiclist;
		}
		
	},

	MyFavorite("mlove") {
		@Override
		public MusicList getMusicList(Context context, AbsLeaf leaf,
				int startpos, int count) {
			
			HycsUser hycsUser=HycsUser.getCurHycsUser(context);
			// Favorites are fetched as custom list 1 of the current user.
			return MusicApi.getCustomList(hycsUser, 1, startpos, count);
		}
		
	},

	PlayLog("playl") {
		@Override
		public MusicList getMusicList(Context context, AbsLeaf leaf,
				int startpos, int count)
		{
			HycsUser hycsUser=HycsUser.getCurHycsUser(context);
			// Paging is passed through to the server-side song trace of the current user.
			return MusicApi.getSongTrace(hycsUser, startpos, count);
		}
	},
	
	CustomList("mlistp") {
		@Override
		public MusicList getMusicList(Context context, AbsLeaf leaf,
				int startpos, int count)
		{
			HycsUser hycsUser=HycsUser.getCurHycsUser(context);
			
			// The leaf MTree's parentid is used as the custom list id.
			return MusicApi.getCustomList(hycsUser, leaf.getMTree().getParentid(), startpos, count);
		}
		
	},
	
	Usb("usbdep") {
		@Override
		public MusicList getMusicList(Context context,AbsLeaf leaf, int startpos, int count) {
			// The leaf's AbsTree must be a Tree_Usb, or the cast throws. startpos and count are
			// ignored, so the whole directory is listed.
			Tree_Usb usbTree=(Tree_Usb)leaf.getAbsTree();
			String filePath=usbTree.getFilePath();
			return MusicApi.getLocalMusicList(new File(filePath),HycsConst.MEDIAFORMAT);
		}
	},
	Default("default");

	private static final String TAG=Type_LeafEnum.class.getSimpleName();
	private String nodetypesub;

	private Type_LeafEnum(String nodetypesub) {
		this.nodetypesub = nodetypesub;
	}

	public String getNodeTypeSub() {
		return nodetypesub;
	}

	/**
	 * 获取CateType类型
	 * @return
	 */
	protected String getCateType(){
		// No constant overrides this, so every constant reports AbsLeaf.CATETYPE_FIND.
		return AbsLeaf.CATETYPE_FIND;
	};
	
	/**
	 * 获取对应的MusicList类型
	 */
	protected Enum_MusicListType getMusicListType(){
		return Enum_MusicListType.Category;
	};
	
	public MusicList getMusicList(Context context, AbsLeaf leaf, int startpos,
			int count)
	{
		// Only this base version checks for a null leaf or MTree, and the overriding constants
		// dereference leaf without checking.
		if(leaf==null || leaf.getMTree()==null){
			return null;
		}
		int resourceId=leaf.getMTree().getResourceid();
		return MusicApi.getMusicListById(resourceId, getMusicListType(), startpos, count);
	}
}

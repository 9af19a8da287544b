/*
 * Lists the logged-in user's custom music lists as leaf children, fetched through MusicApi and
 * kept in a static cache tied to the user who fetched them. Each list becomes an MTree through
 * convertMusicListToMTree and is wrapped by AbsTree.createAbsTree. getSubTreeCount clears the
 * cache first, so counting fetches again, and getParentTree builds a tree of type MyMUsic.
 */
package com.norvazo.android.business.tree;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.MusicList;

import java.util.ArrayList;
import java.util.List;

public class Tree_CustomLists extends AbsTree {
	private static String TAG = Tree_CustomLists.class.getSimpleName();

	/**
	 * Static, so every instance shares it; its uid decides whether customTrees still belongs to
	 * the user now logged in.
	 */
	private static HycsUser currentUser;

	private static List<AbsTree> customTrees = new ArrayList<>();

	public Tree_CustomLists(MTree hycsTree) {
		super(hycsTree);
	}

	@Override
	public Integer getSubTreeCount(Context context) {
		// Loads up to 1000 entries through getSubTree, asking the server again and refilling the
		// cache for the pages that follow. A guest gets null there, which counts as 0.
		customTrees = null;
		List<AbsTree> list = getSubTree(context, 0, 1000);
		return list != null ? list.size() : 0;
	}

	@Override
	public AbsTree getParentTree(Context context) {
		return AbsTree.createAbsTreeByType(context, Type_TreeEnum.MyMUsic);
	}

	@Override
	protected List<AbsTree> getSubTree(Context context, int startpos, int count) {
		AbsTree.createAbsTreeByType(context, Type_TreeEnum.CustomList);
		HycsUser hycsUser = HycsUser.getCurHycsUser(context);
		if (!hycsUser.isLogin()){
			return null;
		}

		// reuse the cached lists while the same user is logged in
		if(currentUser!=null&&currentUser.getUser()!=null&&currentUser.getUser().getUid()==hycsUser.getUser().getUid()){
			// A null or empty cache leads to a fresh fetch; an empty server result leaves
			// customTrees null, so the next call asks again.
			if(customTrees!=null&&customTrees.size()>0){
				return customTrees;
			}
		}
		currentUser = hycsUser;
		List<AbsTree> trees = null;
		List<MusicList> musicLists = MusicApi.getCustomLists(hycsUser);
		if (musicLists != null && musicLists.size() > 0) {
			trees = new ArrayList<>();
			for (MusicList mlist : musicLists) {
				// Lists with id 1 or 99 are left out of the children.
				if (mlist.getId() == 1 || mlist.getId() == 99) {
					continue;
				}
				MTree mtree = convertMusicListToMTree(mlist, mlist.getId());
				// The child takes this node's id as its own id, while parentid holds the list's
				// id: for list 5 under node 40, the child has id 40 and parentid 5.
				mtree.setId(mTree.getId());
				trees.add(AbsTree.createAbsTree(mtree));
			}
		}
		customTrees = trees;
		return trees;
	}

	/**
	 * Builds a leaf of subtype mlistp from the list's name, description and picture URL; id stays
	 * 0 for the caller to set.
	 */
	public static MTree convertMusicListToMTree(MusicList musicList, int parentId) {
		MTree mTree = new MTree();
		mTree.setName(musicList.getName());
		mTree.setDesc(musicList.getDescription());
		mTree.setIconurl(musicList.getPicurl());
		mTree.setParentid(parentId);
		mTree.setNodetype("leaf");
		mTree.setNodetypesub("mlistp");
		return mTree;
	}

	public Tree_CustomLists(Parcel source) {
		super(source);
	}

	public static final Parcelable.Creator<AbsTree> CREATOR = new Parcelable.Creator<AbsTree>() {
		public AbsTree createFromParcel(Parcel source) {
			AbsTree val = new Tree_CustomLists(source);
			Log.d(TAG, "ParcelCreator:" + val);
			return val;
		}

		public AbsTree[] newArray(int size) {
			return new Tree_CustomLists[size];
		}
	};
}

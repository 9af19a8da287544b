/*
 * Shows the current user's favorite radios as leaf children of this node, fetched from MusicApi on
 * every call with no caching.
 */
package com.norvazo.android.business.tree;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.RadioInfo;

import java.util.ArrayList;
import java.util.List;

public class Tree_FavoriteRadio extends AbsTree {
	private static final String TAG = Tree_FavoriteRadio.class
			.getSimpleName();

	public Tree_FavoriteRadio(MTree hycsTree) {
		super(hycsTree);
	}

	/**
	 * Counts by fetching up to 1000 favorites from offset 0; a null result counts as 0.
	 */
	@Override
	public Integer getSubTreeCount(Context context) {
		List<RadioInfo> radioInfos = MusicApi.getFavoriteRadios(
				HycsUser.getCurHycsUser(context), 0, 1000);

		return (radioInfos != null) ? radioInfos.size() : 0;
	}

	/**
	 * Requests a page of 100 radios starting at startpos. Each becomes a leaf of subtype rl whose
	 * resourceid, name and description come from its trace record and whose parentid is this
	 * node's id. A null or empty result yields null rather than an empty list.
	 */
	@Override
	protected List<AbsTree> getSubTree(Context context, int startpos, int count) {
		List<RadioInfo> radioInfos = MusicApi.getFavoriteRadios(
				HycsUser.getCurHycsUser(context), startpos, 100);
		List<AbsTree> trees = null;

		if (radioInfos != null && radioInfos.size() > 0) {

			trees = new ArrayList<AbsTree>();
			for (RadioInfo r : radioInfos) {
				MTree mTree = new MTree();
				mTree.setResourceid(r.getmRadioTrace().id);
				mTree.setName(r.getmRadioTrace().name);
				mTree.setDesc(r.getmRadioTrace().desc);
				mTree.setIconurl(r.getPicUrl());
				mTree.setNodetype("leaf");
				mTree.setNodetypesub("rl");
				mTree.setParentid(this.mTree.getId());
				trees.add(AbsTree.createAbsTree(mTree));
			}
		}

		return trees;
	}

	protected Tree_FavoriteRadio(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<AbsTree> CREATOR = new Parcelable.Creator<AbsTree>() {
		public AbsTree createFromParcel(Parcel source) {
			AbsTree val = new Tree_FavoriteRadio(source);
			Log.d(TAG, "ParcelCreator:" + val);
			return val;
		}

		public AbsTree[] newArray(int size) {
			return new Tree_FavoriteRadio[size];
		}
	};
}

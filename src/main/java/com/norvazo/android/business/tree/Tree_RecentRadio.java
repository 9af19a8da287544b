/*
 * Shows the current user's radio trace as leaf children of this node. MusicApi.getRadioTrace
 * returns a tuple with a total in first and a page of radios in second.
 */
package com.norvazo.android.business.tree;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.RadioInfo;
import com.norvazo.android.util.TwoTuple;

import java.util.ArrayList;
import java.util.List;

public class Tree_RecentRadio extends AbsTree {
	private static final String TAG = Tree_RecentRadio.class.getSimpleName();

	public Tree_RecentRadio(MTree hycsTree) {
		super(hycsTree);
	}

	/**
	 * Returns the total from first rather than the page size, after a fetch from offset 0 with a
	 * page of 1000. Unlike getSubTree it does not check login, and a null tuple counts as 0.
	 */
	@Override
	public Integer getSubTreeCount(Context context) {
		TwoTuple<Integer, List<RadioInfo>> list = MusicApi.getRadioTrace(HycsUser.getCurHycsUser(context), 0, 1000);
		return (list != null) ? list.first : 0;
	}

	@Override
	protected List<AbsTree> getSubTree(Context context, int startpos, int count) {
		HycsUser hycsUser = HycsUser.getCurHycsUser(context);
		// Guests get null, and so does a null tuple or a null page.
		if (!hycsUser.isLogin()) {
			return null;
		}

		TwoTuple<Integer, List<RadioInfo>> list = MusicApi.getRadioTrace(hycsUser, startpos, count);

		if (list == null || list.second == null) {
			return null;
		}
		List<RadioInfo> radioInfos = list.second;
		List<AbsTree> trees = null;

		if (radioInfos != null && radioInfos.size() > 0) {

			trees = new ArrayList<AbsTree>();
			// Each radio becomes a leaf of subtype rl, with its trace id as resourceid and this
			// node's id as parentid; an empty page yields null.
			for (RadioInfo r : radioInfos) {
				MTree mTree = new MTree();
				mTree.setResourceid(r.getmRadioTrace().id);
				mTree.setName(r.getmRadioTrace().name);
				mTree.setDesc(r.getmRadioTrace().desc);
				mTree.setIconurl(r.getPicUrl());
				mTree.setNodetype("leaf");
				mTree.setParentid(this.mTree.getId());
				mTree.setNodetypesub("rl");
				trees.add(AbsTree.createAbsTree(mTree));
			}
		}

		return trees;
	}

	protected Tree_RecentRadio(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<AbsTree> CREATOR = new Parcelable.Creator<AbsTree>() {
		public AbsTree createFromParcel(Parcel source) {
			AbsTree val = new Tree_RecentRadio(source);
			Log.d(TAG, "ParcelCreator:" + val);
			return val;
		}

		public AbsTree[] newArray(int size) {
			return new Tree_RecentRadio[size];
		}
	};
}

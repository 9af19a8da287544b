/*
 * Leaf that marks its tree as type leaf with sub-type test and carries a list of song ids. It
 * parcels the tree first and then the list, and its Parcel constructor and CREATOR read them back
 * in that order.
 */
package com.norvazo.android.business.tree;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.List;

/**
 * 课程列表业务逻辑实现类
 *  
 */
public class Leaf_Test extends AbsLeaf {
	private static final String TAG=Leaf_Test.class.getSimpleName();
	private List<Integer> songIds;
	
	public Leaf_Test(MTree hycsTree,List<Integer> songIds) {
		super(hycsTree);
		mTree.setNodetype("leaf");
		// Overwrites the type fields on the base class's mTree after super has set it.
		mTree.setNodetypesub("test");
		this.songIds=songIds;
	}
	
	public int getSongCount(Context context) {
		// Returns a fixed 25, whatever the context or songIds contain.
		return 25;
	}
	
	@Override
	public String getIconUrl(Context context) {
		return mTree.getIconurl();
	}
	protected Leaf_Test(Parcel in) {
		// Must read in the same order that writeToParcel writes: the tree first, then the id list.
		mTree = in.readParcelable(MTree.class.getClassLoader());
		songIds = in.readArrayList(Integer.class.getClassLoader());
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mTree, flags);
		dest.writeList(songIds);
	}
	public static final Parcelable.Creator<AbsLeaf> CREATOR = new Parcelable.Creator<AbsLeaf>() {
		public AbsLeaf[] newArray(int size) {
			return new Leaf_Test[size];
		}

		public AbsLeaf createFromParcel(Parcel source) {
			AbsLeaf val = new Leaf_Test(source);
			Log.i(TAG,"ParcelCreator:" + val);
			return val;
		};
	};
}

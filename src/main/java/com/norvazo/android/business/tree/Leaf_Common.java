/*
 * Leaf with no state of its own: it is built from an MTree or a Parcel through the AbsLeaf
 * constructors, and its CREATOR rebuilds instances from a Parcel.
 */
package com.norvazo.android.business.tree;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * 树形结构业务逻辑基础实现类，适用于业务逻辑不复杂的节点
 * 
 * 
 */
public class Leaf_Common extends AbsLeaf {
	private static final String TAG=Leaf_Common.class.getSimpleName();
	
	public Leaf_Common(MTree hycsTree) {
		super(hycsTree);
	}
	protected Leaf_Common(Parcel in) {
		super(in);
	}
	public static final Parcelable.Creator<AbsLeaf> CREATOR = new Parcelable.Creator<AbsLeaf>() {
		public AbsLeaf[] newArray(int size) {
			return new Leaf_Common[size];
		}

		public AbsLeaf createFromParcel(Parcel source) {
			AbsLeaf val = new Leaf_Common(source);
			Log.d(TAG,"ParcelCreator:" + val);
			return val;
		};
	};
}

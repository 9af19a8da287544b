/*
 * Wraps an MTree node as a parcelable leaf whose behaviour comes from Type_LeafEnum. The node's
 * nodetypesub prefix picks the enum value, and that value loads the leaf's MusicList. A leaf may
 * carry the AbsTree it came from, or else build one from its MTree. Leaves are made as
 * Leaf_Common, either from a stored node or from a placeholder node when the database has none of
 * the requested type.
 */
package com.norvazo.android.business.tree;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.MusicList;

public class AbsLeaf implements Parcelable {

	public MTree getMTree() {
		return mTree;
	}

	public final static String EXTRA_LEAF = "leaf";
	private final static String TAG = AbsLeaf.class.getSimpleName();
	protected MTree mTree;
	protected AbsTree absTree;
	public static int versionId = HycsConst.versionid;
	public static String CATETYPE_BOARD = "b";
	public static String CATETYPE_FIND = "f";
	public static String CATETYPE_RADIO = "r";

	public AbsLeaf() {
	}

	public void setAbsTree(AbsTree tree) {
		this.absTree = tree;
	}

	public AbsTree getAbsTree() {
		return absTree != null ? absTree : AbsTree.createAbsTree(mTree);
	}

	public Type_LeafEnum getLeafype() {
		Type_LeafEnum leafType = Type_LeafEnum.Default;
		// Only nodes whose nodetype is leaf, in any case, are classified. The first enum value in
		// declaration order whose sub type prefixes nodetypesub wins; otherwise the type is
		// Default.
		if (mTree != null
				&& "leaf".equalsIgnoreCase(mTree.getNodetype())) {
			String nodetypesub = mTree.getNodetypesub();
			for (Type_LeafEnum e : Type_LeafEnum.values()) {
				if (nodetypesub.startsWith(e.getNodeTypeSub())) {
					leafType = e;
					break;
				}
			}
		}

		return leafType;
	}

	public String getIconUrl(Context context) {
		// Builds a new tree from mTree on each call rather than using the absTree field.
		AbsTree absTree = AbsTree.createAbsTree(mTree);
		return absTree.getIconUrl(context);
	}

	public static AbsLeaf createAbsLeafByType(Context context,
			Type_LeafEnum type) {
		HycsTreeBll bll = new HycsTreeBll(context, versionId);
		MTree mTree = bll.getMTreeByNodetypesub(type.getNodeTypeSub());
		AbsLeaf absLeaf;
		if (mTree != null) {
			absLeaf = createAbsLeaf(mTree);
		} else {
			// The placeholder carries only nodetype and nodetypesub, which is enough for
			// getLeafype to pick the same type.
			MTree t = new MTree();
			t.setNodetype("leaf");
			t.setNodetypesub(type.getNodeTypeSub());
			absLeaf = createAbsLeaf(t);
		}

		return absLeaf;
	}

	public AbsLeaf(MTree hycsTree) {
		this.mTree = hycsTree;
	}

	public MusicList getMusicList(Context context, int startpos, int count) {
		Type_LeafEnum leafType = getLeafype();
		return leafType.getMusicList(context, this, startpos, count);
	}

	protected AbsLeaf(Parcel in) {
		this.mTree = (MTree) in.readParcelable(MTree.class.getClassLoader());
		// A failure reading the tree is logged and leaves absTree null, so getAbsTree rebuilds it
		// from mTree.
		try {
			this.absTree = (AbsTree) in.readParcelable(AbsTree.class
					.getClassLoader());
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor: mTree first, then the tree (null when
		// there is none).
		dest.writeParcelable(this.mTree, flags);
		dest.writeParcelable(absTree, flags);
	}

	public static AbsLeaf createAbsLeaf(MTree hycsTree) {
		AbsLeaf leaf = null;
		if (hycsTree != null) {
			// A null node gives a null leaf.
			leaf = new Leaf_Common(hycsTree);
		}
		return leaf;

	}

}

/*
 * Builds each music grid cell from the entry at the requested position of current_list. It
 * inflates a new cell layout, shows the tree's name, tags the image view with an ImageParam for
 * the entry's icon URL at 125 by 125, and appends a matching key to imageUrl. The constructor
 * calls StartIconThread before setting initPage to zero, and setSelected focuses whatever view
 * getView returns for a position.
 */
package com.daldarex.android.listadapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvazo.android.business.tree.AbsLeaf;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.MTree;
import com.norvazo.android.business.tree.Type_LeafEnum;
import com.norvazo.android.share.ImageParam;
import com.daldarex.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class MyMusicGridviewAdapter extends MyMusicGridviewAbsAdapter {

	private final static String TAG = MyMusicGridviewAdapter.class.getSimpleName();
	protected ImageView myImage;
	protected TextView textView;
	protected Handler handler = new Handler();
	protected Vector<ImageView> iconVector = new Vector<ImageView>();
	protected HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
	protected String treeImageUrl;

	public MyMusicGridviewAdapter(Context context, AbsTree absTree,
			MyMusicGridViewCallback callBack, List<AbsTree> list) {
		super(context, absTree, callBack, list);
		StartIconThread();
		initPage = new Integer(0);
	}

	@Override
	protected View InitView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so cells are never
		// reused; myImage and textView end up pointing at the last cell built.
		View view = inflater.inflate(R.layout.board_gridview_adapter, null);

		myImage = (ImageView) view.findViewById(R.id.row_imageview);
		textView = (TextView) view.findViewById(R.id.row_textview);
		AbsTree root = (AbsTree) current_list.get(position);
		// A null entry yields a null view, and no tag or imageUrl key is added for it.
		if (root == null) {
			return null;
		}
		MTree tree = root.getMTree();
		textView.setText(tree.getName());
		treeImageUrl = root.getIconUrl(ctx);
		try {
			if(root.IsTree()){
				myImage.setTag(new ImageParam(treeImageUrl, 125, 125, 0.0f));	
			}else{
				myImage.setTag(new ImageParam(treeImageUrl, 125, 125, 0.0f, 1));
				AbsLeaf leaf = root.getLeaf();
				// Radio leaves get the five-argument ImageParam with the trailing 1, which
				// replaces the tag set just above; every other leaf type gets the four-argument
				// form, the same one subtrees get.
				if(leaf.getLeafype() == Type_LeafEnum.Radio){
					myImage.setTag(new ImageParam(treeImageUrl, 125, 125, 0.0f, 1));
				}else{
					myImage.setTag(new ImageParam(treeImageUrl, 125, 125, 0.0f));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The key is built outside the try, so it is added even if tagging threw; for an icon URL
		// "u" it is "u_125_125_0".
		imageUrl.add(treeImageUrl + "_" + 125 + "_" + 125 + "_" + 0);
		return view;
	}

	public void setSelected(int pos) {
		// Both convertView and parent are passed as null; a null result is skipped, so nothing
		// gets focus in that case.
		View view = this.getView(pos, null, null);
		if (view != null) {
			view.requestFocus();
		}
	}
}

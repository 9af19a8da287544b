/*
 * Builds the grid cells of a board page, one row per AbsTree entry on the current page. Storage,
 * paging, the icon thread and callbacks come from the GridviewAbsAdapter superclass. Each
 * constructor fixes the starting page and, optionally, the focus position. InitView fills in text
 * and badge and only tags the image with load parameters.
 */
package com.daldarex.android.listadapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.tree.AbsLeaf;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.MTree;
import com.norvazo.android.business.tree.Type_LeafEnum;
import com.norvazo.android.share.ImageParam;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.daldarex.android.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The myImage, textView and image_vip fields are overwritten on each InitView call, so they hold
 * the views of the most recently built row.
 */
public class BoardGridviewAdapter extends GridviewAbsAdapter {
	protected Handler handler = new Handler();
	protected ImageView myImage;
	protected TextView textView;
	private static final String TAG = BoardGridviewAdapter.class
			.getSimpleName();
	protected ImageView image_vip;
	protected String treeImageUrl;
	protected Vector<ImageView> iconVector = new Vector<ImageView>();

	/**
	 * Starts on page 0 with no preset focus position.
	 */
	public BoardGridviewAdapter(Context context, AbsTree absTree, GridViewCallback callBack, ArrayList<AbsTree> storeEntity) {
		super(context, absTree,storeEntity, callBack);
		StartIconThread();
		initPage = new Integer(0);
	}
	
	public BoardGridviewAdapter(Context context, AbsTree absTree, Integer focusPos, GridViewCallback callBack, ArrayList<AbsTree> storeEntity) {
		super(context, absTree, storeEntity,callBack);
		StartIconThread();
		this.initPos = focusPos;
		initPage = new Integer(0);
	}

	/**
	 * The only constructor that takes a starting page other than 0.
	 */
	public BoardGridviewAdapter(Context context, AbsTree absTree,
			Integer pageIndex, Integer focusPos, GridViewCallback callBack, ArrayList<AbsTree> storeEntity) {
		super(context, absTree,storeEntity, callBack);
		StartIconThread();
		this.callBack = callBack;
		this.initPos = focusPos;
		this.initPage = pageIndex;
	}

	

	@Override
	protected View InitView(int i, View contentView, ViewGroup viewGroup) {
		// A new row is inflated on every call; contentView is never reused.
		View row = inflater.inflate(R.layout.board_gridview_adapter, null);
		myImage = (ImageView) row.findViewById(R.id.row_imageview);
		textView = (TextView) row.findViewById(R.id.row_textview);
		image_vip = (ImageView) row.findViewById(R.id.row_image_vip);

		AbsTree hycsCategory = (AbsTree) current_list.get(i);

		// A null entry yields a null row instead of an exception.
		if (hycsCategory == null)
			row = null;
		else {
			// The VIP badge is made visible only when the tree's desc matches VIP_DESC, compared
			// ignoring case.
			if (HycsConst.VIP_DESC.equalsIgnoreCase((hycsCategory.getMTree().getDesc()))) {
				image_vip.setVisibility(View.VISIBLE);
			}
			MTree category = hycsCategory.getMTree();
			String name = category.getName();
			// A null or whitespace-only name is replaced with a fixed placeholder label.
			if (name == null || name.trim().length() == 0) {
				name = "未知";
			}
			textView.setText(name);
			treeImageUrl = hycsCategory.getIconUrl(ctx);
			if (treeImageUrl != null && treeImageUrl.length() > 0) {
				try {
					// Icons are 125x125 with a 0.0F last float. Radio leaves get an extra flag of
					// 1, which the loader in DialogGridviewAbsAdapter.getView checks to overlay
					// the radio badge.
					if (hycsCategory.IsTree()) {
						myImage.setTag(new ImageParam(treeImageUrl, 125, 125,
								0.0F));
					} else {
						AbsLeaf leaf = hycsCategory.getLeaf();
						if (leaf.getLeafype() == Type_LeafEnum.Radio) {
							myImage.setTag(new ImageParam(treeImageUrl, 125, 125,
									0.0F, 1));
						} else {
							myImage.setTag(new ImageParam(treeImageUrl, 125, 125,
									0.0F));
						}
					}
				} catch (Exception e){
					// Failures while building the tag are reported to the statistics utility, and
					// the row is still returned without an image tag.
					Cwtv_StatisticUtil.cwtv_wrongmsg(
							WrongCodeEnum.BoardGridviewAdapter_InitView, e.getMessage(),
							"");
				}
			}
		}
		return row;
	}

	/**
	 * Fetches the row view for position i and moves focus to it when one comes back.
	 */
	public void setSelected(int i) {
         View view = getView(i, null, null);
         if(view!=null){
             view.requestFocus();
         }
	}
}

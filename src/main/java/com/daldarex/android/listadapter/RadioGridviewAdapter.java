/*
 * Builds grid cells for the tree nodes in the current list. Each cell shows the node's name and a
 * VIP badge when its description equals HycsConst.VIP_DESC. When an icon URL exists, it is tagged
 * on the cell's image view as an ImageParam. Every constructor passes its arguments on to
 * GridviewAbsAdapter and calls StartIconThread. All but the first also set the callback and
 * initial page, and some set an initial selected position. setSelected finds a cell through
 * getView and gives it focus.
 */
package com.daldarex.android.listadapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.MTree;
import com.norvazo.android.share.ImageParam;
import com.daldarex.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class RadioGridviewAdapter  extends GridviewAbsAdapter {

	private static final String TAG=RadioGridviewAdapter.class.getSimpleName();
	protected Handler handler=new Handler();
	/**
	 * These three views are reassigned on each InitView call, so they always refer to the most
	 * recently built cell.
	 */
	protected ImageView myImage ;
	protected TextView textView ;
	protected ImageView image_vip ;
	protected String treeImageUrl;
	protected java.util.Vector<ImageView> iconVector = new Vector<ImageView>();
	
	protected HashMap<Integer, View> viewMap = new HashMap<Integer, View>() ;	
	/**
	 * Unlike the other constructors, this one sets neither callBack nor initPage.
	 */
	public RadioGridviewAdapter(android.content.Context context,AbsTree absTree) {
		super(context,absTree);
		StartIconThread();
	}
	public RadioGridviewAdapter(android.content.Context context,AbsTree absTree,GridViewCallback back) {
		super(context,absTree);
		StartIconThread();
		callBack = back;
		// Without a page index, the grid starts on page 0.
		initPage = new Integer(0);
	}
	public RadioGridviewAdapter(android.content.Context context,AbsTree absTree, GridViewCallback back,ArrayList<AbsTree> absTrees) {
		super(context,absTree,absTrees,back);
		StartIconThread();
		callBack = back;
		initPage = new Integer(0);
	}

	//默认第一页
	/**
	 * @param context
	 * @param absTree
	 * @param x 默认选中位置
	 * @param back
	 */
	public RadioGridviewAdapter(android.content.Context context,AbsTree absTree, Integer x,GridViewCallback back) {
		super(context,absTree);
		StartIconThread();
		callBack = back;
		initPos = x ;
		initPage = new Integer(0);
	}

	public RadioGridviewAdapter(android.content.Context context,AbsTree absTree,Integer x,GridViewCallback back,ArrayList<AbsTree> items) {
		super(context,absTree,items,back);
		StartIconThread();
		callBack = back;
		initPos = x ;
		initPage = new Integer(0);
	}

	//指定页
	
	/**
	 * @param context
	 * @param absTree
	 * @param pageIndex 初始化显示的页
	 * @param x 默认选中位置
	 * @param back
	 */
	public RadioGridviewAdapter(android.content.Context context,AbsTree absTree, Integer pageIndex, Integer x,GridViewCallback back) {
		super(context,absTree);
		StartIconThread();
		callBack = back;
		initPos = x ;
		initPage = pageIndex;
	}

	public RadioGridviewAdapter(android.content.Context context,AbsTree absTree,Integer pageIndex, Integer x,GridViewCallback back,ArrayList<AbsTree> items) {
		super(context,absTree,items,back);
		StartIconThread();
		callBack = back;
		initPos = x ;
		initPage = pageIndex ;
	}
	
	/**
	 * convertView is ignored and a new layout is inflated each time. If the node at this position
	 * is null, the inflated row is dropped and null is returned.
	 */
	protected View InitView(final int position, View convertView, ViewGroup parent)
	{
		View row=inflater.inflate(R.layout.board_gridview_adapter, null);
		myImage=(ImageView) row.findViewById(R.id.row_imageview);
		textView=(TextView) row.findViewById(R.id.row_textview);
		image_vip = (ImageView) row.findViewById(R.id.row_image_vip);

		AbsTree hycsCategory=(AbsTree) this.current_list.get(position);
		if (hycsCategory==null)
			row=null;
		else{
			//设置Vip
			if(HycsConst.VIP_DESC.equalsIgnoreCase(hycsCategory.getMTree().getDesc())){
				// The badge is only ever made visible here. For non-VIP nodes it keeps the
				// visibility set in the layout.
				image_vip.setVisibility(View.VISIBLE);
			}
			
			MTree category = hycsCategory.getMTree();
			textView.setText(category.getName());
			treeImageUrl=hycsCategory.getIconUrl(ctx);

			// Only nodes with a non-empty icon URL get a tag, so other image views keep no
			// ImageParam. The image is requested at 125 by 125.
			if(treeImageUrl!=null&&treeImageUrl.length()>0){
				myImage.setTag(new ImageParam(treeImageUrl,125,125,0.0F,1));
			}
			
		}
		
		return row;
	} 

	

	/**
	 * Passes null for both convertView and parent, and requests focus on whatever View getView
	 * returns. Nothing happens when getView returns null.
	 */
	public void setSelected(int pos) {
		View view = this.getView(pos, null, null);
		if (view!=null)
			view.requestFocus();
	}

}

/*
 * Pages the radio categories shown in a dialog grid, eight per page. The constructor fetches the
 * category tree on a background thread. It then posts the result to the UI-thread handler, which
 * fills data_list, slices the starting page into current_list and reports focus through the
 * callback. getView caches rows by absolute index and queues their icons on a static five-worker
 * loader shared by every instance. The loader fetches bitmaps off the UI thread and posts them
 * back through handler. The constructor must run on a thread with a Looper, because the handler
 * binds to the thread that creates it.
 */
package com.daldarex.android.listadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.tree.AbsLeaf;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.HycsTreeBll;
import com.norvazo.android.business.tree.MTree;
import com.norvazo.android.business.tree.Type_LeafEnum;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.share.ImageParam;
import com.norvazo.android.util.HycsMultiThread;
import com.norvazo.android.util.ShadeUtil;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;
import com.daldarex.android.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DialogGridviewAbsAdapter extends BaseAdapter implements
		IGridViewPage {
	public static final int LOCALIMAGE_TAG = -10000;
	private static final String TAG = DialogGridviewAbsAdapter.class
			.getSimpleName();
	/**
	 * Static, so StopIconThread and RunIconTread affect the icon loading of every adapter at once.
	 */
	static protected HycsMultiThread<ImageView> loadImage = new HycsMultiThread<ImageView>(
			5);
	protected List<MTree> current_list;
	protected List<MTree> data_list;
	protected Integer initPos = null;
	protected LayoutInflater inflater;
	protected Context ctx;
	public IconThread backThread;
	protected Handler handler = new Handler();
	protected Boolean isInitial = false;
	protected Boolean dataEnd = false;
	protected int pageSize = 8;
	protected int pageCount = 0;
	protected int currentPage = 0;
	protected Vector<ImageView> iconVector;
	protected RadioDialogGridViewCallback callBack;
	protected HashMap<Integer, View> viewMap;
	protected ArrayList<String> imageUrl;

	public DialogGridviewAbsAdapter() {
		data_list = new ArrayList<MTree>();
		iconVector = new Vector<ImageView>();
		viewMap = new HashMap<Integer, View>();
		imageUrl = new ArrayList<String>();
	}

	public DialogGridviewAbsAdapter(Context context, Integer initPos,
			RadioDialogGridViewCallback callBack) {
		this();
		// initPos is an overall item index split into page and slot: with 19 and a page size of 8,
		// this gives page 2 and slot 3.
		this.initPos = initPos % pageSize;
		this.currentPage = initPos / pageSize;
		this.callBack = callBack;
		this.ctx = context;
		try {
			// Radio categories are loaded in the background and published on the UI thread
			new Thread() {
				@Override
				public void run() {
					try {
						HycsTreeBll bll = new HycsTreeBll(
								DaldaRexApplication.myContext, HycsConst.versionid);
						Integer radioRootId = main.rootIdMap.get(""+Type_TreeEnum.DuomiRadio);
						// The result's child trees become the full category list.
						MTree radioRoot = bll.getMTreeFromNet(radioRootId, 2, 0, 20);
						final List<MTree> radioTypes = radioRoot.getTrees();
						final int data_count = radioTypes.size();
						// Ceiling division: 20 categories give 20/8 + 1 = 3 pages, and 16 give
						// exactly 2.
						final int data_pageCount = data_count % pageSize == 0 ? data_count
								/ pageSize
								: data_count / pageSize + 1;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (data_list != null) {
									data_list.clear();
								}
								data_list.addAll(radioTypes);
								isInitial = true;
								pageCount = data_pageCount;
								// Slices the starting page: with 20 items on page 2, this is items
								// 16 to 19. The size of 4 is under 8, so dataEnd is set.
								current_list = getSubList(radioTypes,
										currentPage * pageSize, (currentPage + 1)
												* pageSize);
								if (current_list.size() < pageSize) {
									dataEnd = true;
								}
								notifyDataSetChanged();
								// The starting focus is sent once and then cleared, so later
								// reloads do not move focus back.
								if (DialogGridviewAbsAdapter.this.initPos != null) {
									callBack.excuteFocusLocation(DialogGridviewAbsAdapter.this.initPos);
									DialogGridviewAbsAdapter.this.initPos = null;
								}
							}
						});
					} catch (Exception e) {
						// On failure isInitial stays false, so getCount never swaps in the no-data
						// layout; the caller is told instead and shows it in its dialog.
						e.printStackTrace();
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.exceuteSetFlagGetDataFail();
							}
						});
					}
				}

			}.start();
		} catch (Exception e) {
		}
		inflater = LayoutInflater.from(ctx);
	}
	public boolean IsDataEnd() {
		return dataEnd;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@SuppressWarnings("unchecked")
	public int getPageCount() {
		return pageCount;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setCurrentPage(int current) {
		// Asking for the page already shown does nothing, and no focus callback fires.
		if (currentPage != current) {
			currentPage = current;
			Log.d(TAG, this.pageCount + " " + this.currentPage);
			if(this.data_list!=null&&this.data_list.size()>0){
				this.current_list = getSubList(this.data_list, pageSize * current, (current+1)*pageSize);
				Log.d(TAG, this.current_list.size() + " ");
				notifyDataSetChanged();
				callBack.excuteFocusLocation(0);
			}else{
				// With no data yet, the page resets to 0. This second call stops at once because
				// the page is already 0.
				setCurrentPage(0);
			}
		}
	}

	@Override
	public void showNextPage() {
		// Wraps to page 0 after the last page. With pageCount 0, before loading finishes, it also
		// targets page 0.
		setCurrentPage((currentPage < pageCount - 1 ? currentPage + 1 : 0));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void showPrePage() {
		// Unlike showNextPage, this does not wrap at the first page.
		if (currentPage > 0) {
			setCurrentPage((currentPage - 1));
		}
	}

	@SuppressWarnings("unchecked")
	public void setCurrent_list(List<MTree> myRowList) {
		// The cast requires an ArrayList or null; any other List implementation throws
		// ClassCastException.
		current_list = (ArrayList) myRowList;
	}

	@Override
	public int getCount() {
		if (current_list == null || current_list.size() == 0) {
			// Once data has loaded, an empty page replaces the whole activity's content with the
			// no-data layout, so ctx must be an Activity.
			if (isInitial) {
				((Activity) ctx).setContentView(R.layout.default_nodata);
			}
			return 0;
		} else {
			return current_list.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return current_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View row;
		// Rows are cached by absolute index, so slot 3 on page 1 uses key 11 and revisiting a page
		// reuses its rows and icons.
		if (viewMap.containsKey(pageSize * currentPage + position)) {
			row = viewMap.get(pageSize * currentPage + position);
		} else {
			try {
				row = InitView(position, convertView, parent);
				if (row == null) {
					// A null row becomes an empty placeholder View that is not cached, so it is
					// rebuilt on the next request.
					row = new View(ctx);
				} else {
					viewMap.put(pageSize * currentPage + position, row);
					final ImageView image_icon = getIcon(row);
					String isLocalImage=(String) image_icon.getTag(LOCALIMAGE_TAG);
					// An icon tagged "true" under LOCALIMAGE_TAG already has its image set locally
					// and skips the download.
					if("true".equals(isLocalImage)){
						
					}else{
						if (image_icon != null) {
							image_icon.setImageResource(R.drawable.style1_no_image);
						}
						// The bitmap is fetched on a loader worker and applied through handler,
						// because views may only be touched on the UI thread.
						loadImage.addRunnable(new Runnable() {
							@Override
							public void run() {
								if(image_icon.getTag()!=null){
									final ImageParam param=(ImageParam) image_icon.getTag();
									final Bitmap bitmap = ShadeUtil.getImageAndSave(ctx.getResources(), param);
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (bitmap != null) {
												// Flag 1, set for radio leaves in InitView, layers
												// the radio icon over the fetched bitmap.
												if (param.getFlag() == 1) {
													image_icon.setImageDrawable(ShadeUtil.getDoubleLayer(ctx.getResources(), bitmap, R.drawable.style1_radio_icon2));
												} else {
													image_icon.setImageBitmap(bitmap);
												}
											}
										}
									});
								}
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				row = new View(ctx);
			}
		}
		return row;
	}
	protected View InitView(final int i, View contentView, ViewGroup viewGroup) throws Exception {
		View row = inflater.inflate(R.layout.board_gridview_adapter, null);
		ImageView myImage = (ImageView) row.findViewById(R.id.row_imageview);
		TextView textView = (TextView) row.findViewById(R.id.row_textview);
		MTree category = this.current_list.get(i);
		// Each MTree is wrapped as an AbsTree to get its icon URL and its tree or leaf kind; a
		// null wrapper gives a null row.
		AbsTree hycsCategory = AbsTree.createAbsTree(category);
		if (hycsCategory == null){
			row = null;
		}else {
			textView.setText(category.getName());

			String treeImageUrl = hycsCategory.getIconUrl(ctx);
			if (treeImageUrl != null && treeImageUrl.length() > 0) {
				try {
					if (hycsCategory.IsTree()) {
						myImage.setTag(new ImageParam(treeImageUrl, 125, 125, 0.0F));
					} else {
						myImage.setTag(new ImageParam(treeImageUrl, 125, 125,
								0.0F, 1));
						AbsLeaf leaf = hycsCategory.getLeaf();
						if (leaf.getLeafype() == Type_LeafEnum.Radio) {
							myImage.setTag(new ImageParam(treeImageUrl, 125, 125,
									0.0F, 1));
						} else {
							myImage.setTag(new ImageParam(treeImageUrl, 125, 125,
									0.0F));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The recorded key pairs the URL with the same 125, 125 and 0 used in the
				// ImageParam.
				imageUrl.add(treeImageUrl + "_125_125_0");
			}
		}

		return row;
	}
	protected ImageView getIcon(View view) {
		return (ImageView) view.findViewById(R.id.row_imageview);
	}

	public static void StopIconThread() {
		if (loadImage != null)
			loadImage.stop();
	}

	public static void RunIconTread() {
		loadImage.start();
	}

	public ArrayList<String> getImageUrlList() {
		return imageUrl;
	}

	/**
	 * Works through iconVector from the front, one icon at a time, and polls every 100 ms while
	 * runFlag is true.
	 */
	class IconThread extends Thread {
		private Boolean runFlag;
		private ImageView img;
		private ImageParam param;
		private String url = "";
		private Bitmap bitmap;

		public void threadStop() {
			this.runFlag = false;
		}

		public void threadStart() {
			this.runFlag = true;
		}

		public void run() {
			this.runFlag = true;
			while (this.runFlag) {
				while (DialogGridviewAbsAdapter.this.iconVector.size() > 0) {
					img = DialogGridviewAbsAdapter.this.iconVector
							.get(0);
					// If an icon has no tag, the parameters of the previous icon are reused.
					if (img.getTag() != null) {
						this.param = (ImageParam) img.getTag();
					}
					this.bitmap = ShadeUtil.getImageAndSave(
							DialogGridviewAbsAdapter.this.ctx.getResources(),
							this.param);
					synchronized (DialogGridviewAbsAdapter.this.iconVector) {
						try {
							// The post is made while holding the iconVector lock. The UI runnable
							// cannot notify until wait releases that lock, so the notify cannot
							// arrive before the wait.
							DialogGridviewAbsAdapter.this.handler
									.post(new Runnable() {
										public void run() {
											if (IconThread.this.bitmap != null) {
												if (IconThread.this.param
														.getFlag() == 1) {
													img.setImageDrawable(ShadeUtil.getDoubleLayer(ctx.getResources(), IconThread.this.bitmap, R.drawable.style1_radio_icon2));
												} else {
													img.setImageBitmap(IconThread.this.bitmap);
												}
											}
											synchronized (DialogGridviewAbsAdapter.this.iconVector) {
												DialogGridviewAbsAdapter.this.iconVector
														.notify();
											}
										}
									});
							DialogGridviewAbsAdapter.this.iconVector.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The head is removed only after its bitmap has been applied, so the loop
					// never skips an icon.
					DialogGridviewAbsAdapter.this.iconVector.remove(0);
				}
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public IconThread getBackThread() {
		return backThread;
	}

	@SuppressWarnings("unchecked")
	public List getSubList(List data_list, int begin, int end) {
		List list = new ArrayList();
		// A begin at or past the size gives an empty list; an end past the size is clamped. With
		// size 20, the range 16 to 24 yields items 16 to 19 in a new list.
		if (begin < data_list.size()) {
			list.addAll(data_list.subList(begin,
					(end > data_list.size() ? data_list.size() : end)));
		}
		return list;
	}
	
	
	public void registerCallBack(RadioDialogGridViewCallback callBack) {
		this.callBack = callBack;
	}
	
	public interface RadioDialogGridViewCallback {
		public void excuteFocusLocation(int position);
		/**
		 * 获取电台分类失败时回调
		 */
		public void exceuteSetFlagGetDataFail();
	}
}

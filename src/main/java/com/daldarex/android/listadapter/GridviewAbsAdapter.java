/*
 * Feeds a grid with one page of an AbsTree's children at a time. The full child list is fetched
 * once into data_list, and current_list holds the pageSize-item slice on screen. Constructors
 * either reuse a list the caller supplies or load on a new thread and post the results to the
 * shared handler, which sets page state and reports to the GridViewCallback. setCurrentPage,
 * showNextPage and showPrePage move the slice. getView caches rows in viewMap by absolute item
 * index and queues icon loads whose bitmaps recycleExtraView and clearAllView later recycle.
 */
package com.daldarex.android.listadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.share.ImageParam;
import com.norvazo.android.util.ShadeUtil;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;
import com.daldarex.android.activity.AbstractActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * gridview 列表数据提供者
 * 
 */
public abstract class GridviewAbsAdapter<T> extends BaseAdapter implements IGridViewPage {
	private static final String TAG = GridviewAbsAdapter.class.getSimpleName();
	protected LayoutInflater inflater;
	/**
	 * Holds every fetched item for the tree; the page slices are copied out of it by getSubList.
	 */
	protected List<AbsTree> data_list;
	/**
	 * Holds the items of the page on screen; getCount, getItem and getView index into this list,
	 * not data_list.
	 */
	protected List<AbsTree> current_list;
	protected static Context ctx;
	protected AbsTree absTree;
	protected GridViewCallback callBack;
	/**
	 * Once the initial load finishes, this is passed to excuteFocusLocation and then reset to
	 * null, so it takes effect only once.
	 */
	protected Integer initPos = null;
	/**
	 * Field initializers run before the constructor bodies, so this is always null there and gets
	 * set to 0.
	 */
	protected Integer initPage = null;
	/**
	 * Becomes true only after a background load posts its result; getCount needs it before an
	 * empty page can show the no-data layout.
	 */
	protected Boolean isInitial = false;
	/**
	 * Set when the first page shown holds fewer than pageSize items.
	 */
	protected Boolean dataEnd = false;
	// 每页记录数
	protected int pageSize = 18;
	// 总页数
	protected int pageCount = 0;
	// 当前页
	protected int currentPage = 0;
	/**
	 * new Handler() binds to the looper of the thread that loads this class; every posted result
	 * and UI change runs there.
	 */
	protected static Handler handler = new Handler();
	public static final int LOCALIMAGE_TAG = -10000;
	/**
	 * The key is the absolute item index, pageSize * currentPage + position; page 2, position 3
	 * gives 18 * 2 + 3 = 39.
	 */
	protected HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

	/**
	 * Builds one row; getView shows a blank View when this returns null or throws.
	 */
	protected abstract View InitView(int position, View convertView, ViewGroup parent) throws Exception;
	
	/**
	 * 空构造GridviewAbsAdapter
	 */
	public GridviewAbsAdapter() {
		
	}

	/**
	 * 构造GridviewAbsAdapter
	 * 
	 * @param context
	 */
	public GridviewAbsAdapter(Context context) {
		// ctx is static, so each new adapter replaces the context seen by every instance.
		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}


	/**
	 * 构造GridviewAbsAdapter
	 * 
	 * @param context
	 * @param absTree
	 */
	public GridviewAbsAdapter(Context context, final AbsTree absTree) {
		data_list = new ArrayList<AbsTree>();
		ctx = context;
		System.out.println("ctx:" + ctx.getClass().getSimpleName());
		this.absTree = absTree;
		if (absTree != null) {
			if (initPage == null){
				initPage = new Integer(0);
			}
			try {
				// The worker fetches the count and then all items in one GetDataByPage call, and
				// posts the results so that the adapter state changes on the handler thread.
				new Thread() {
					public void run() {
						try {
							final int data_count = absTree.getSubTreeCount(context);
							final List<AbsTree> data_listinitial = absTree.GetDataByPage(context, 0, data_count);
							
							// Rounds up: 40 items with pageSize 18 leaves 40 % 18 = 4, so 40 / 18
							// + 1 = 3 pages.
							final int data_pageCount = data_count % pageSize == 0 ? data_count / pageSize : data_count / pageSize + 1;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (data_list != null)
										data_list.clear();
									isInitial = true;
									currentPage = initPage;
									pageCount = data_pageCount;
									// With initPage 0 this copies items 0 to 17, or fewer when the
									// fetch is short.
									current_list = getSubList(data_listinitial, initPage * pageSize, (initPage + 1) * pageSize);
									if (data_listinitial != null)
										data_list.addAll(data_listinitial);				
									// With 10 items the slice has 10 < 18, so dataEnd is true;
									// with 40 items the first slice is full and dataEnd stays
									// false.
									if (current_list.size() < pageSize) {
										dataEnd = true;
									}
									notifyDataSetChanged();
									if (callBack != null) {
										// The callbacks run in this order: scroll bar update, the
										// one-time focus, then the empty-data notice.
										callBack.excuteChangeScrollView(pageCount, initPage);
										if (initPos != null) {
											callBack.excuteFocusLocation(initPos);
											initPos = null;
										}
										if(data_listinitial==null||data_listinitial.size()==0){
											callBack.exceuteSetFlagGetDataFail();
										}	
									}
								}
							});
							
						} catch (Exception e) {							
							// On failure pageCount stays 0 and current_list stays null, so
							// getCount returns 0, and because isInitial is now true it shows the
							// no-data view.
							handler.post(new Runnable() {
								@Override
								public void run() {
									isInitial = true;
									currentPage = initPage;
									notifyDataSetChanged();
								}
							});
						}
						
					}
				}.start();
			} catch (Exception e) {
			}
			inflater = LayoutInflater.from(ctx);
		}
	}

	/**
	 * 构造GridviewAbsAdapter
	 * 
	 * @param context
	 * @param absTree
	 * @param storeEntity
	 * @param back
	 */
	public GridviewAbsAdapter(Context context, final AbsTree absTree, ArrayList<AbsTree> storeEntity, GridViewCallback back) {
		// The callback is stored first because the non-empty branch calls it synchronously inside
		// this constructor.
		callBack = back;
		data_list = storeEntity;
		ctx = context;
		// storeEntity must not be null, because size() is called on it here.
		System.out.println("ctx:" + ctx.getClass().getSimpleName() + storeEntity.size());
		this.absTree = absTree;
		if (absTree != null) {
			if (initPage == null){
				initPage = new Integer(0);
			}
			try {
				//如果数据不为空
				if (data_list != null && data_list.size() > 0) {
					// A non-empty storeEntity is reused as it is. Only the item count is fetched,
					// and on the calling thread.
					inflater = LayoutInflater.from(ctx);
					final int data_count = absTree.getSubTreeCount(context);
					int data_pageCount = data_count % pageSize == 0 ? data_count / pageSize : data_count / pageSize + 1;
						// pageCount comes from the tree's count, not from storeEntity's size.
						pageCount = data_pageCount;
						currentPage = initPage;
						current_list = getSubList(data_list, initPage * pageSize, (initPage + 1) * pageSize);
					// isInitial stays false on this path, so getCount does not replace an empty
					// page with the no-data view here.
					notifyDataSetChanged();
						Log.e(TAG, "0+"+(callBack==null));
					if (callBack != null) {
						Log.e(TAG, "call back is not null");
						callBack.excuteChangeScrollView(pageCount, initPage);
						if (initPos != null) {
							callBack.excuteFocusLocation(initPos);
							initPos = null;
						}
					}
				} else {
					// context must be an AbstractActivity; if it is not, the cast throws, the
					// outer catch swallows it, and no load starts.
					final AbstractActivity activity = (AbstractActivity) context;
					// The indicator is hidden again in both the success post and the failure post.
					activity.SetIndicator(true);
					new Thread() {
						@Override
						public void run() {
							try {
								int data_count = absTree.getSubTreeCount(context);
								final List<AbsTree> data_listinitial = absTree.GetDataByPage(context, 0, data_count);
								final int data_pageCount = data_count % pageSize == 0 ? data_count / pageSize : data_count / pageSize + 1;
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (data_list != null)
											data_list.clear();
										isInitial = true;
										currentPage = initPage;
										pageCount = data_pageCount;
										activity.SetIndicator(false);
										current_list = getSubList(data_listinitial, initPage * pageSize, (initPage + 1) * pageSize);
										if (data_listinitial != null)
											data_list.addAll(data_listinitial);										
										if (current_list.size() < pageSize) {
											dataEnd = true;
										}
										notifyDataSetChanged();
										if (callBack != null) {
											callBack.excuteChangeScrollView(pageCount, initPage);
											if (initPos != null) {
												callBack.excuteFocusLocation(initPos);
												initPos = null;
											}
											if(data_listinitial==null||data_listinitial.size()==0){
												callBack.exceuteSetFlagGetDataFail();
											}											
										}
									}
								});
							} catch (Exception e) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										isInitial = true;
										currentPage = initPage;
										activity.SetIndicator(false);
										notifyDataSetChanged();
									}
								});
							}
						}
					}.start();
				}
			} catch (Exception e) {}
			inflater = LayoutInflater.from(ctx);		
		}
	}
	
	
	public boolean IsDataEnd() {
		return dataEnd;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	@Override
	public void setCurrentPage(int current) {
		// Asking for the page already shown does nothing and sends no callbacks.
		if (currentPage != current) {
			currentPage = current;
			// With no cached data the whole tree is fetched again in the background; otherwise the
			// slice is taken at once on the calling thread.
			if (data_list == null || data_list.size() == 0) {
				new Thread() {
					public void run() {
						try {
							// ctx is static, so this uses the context of the adapter built most
							// recently.
							int data_count = absTree.getSubTreeCount(ctx);
							final List<AbsTree> data_listall = absTree.GetDataByPage(ctx, 0, data_count);
							handler.post(new Runnable() {
								@Override
								public void run() {			
									current_list.clear();
									// currentPage is read when the post runs, so if the page
									// changed while the fetch ran, the newest page is sliced.
									current_list = getSubList(data_listall, currentPage * pageSize, (currentPage + 1) * pageSize);
									if (data_listall != null)
										data_list.addAll(data_listall);
									notifyDataSetChanged();
									if (callBack != null) {
										// Here focus goes to the first cell before the scroll bar
										// is updated.
										callBack.excuteFocusLocation(0);
										callBack.excuteChangeScrollView(pageCount, currentPage);
									}
								}
							});
						} catch (Exception e) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									current_list.clear();
									notifyDataSetChanged();
								}
							});
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				current_list = getSubList(data_list, current * pageSize, (current + 1) * pageSize);
				notifyDataSetChanged();
				if (callBack != null) {
					callBack.excuteFocusLocation(0);
					callBack.excuteChangeScrollView(pageCount, currentPage);
				}
			}
		}
	}

	@Override
	public void showNextPage() {
		// Wraps forward: with pageCount 3, page 2 goes to 0. With pageCount 0 the target is 0,
		// which equals currentPage, so nothing happens.
		int next = currentPage < pageCount - 1 ? currentPage + 1 : 0;
		setCurrentPage(next);
	}

	@Override
	public void showPrePage() {
		// There is no backward wrap; on page 0 the call is ignored.
		if (currentPage > 0) {
			int pre = currentPage - 1;
			setCurrentPage(pre);
		}
	}

	/**
	 * 重置当前list
	 * 
	 * @param myRowList
	 */
	public void setCurrent_list(List<AbsTree> myRowList) {
		// The cast throws unless the list is an ArrayList.
		current_list = (ArrayList<AbsTree>) myRowList;
	}

	@Override
	public int getCount() {
		// getCount changes the screen when it is called with an empty page after loading:
		// RecentRadio reveals its own nodatalayout, and any other activity gets its whole content
		// replaced by default_nodata. This repeats on each call while the page stays empty.
		if (current_list == null || current_list.size() == 0) {
			if (isInitial) {
				if (ctx.getClass().getSimpleName().equals("RecentRadio")) {
					((Activity) ctx).findViewById(R.id.nodatalayout).setVisibility(View.VISIBLE);
					TextView tv = (TextView) ((Activity) ctx).findViewById(R.id.txt_default);
					tv.requestFocus();
				} else {
					View view = inflater.inflate(R.layout.default_nodata, null);
					((Activity) ctx).setContentView(view);
					TextView tv = (TextView) view.findViewById(R.id.txt_default);
					tv.requestFocus();
				}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		final ImageView image_icon;
		// A cached row is returned as it is; InitView is not called and convertView is ignored.
		if (viewMap.containsKey(pageSize * currentPage + position)) {
			row = viewMap.get(pageSize * currentPage + position);
		} else {
			try {
				row = InitView(position, convertView, parent);
				if (row == null) {
					return new View(ctx);
				}
				final View itemRow = row;
				// 缓存视图（第三页起每页的第一项除外）
				if (currentPage < 2 || position != 0) {
					viewMap.put(pageSize * currentPage + position, row);
				}
				// The icon's tag is expected to be null or an ImageParam; a null tag skips the
				// load.
				image_icon = getIcon(row);
				// The loader builds the bitmap off the handler thread and then posts back to set
				// it. The bitmap is also stored as the row's tag so that recycleExtraView and
				// clearAllView can recycle it.
				DaldaRexApplication.loadImage.addRunnable(new Runnable() {
					@Override
					public void run() {
						if( image_icon.getTag() != null ){
							final ImageParam param = (ImageParam) image_icon.getTag();
							final Bitmap bitmap = ShadeUtil.getImageAndSave(ctx.getResources(), param);
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (bitmap != null) {
										itemRow.setTag(bitmap);
										// Flag 1 draws the bitmap layered with style1_radio_icon2;
										// any other flag shows the plain bitmap.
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

			} catch (Exception e) {
				e.printStackTrace();
				// Rows that fail are not cached, so InitView runs again for that position on the
				// next getView.
				return new View(ctx);
			}
		}
		return row;
	}
	/**
	 * 设置重新加载图片的集合需要重写的方法
	 */
	public void setReloadImageViewVector(){
		
	}
	protected ImageView getIcon(View view) {
		return (ImageView) view.findViewById(R.id.row_imageview);
	}

	/**
	 * Any exception from stopping the loader is swallowed.
	 */
	public static void StopIconThread() {
		try {
			DaldaRexApplication.loadImage.stop();
		} catch (Exception e) {
		}
	}

	public void StartIconThread() {
		DaldaRexApplication.loadImage.start();
	}

	public void RunIconTread() {
		DaldaRexApplication.loadImage.start();
	}

	public List getSubList(List data_list, int begin, int end) {
		List list = new ArrayList();
		// No list (a fetch that came back null) or a begin past the end gives an empty list, and
		// end is clamped to the size. With 40 items, (36, 54) gives items 36 to 39. The result is a
		// new list, so clearing it leaves the source unchanged.
		if (data_list != null && begin < data_list.size()) {
			list.addAll(data_list.subList(begin,
					end > data_list.size() ? data_list.size() : end));
		}
		return list;
	}

	public void registerCallBack(GridViewCallback back) {
		callBack = back;
	}

	/**
	 * Each of these callbacks is invoked on the handler thread.
	 */
	public interface GridViewCallback {
		/**
		 * 执行改变滚动条
		 */
		public void excuteChangeScrollView(int pageCount, int current);

		/**
		 * 执行定位
		 */
		public void excuteFocusLocation(int position);
		/**
		 * 获取到的栏目数据为空时回调
		 * */
		public void exceuteSetFlagGetDataFail();
	}
	/**
	 *recycleExtraView在左右滚动的过程中循环利用图片 防止 内存下溢
	 * @param type在测试过程中 需要测试哪个页面 
	 * <br>recycleExtraView("LiveCID:")
	 */
	public void recycleExtraView(final String type){
		// The thread only posts to the handler, so the recycling itself runs on the handler
		// thread.
		Thread thread=new Thread(){
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Nothing is recycled while the cache holds at most one page of rows.
						if (viewMap.isEmpty() || viewMap.size()<=pageSize) {
							return;
						}
						ArrayList<Integer> recycledKeys=new ArrayList<Integer>();
						Log.d(TAG,type+"before delete "+viewMap.size()+"  "+Debug.getNativeHeapSize()/1024.0/1024.0+" M"+Debug.getNativeHeapFreeSize()/1024.0/1024.0+" M"+Debug.getNativeHeapAllocatedSize()/1024.0/1024.0+" M");
						Set<Map.Entry<Integer, View>> mapEntrys=viewMap.entrySet();
						for (Map.Entry<Integer, View> entry:mapEntrys) {
							// Keys below pageSize, the first page's rows, are kept; with pageSize
							// 18, keys 0 to 17 survive and 18 and above are recycled.
							if (entry.getKey()>=pageSize) {
								View view=entry.getValue();
								// This assumes each cached row's tag is null or the Bitmap that
								// getView set.
								Bitmap b = (Bitmap) view.getTag();
								if(b!=null){
									b.recycle();
								}
								recycledKeys.add(entry.getKey());
							}
						}
						// Keys are removed after the loop, because removing them while iterating
						// entrySet would throw ConcurrentModificationException.
						for (Integer i:recycledKeys) {
							viewMap.remove(i);
						}
						System.gc();
						Log.d(TAG,type+"after delete view "+viewMap.size()+"  "+Debug.getNativeHeapSize()/1024.0/1024.0+" M"+Debug.getNativeHeapFreeSize()/1024.0/1024.0+" M"+Debug.getNativeHeapAllocatedSize()/1024.0/1024.0+" M");
					}
				});
			}
			
		};
		thread.start();
	}
	/**
	 * 循环利用完所有图片后
	 * @param type
	 */
	public void clearAllView(final String type){
		Thread thread=new Thread(){
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Unlike recycleExtraView, this recycles every cached bitmap, including
						// those of the first page, and then empties the map.
						if (!viewMap.isEmpty() && viewMap.size() > 0) {
							Set<Map.Entry<Integer, View>> mapEntrys=viewMap.entrySet();
							for (Map.Entry<Integer, View> entry:mapEntrys) {
								View view=entry.getValue();
								Bitmap b = (Bitmap) view.getTag();
								if(b!=null){
									b.recycle();
								}
							}							
						}
						viewMap.clear();
						System.gc();
						Log.d(TAG,type+"after delete view "+viewMap.size()+"  "+Debug.getNativeHeapSize()/1024.0/1024.0+" M"+Debug.getNativeHeapFreeSize()/1024.0/1024.0+" M"+Debug.getNativeHeapAllocatedSize()/1024.0/1024.0+" M");
					}
				});
			}
			
		};
		thread.start();
	}
}

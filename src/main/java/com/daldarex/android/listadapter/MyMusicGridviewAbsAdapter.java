/*
 * Splits a list of tree nodes into pages of eighteen for a grid and builds each row view, loading
 * its icon in the background. The list either comes from the caller or is fetched on a worker
 * thread. That thread takes the tree's children, drops the LoveRadio node, and appends the
 * signed-in user's custom lists and favourites, then posts the result through handler.
 * setCurrentPage, showNextPage, showPrePage and delete move current_list as a window over
 * data_list and report page count and focus to the registered callback. Built rows are cached in
 * viewMap by absolute index. Icons whose fetch returns no bitmap stay in notLoadedList so
 * RunIconTread can queue them again, and clearAllView recycles the bitmaps held by cached rows.
 */
package com.daldarex.android.listadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Tree_CustomLists;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.share.ImageParam;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.util.ShadeUtil;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;
import com.daldarex.android.activity.AbstractActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/* 我的音乐树第一级
 */
public abstract class MyMusicGridviewAbsAdapter<T> extends BaseAdapter implements IGridViewPage {
	private static final String TAG = MyMusicGridviewAbsAdapter.class.getSimpleName();
	/**
	 * Key for View.getTag(int) on a row's icon; when that tag holds the string "true", getView
	 * queues no background fetch for it.
	 */
	public static final int LOCALIMAGE_TAG=-10000;
	/**
	 * When set before the background load finishes, focus moves to this position once the data
	 * arrives, and then it is reset to null.
	 */
	protected Integer initPos = null;
	protected Integer initPage = null;
	protected Context ctx;
	protected LayoutInflater inflater;
	/**
	 * Whole list across all pages. current_list is a subList view of it, so any structural change
	 * here must be followed by rebuilding current_list.
	 */
	protected List<AbsTree> data_list = new ArrayList<AbsTree>();
	/**
	 * Bound to the looper of the thread that builds the adapter; every result from worker threads
	 * is applied through it.
	 */
	protected Handler handler = new Handler();
	protected List<AbsTree> current_list;
	/**
	 * Once true, an empty list makes getCount swap the activity content for the no-data layout.
	 */
	protected Boolean isInitial = false;
	/**
	 * Set when the first page holds fewer than pageSize items, meaning everything fits on one
	 * page.
	 */
	protected Boolean dataEnd = false;
	/**
	 * Items per page, and also the stride of the viewMap key.
	 */
	protected int pageSize = 18;
	protected int pageCount = 0;
	protected int currentPage = 0;
	// 默认图片内存
	private  Bitmap imageDefault = null;
	/** gridview 加载回调接口 */
	protected MyMusicGridViewCallback callBack;
	/**
	 * Vector because the loader thread removes entries while the main thread adds them. An icon
	 * stays here until a fetch for it returns a bitmap.
	 */
	private Vector<ImageView>  notLoadedList=new Vector<ImageView> ();
	protected AbsTree absTree;
	/**
	 * Key is pageSize*currentPage+position, the absolute index in data_list; for example, page 1,
	 * position 3 gives 21.
	 */
	protected HashMap<Integer,View> viewMap=new HashMap<Integer,View>();
	protected ArrayList<String> imageUrl=new ArrayList<String> ();
	/** gridview 加载回调接口 */
	public interface MyMusicGridViewCallback {
		public void excuteFocusLocation(int position);
		public void excuteChangeScrollView(int pageCount,int page);
		public void exceuteSetFlagGetDataFail();
	}
	public MyMusicGridviewAbsAdapter() {
	}
	/**
	 * Sets only ctx and inflater; no data is loaded, so current_list stays null and getCount
	 * returns 0.
	 */
	public MyMusicGridviewAbsAdapter(Context ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(this.ctx);
	}
	/**
	 * Builds the row for a position within the current page. A null result or an exception is
	 * replaced by an empty placeholder View.
	 */
	protected abstract View InitView(final int position, View convertView, ViewGroup parent)  throws Exception;
	/**
	 * A non-empty olddata_list is paged at once; a null or empty one starts the background load.
	 * In both cases context is cast to AbstractActivity.
	 */
	public MyMusicGridviewAbsAdapter(final Context context, final AbsTree absTree,
			final MyMusicGridViewCallback back,final List<AbsTree> olddata_list) {
		callBack = back;
		// Kept by reference, not copied, so delete and reload change the caller's list.
		data_list=olddata_list;
		if(data_list!=null&&data_list.size()>0){
			imageDefault = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.style1_no_image);
			
			ctx = context;
			this.absTree = absTree;
			if (initPage == null) {
				initPage = new Integer(0);
			}
			try {
				final AbstractActivity activity = (AbstractActivity) context;
				currentPage=0;
				int data_count = data_list.size();
				// Ceiling division: 40 items give 40/18 = 2 with remainder 4, so 3 pages; 36 items
				// give exactly 2.
				int data_pageCount = data_count % pageSize == 0 ? data_count / pageSize : data_count
						/ pageSize + 1;
				pageCount = data_pageCount;
				// The first page is a view of data_list, not a copy.
				if(data_list.size()>pageSize){
					current_list = data_list.subList(0, pageSize);
				}else{
					current_list =data_list;
				}
				callBack.excuteChangeScrollView(pageCount, 0);
					this.notifyDataSetChanged();
				// For example, 10 items fit on one page, so the data is marked as ended.
				if (current_list != null && current_list.size() < pageSize) {
					dataEnd = true;
				}
				
			} catch (Exception e1) {
				System.out.println("loading exception2222222");
				e1.printStackTrace();
			}
			inflater = LayoutInflater.from(ctx);
			
		}else{
			// A fresh list is made so the posted runnable has a list to fill.
			if(data_list==null){
				data_list = new ArrayList<AbsTree>();
			}
			System.out.println("get data first-----------------");
			imageDefault = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.style1_no_image);
			
			ctx = context;
			this.absTree = absTree;
			if (initPage == null) {
				initPage = new Integer(0);
			}
			try {
				final AbstractActivity activity = (AbstractActivity) context;
				// The indicator stays on until the success or failure runnable below turns it off.
				activity.SetIndicator(true);
				// Fetching runs off the main thread. Adapter fields are only changed inside the
				// runnables posted to handler.
				new Thread() {
					@Override
					public void run() {
						try {

							// If this fetch or the filtering below throws, the outer catch posts
							// an empty list.
							List<AbsTree> data_listorig = absTree.GetDataByPage(ctx,0, 100);
							System.out.println("after mymusic:"+new Date());
							int loveRadioLocation=-1;
							// Only the first LoveRadio node is removed; favourites are appended
							// one by one further down, once a user is logged in.
							for (int i = 0; i < data_listorig.size(); i++) {
								if (Type_TreeEnum.LoveRadio.equals(data_listorig.get(i).getTreeType())) {
									loveRadioLocation=i;
									break;
									}
							}
							if(loveRadioLocation!=-1){
								data_listorig.remove(loveRadioLocation);
							}
							System.out.println("filter mymusic:"+new Date());
							System.out.println("data_listorig.size:"+data_listorig.size());
							// An alias, not a copy, so the adds below grow data_listorig itself.
							final List<AbsTree> data_listinitial = data_listorig;
							try {
								// Tries to log in first and then checks again. A failure anywhere
								// in this block is caught, so the tree children fetched above are
								// still shown.
								if(!HycsUser.getCurHycsUser(ctx).isLogin()){
									HycsUser.getCurHycsUser(ctx).Login();
								}
								if(HycsUser.getCurHycsUser(ctx)!=null&&HycsUser.getCurHycsUser(ctx).isLogin()){
									System.out.println("begin getCustomLists:"+new Date());
									List<MusicList> musicLists = MusicApi.getCustomLists(HycsUser.getCurHycsUser(ctx));
									System.out.println("end getCustomLists:"+new Date());
									if(musicLists!=null&&musicLists.size()>0){
										for (MusicList list : musicLists) {
											System.out.println("listid:"+list.getId());
											// Skips lists with id 1 or 99 and the list named
											// "播放列表"; reload applies only the id check.
											if(list.getId()!=1&&list.getId()!=99&&!"播放列表".equals(list.getName())){
												data_listinitial.add(AbsTree.createAbsTree(Tree_CustomLists.convertMusicListToMTree(list,list.getId())));
											}
										}
									}
									System.out.println("end convert list:"+new Date());
									//获取我的收藏
									System.out.println("begin loveRadioTree:"+new Date());
									AbsTree loveRadioTree = AbsTree.createAbsTreeByType(context, Type_TreeEnum.LoveRadio);
									List<AbsTree> myFavorsubTrees = loveRadioTree.GetDataByPage(context, 0, 100);
									System.out.println("after loveRadioTree:"+new Date());
									System.out.println("myFavorsubTrees.size():"+myFavorsubTrees.size());
									//同步我的收藏内存
									MusicPlayMonitor.getInstance().recordUserFavRadioByMusic(myFavorsubTrees); 
									data_listinitial.addAll(myFavorsubTrees);
								}
							} catch (Exception e) {
								System.out.println("loading exception");
								e.printStackTrace();
							}
							int data_count = data_listinitial.size();
							System.out.println("data_count:"+data_count);
							final int data_pageCount = data_count % pageSize == 0 ? data_count / pageSize : data_count
									/ pageSize + 1;
							System.out.println("data_pageCount:"+data_pageCount);
							handler.post(new Runnable() {

								@Override
								public void run() {
									// Cleared and refilled in place, so a caller holding the list
									// from getDataList sees the new contents.
									if(data_list!=null){
										data_list.clear();
									}
									isInitial = true;
									currentPage = 0;
									pageCount = data_pageCount;
									activity.SetIndicator(false);
									data_list.addAll(data_listinitial);
									if(data_list.size()>pageSize){
										current_list = data_list.subList(0, pageSize);
									}else{
										current_list =data_list;
									}
									if (current_list.size() < pageSize) {
										dataEnd = true;
									}
										notifyDataSetChanged();
									callBack.excuteChangeScrollView(pageCount, 0);
									// Applied once, after the first page is shown.
									if (initPos != null) {
										callBack.excuteFocusLocation(initPos);
										Log.d(TAG, "callBack "+initPos);
										initPos = null;
									}
								}

							});
						} catch (final Exception e) {
							// On failure the list is emptied and isInitial is set, so getCount
							// shows the no-data layout; pageCount and the callback are left
							// unchanged.
							handler.post(new Runnable() {

								@Override
								public void run() {
									if(data_list!=null){
										data_list.clear();
									}
									isInitial = true;
									currentPage = 0;
									activity.SetIndicator(false);
										notifyDataSetChanged();
								}

							});
						}
					}

				}.start();
				
			} catch (Exception e1) {
				// Reached when, for example, the context is not an AbstractActivity; no thread
				// starts and the list stays empty.
				System.out.println("loading exception2222222");
			}
			inflater = LayoutInflater.from(ctx);
		}
		
		
	}
	/**获取所有数据*/
	public List<AbsTree> getDataList(){
		return data_list;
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

	/* 设置当前页位置 */
	@Override
	public void setCurrentPage(final int current) {
		if (currentPage != current) {
			currentPage = current;
			Log.d(TAG,  pageCount  + " " + currentPage);
			// For example, 40 items on page 2: 40 > 36, so the window is items 36 to 40, because
			// getSubList clamps the end of 54 to 40.
			if(data_list.size()>pageSize * current){
				current_list = getSubList(data_list,  pageSize * current,  (current + 1) * pageSize);
				notifyDataSetChanged();
				Log.d(TAG,  pageCount  + " -----------------" + currentPage);
				callBack.excuteFocusLocation(0);
				callBack.excuteChangeScrollView(pageCount, currentPage);
			}
		} else {
			if(data_list.size()>pageSize * current){
				current_list = getSubList(data_list,  pageSize * current,  (current + 1) * pageSize);
				isInitial = true;
				notifyDataSetChanged();
				callBack.excuteChangeScrollView(pageCount, currentPage);
			}
		}
	}

	@Override
	public void showNextPage() {
		// Wraps from the last page back to 0. With a single page it stays at 0 and takes the
		// same-page branch.
		setCurrentPage( (currentPage < pageCount - 1 ? currentPage + 1 : 0));
	}

	@Override
	public void showPrePage() {
		// Going back stops at the first page and does not wrap.
		if (currentPage > 0) {
			setCurrentPage(currentPage - 1);
		}
	}

	@Override
	public int getCount() {
		// The no-data layout is set inside getCount, so each call while the list is empty sets it
		// again.
		if (current_list == null || current_list.size() == 0) {
			if (isInitial) {
				((Activity) ctx).setContentView(R.layout.default_nodata);
			}
			return 0;
		} else {
			return current_list.size();
		}
	}

	@Override
	public Object getItem(final  int position) {
		Object obj = null;
		try {
			// An out-of-range position prints the exception and yields null.
			obj = current_list.get((position));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(final  int position) {
		return position;
	}

	@Override
	public View getView(final int position ,  View convertView, final ViewGroup parent) {
		View row = null;
		// A cached row is returned as is, without using convertView.
		if(viewMap.containsKey(pageSize *currentPage+position)){
			row = viewMap.get(pageSize *currentPage+position);
		}else{
			try {
				row =InitView(position, convertView, parent);
				if(row==null){
					row = new View(ctx);
				}else{
					// Position 0 is never cached, so InitView runs for it on every call.
					if(position != 0){
						viewMap.put(pageSize *currentPage+position,row);
					}
					final View itemRow = row;
					final ImageView image_icon = getIcon(row);
					String isLocalImage=(String)image_icon.getTag(LOCALIMAGE_TAG);
					if(!"true".equals(isLocalImage)){
						if(image_icon!=null){
							// Added before the fetch is queued; the loader takes it out only when
							// a bitmap comes back, leaving failed icons for RunIconTread.
							notLoadedList.add(image_icon);
						}
						DaldaRexApplication.loadImage.addRunnable(new Runnable() {
							
							@Override
							public void run() {
								// The icon's plain tag must be an ImageParam. Without a tag
								// nothing is fetched, and the icon stays pending.
								if(image_icon.getTag()!=null){  
									final ImageParam param =(ImageParam)image_icon.getTag();  
									final Bitmap bitmap = ShadeUtil.getImageAndSave(ctx.getResources(), param);
									if(bitmap != null){
										
										notLoadedList.remove(image_icon);
									}
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											if(bitmap!=null){
												// The bitmap is kept as the row's tag so
												// clearAllView can recycle it.
												itemRow.setTag(bitmap);	
												// Flag 1 layers the bitmap with style1_radio_icon2;
												// any other flag shows the bitmap alone.
												if(param.getFlag()==1){
													image_icon.setImageDrawable(ShadeUtil.getDoubleLayer(ctx.getResources(), bitmap, R.drawable.style1_radio_icon2));
												}else{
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
				// Placeholder rows are not cached, so the next call tries InitView again.
				row = new View(ctx);
			}
		}
		return row;
	}
	/**
	 * Subclasses may override this to point at another ImageView.
	 */
	protected ImageView getIcon(View view){
		return (ImageView) view.findViewById(R.id.row_imageview);
	}
	/**
	 * Exceptions from stopping the loader are ignored.
	 */
	public static void StopIconThread(){
		try {
		DaldaRexApplication.loadImage.stop(); 
		}catch (Exception e) {
		}
	}
	public void StartIconThread(){
		DaldaRexApplication.loadImage.start(); 	
	}
	/**
	 * Restarts the loader and queues another fetch for each icon still waiting. The loop walks a
	 * copy, since the loader thread takes loaded icons out of the list meanwhile.
	 */
	public void RunIconTread(){
		// With nothing pending, the loader is not restarted.
		if(notLoadedList.size()<=0){
			System.out.println("no start");
		}else{
			DaldaRexApplication.loadImage.start(); 	
			for (final ImageView image_icon : new ArrayList<ImageView>(notLoadedList)) {
				DaldaRexApplication.loadImage.addRunnable(new Runnable() {

					@Override
					public void run() {
						System.out.println("reload------------------"+notLoadedList.size());
						if(image_icon.getTag()!=null){  
							final ImageParam param =(ImageParam)image_icon.getTag();  
							final Bitmap bitmap = ShadeUtil.getImageAndSave(ctx.getResources(), param);
							if(bitmap != null){
								
								notLoadedList.remove(image_icon);
							}
							// This path has no reference to the row, so only the icon is updated
							// and no row tag is set.
							handler.post(new Runnable() {

								@Override
								public void run() {
									if(bitmap!=null){
										if(param.getFlag()==1){
											image_icon.setImageDrawable(ShadeUtil.getDoubleLayer(ctx.getResources(), bitmap, R.drawable.style1_radio_icon2));
										}else{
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
	}
	public ArrayList<String> getImageUrlList(){
		return imageUrl;
	}
	
	
	/**
	 * 获取子列表
	 * @param data_list
	 * @param begin
	 * @param end 备注，end是整个列表的位置，不是子表的位置
	 * @return
	 */
	public List getSubList(final List data_list ,  final int begin ,  final int end){
		List list = new ArrayList<T>();
		if(begin < data_list.size()){
			list = data_list.subList(begin, ((end > data_list.size() )? data_list.size() :end));
		}
		return list ;
	}
		
	public void registerCallBack(MyMusicGridViewCallback back) {
		callBack = back;
	}

	/**
	 * position is relative to the current page, so the absolute index is
	 * currentPage*pageSize+position. viewMap is cleared because every later index shifts.
	 */
	public void delete(int position){		
		System.out.println("reflesh"+position);
		StartIconThread();
		isInitial=false;
		viewMap.clear();
		// Nulled before the removal because a subList view becomes unusable after its backing list
		// changes structurally.
		current_list=null;
		data_list.remove(currentPage*pageSize+position);
		// Going back a page happens only when the current page is left empty. Example: 37 items
		// with index 36 deleted leaves 36, so currentPage goes from 2 to 1. pageCount is counted
		// again on every delete: 36 items make 2 pages.
		if(data_list.size()%pageSize==0&&currentPage>0&&currentPage*pageSize>=data_list.size()){
			currentPage=currentPage-1;
		}
		pageCount=data_list.size()%pageSize==0 ? data_list.size() / pageSize : data_list.size() / pageSize + 1;
		System.out.println("delete currentPage:"+currentPage);
		// The page number is unchanged here, so the same-page branch rebuilds the window. If the
		// list is now empty, current_list stays null and, with isInitial false, getCount just
		// returns 0.
		setCurrentPage(currentPage);
		// For example, with 20 items on page 1, deleting position 1 (index 19) leaves 19 items;
		// 18+1 > 18, so focus moves to position 0.
		if(currentPage*pageSize+position>data_list.size()-1){
			callBack.excuteFocusLocation(position-1);
		}else{
			callBack.excuteFocusLocation(position);

		}			

	}	
	/**
	 * Refetches in the same way as the constructor's empty-list path, but it does not attempt a
	 * login, record favourites, recompute dataEnd or apply initPos.
	 */
	public void reload(){		
		current_list=null;
		StartIconThread();
		isInitial=false;
		viewMap.clear();
		data_list.clear();
		// The cast is outside the try, so a context of another type throws to the caller.
		final AbstractActivity activity = (AbstractActivity) ctx;
		try {
			activity.SetIndicator(true);
			new Thread() {
				@Override
				public void run() {
					try {

						List<AbsTree> data_listorig = absTree.GetDataByPage(activity,0, 100);
						int loveRadioLocation=-1;
						
						
						for (int i = 0; i < data_listorig.size(); i++) {
							System.out.println(data_listorig.get(i).getTreeType());
							if (Type_TreeEnum.LoveRadio.equals(data_listorig.get(i).getTreeType())) {
								loveRadioLocation=i;
								break;
								}
						}
						if(loveRadioLocation!=-1){
							data_listorig.remove(loveRadioLocation);
						}
					    final List<AbsTree> data_listinitial = data_listorig;
						try {
							// Uses only an existing session; custom lists and favourites are
							// skipped when no one is logged in.
							if(HycsUser.getCurHycsUser(ctx)!=null&&HycsUser.getCurHycsUser(ctx).isLogin()){
								List<MusicList> musicLists = MusicApi.getCustomLists(HycsUser.getCurHycsUser(ctx));
								if(musicLists!=null&&musicLists.size()>0){
									for (MusicList list : musicLists) {
										System.out.println("listid:"+list.getId());
										if(list.getId()!=1&&list.getId()!=99){
											data_listinitial.add(AbsTree.createAbsTree(Tree_CustomLists.convertMusicListToMTree(list,list.getId())));
										}
									}
								}
								//获取我的收藏
								AbsTree loveRadioTree = AbsTree.createAbsTreeByType(ctx, Type_TreeEnum.LoveRadio);
								List<AbsTree> myFavorsubTrees = loveRadioTree.GetDataByPage(ctx, 0, 100);
								
								data_listinitial.addAll(myFavorsubTrees);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						int data_count = data_listinitial.size();
						final int data_pageCount = data_count % pageSize == 0 ? data_count / pageSize : data_count
								/ pageSize + 1;
						handler.post(new Runnable() {

							@Override
							public void run() {
								if(data_list!=null){
									data_list.clear();
								}
								isInitial = true;
								currentPage = 0;
								pageCount = data_pageCount;
								activity.SetIndicator(false);
								data_list.addAll(data_listinitial);
								if(data_list.size()>pageSize){
									current_list = data_list.subList(0, pageSize);
								}else{
									current_list =data_list;
								}
								// pageCount is sent before the grid is refreshed; dataEnd keeps
								// its earlier value.
								callBack.excuteChangeScrollView(pageCount, 0);
								notifyDataSetChanged();
							}

						});
					} catch (final Exception e) {
						System.out.println("loading exception");
						handler.post(new Runnable() {

							@Override
							public void run() {
								if(data_list!=null){
									data_list.clear();
								}
								isInitial = true;
								currentPage = 0;
								activity.SetIndicator(false);
								notifyDataSetChanged();
							}

						});
					}
				}

			}.start();
			
		} catch (Exception e1) {
			System.out.println("loading exception2222222");
		}


	}	
	/**
	 * The thread only posts to handler, so the cleanup runs on handler's thread; type is used only
	 * in the log line.
	 */
	public void clearAllView(final String type){
		new Thread(){
			@Override
			public void run(){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(!viewMap.isEmpty() && viewMap.size()>0){
						Set<Map.Entry<Integer, View>> mapEntrys = viewMap.entrySet(); 
						for (Map.Entry<Integer, View> entry : mapEntrys) {
							View view = entry.getValue();
							// Rows cached by getView carry their loaded bitmap as the tag, and
							// each one is recycled before the map is dropped.
							Bitmap b=(Bitmap) view.getTag();
							if(b!=null){
								b.recycle();
							}
						}
					}
					viewMap.clear();
					// Pending icons are forgotten too, so RunIconTread has nothing left to retry.
					notLoadedList.clear();
					System.gc();
					Log.d(TAG,  type+"after delete view " + viewMap.size() +"  "+Debug.getNativeHeapSize()/1024.0/1024.0+ " M"  + Debug.getNativeHeapFreeSize()/1024.0/1024.0+ " M" + Debug.getNativeHeapAllocatedSize()/1024.0/1024.0 +" M");
				}
			});	
			}
		}.start();
	}
}

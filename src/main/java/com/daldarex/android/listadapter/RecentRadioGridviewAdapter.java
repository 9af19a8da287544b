/*
 * Fills a grid with one page of the child entries of a tree node. Init starts a background thread
 * that reads the child count and one page of up to pageSize entries, then posts back through the
 * Handler to store the page, set currentPage and pageCount, refresh the grid and tell the
 * callback. getView builds each cell through InitView and caches it in viewMap. It also queues the
 * icon on the application's shared loadImage worker, whose bitmap comes back through the same
 * Handler. getCount reports zero and shows a no-data screen once loading has finished with nothing
 * to show.
 */
package com.daldarex.android.listadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvazo.android.business.tree.AbsLeaf;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.MTree;
import com.norvazo.android.business.tree.Type_LeafEnum;
import com.norvazo.android.share.ImageParam;
import com.norvazo.android.share.MyStoreEntity;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.norvazo.android.util.ShadeUtil;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;
import com.daldarex.android.activity.AbstractActivity;

import java.util.HashMap;
import java.util.List;

public class RecentRadioGridviewAdapter extends BaseAdapter {

    // -----------------------------------------attributes & properties -----------------------------------------

    private static final String TAG = RecentRadioGridviewAdapter.class.getSimpleName(); // 日志TAG
    /**
     * Replaced with a fresh store on each Init; the load callback clears it and inserts the
     * fetched page with its page number.
     */
    protected MyStoreEntity data_list;

    /**
     * Passed to the callback's focus method once after the first successful load, then reset to
     * null so later loads do not move focus again.
     */
    protected Integer initPos = null; // 初始焦点位置
    protected Integer initPage = null; // 初始页码
    /**
     * Set true by both the success and the failure callback; getCount shows the no-data screen
     * only after this is true.
     */
    protected Boolean isInitial = false; // 是否初始化完成
    /**
     * Set when a page comes back shorter than pageSize, e.g. 10 entries against 18 means there is
     * no further page.
     */
    protected Boolean dataEnd = false; // 数据是否获取完毕

    /**
     * Also multiplies the page number, both for the fetch offset and for the viewMap key.
     */
    protected int pageSize = 18; // 默认18条数据一页
    protected int pageCount = 0; // 总页码
    protected int currentPage = 0; // 当前页码

    /**
     * Created without a Looper argument, so it posts to the thread that built the adapter; the
     * posted UI updates need that to be the main thread.
     */
    protected Handler handler = new Handler(); // 为异步渲染UI使用的hanlder

    /**
     * Keyed by pageSize * currentPage + position, e.g. page 1, position 4 gives 22; a cached cell
     * is returned in place of convertView.
     */
    protected HashMap<Integer, View> viewMap = new HashMap<Integer, View>(); // 缓存已创建的项视图

    protected LayoutInflater inflater; // 填充器
    /**
     * Overwritten by every InitView call, so this and textView refer only to the most recently
     * built cell.
     */
    protected ImageView myImage; // 单个显示图片
    protected TextView textView; // 单个显示文字
    protected GridviewAbsAdapter.GridViewCallback callBack; // 回调接口
    protected List<AbsTree> current_list; // 当前分页集合
    /**
     * Static, so the context of the last adapter constructed is shared by every instance.
     */
    protected static Context ctx; // 上下文环境
    protected AbsTree absTree; // 当前Radio对象
    /**
     * Overwritten per cell in InitView.
     */
    protected String treeImageUrl; // 当前Radio图标link
    public static final int LOCALIMAGE_TAG = -10000;

    // --------------------------------------------constructor---------------------------------------------

    public RecentRadioGridviewAdapter(Context context, AbsTree absTree) {
        // Each constructor starts the shared icon worker before loading begins.
        StartIconThread();
        Init(context, absTree);
        this.initPage = new Integer(0);
    }

    public RecentRadioGridviewAdapter(Context context, AbsTree absTree, GridviewAbsAdapter.GridViewCallback callback) {
        StartIconThread();
        Init(context, absTree);
        this.callBack = callback;
        this.initPage = new Integer(0);
    }

    public RecentRadioGridviewAdapter(Context context, AbsTree absTree, Integer initPos, GridviewAbsAdapter.GridViewCallback callback) {
        StartIconThread();
        Init(context, absTree);
        this.callBack = callback;
        this.initPos = initPos;
        this.initPage = new Integer(0);
    }

    public RecentRadioGridviewAdapter(Context context, AbsTree absTree, Integer pagenumber, Integer initPos,
            GridviewAbsAdapter.GridViewCallback callback) {
        StartIconThread();
        this.initPage = pagenumber;
        Init(context, absTree);
        this.callBack = callback;
        this.initPos = initPos;
    }

    // --------------------------------------------initiation methods--------------------------------------------

    /**
     * 初始化内部相关成员变量
     * @param context 上下文环境
     * @param absTree 当前Radio对象
     */
    public void Init(Context context, AbsTree absTree) {

        this.data_list = new MyStoreEntity<AbsTree>();
        RecentRadioGridviewAdapter.ctx = context;
        // ctx must be non-null; a null context throws here before absTree is checked.
        System.out.println("ctx:" + ctx.getClass().getSimpleName());

        this.absTree = absTree;
        if (absTree != null) {

            // The constructor given a page number assigns initPage before calling Init, so the
            // loader thread started below asks for that page. The others assign it after, so it is
            // still null here and defaults to 0.
            if (this.initPage == null)
                this.initPage = new Integer(0);
            try {
                // The context must be an AbstractActivity; otherwise the cast fails, the empty
                // catch swallows it, no loader runs, and only the inflater below is set.
                final AbstractActivity activity = (AbstractActivity) context;
                activity.SetIndicator(true); // 显示等待dialog

                new Thread() {
                    @Override
                    public void run() {

                        try {

                            // Count and page are read on this background thread so the UI thread
                            // does not block.
                            final int data_count = absTree.getSubTreeCount(context);
                            // Offset is page times pageSize, e.g. page 2 fetches 18 entries from
                            // offset 36.
                            final List<AbsTree> data_listinitial = absTree.GetDataByPage(context, initPage
                                    * RecentRadioGridviewAdapter.this.pageSize, pageSize);
                            // Ceiling division: 37 entries give 3 pages, 36 give 2, and 0 give 0.
                            final int data_pageCount = data_count % RecentRadioGridviewAdapter.this.pageSize == 0 ? data_count
                                    / RecentRadioGridviewAdapter.this.pageSize
                                    : data_count / RecentRadioGridviewAdapter.this.pageSize + 1;
                            // Results are handed to the Handler so the list fields and
                            // notifyDataSetChanged are touched only on its thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (RecentRadioGridviewAdapter.this.data_list != null)
                                        data_list.clearup();
                                    RecentRadioGridviewAdapter.this.isInitial = true;
                                    RecentRadioGridviewAdapter.this.currentPage = initPage;
                                    RecentRadioGridviewAdapter.this.pageCount = data_pageCount;

                                    activity.SetIndicator(false); // 取消显示等待dialog
                                    // May be null when the fetch returns null; getCount then
                                    // reports 0.
                                    RecentRadioGridviewAdapter.this.current_list = data_listinitial;
                                    if (data_listinitial != null)
                                        RecentRadioGridviewAdapter.this.data_list.insertEntity(initPage, data_listinitial);
                                    if (data_listinitial != null && data_listinitial.size() < pageSize)
                                        RecentRadioGridviewAdapter.this.dataEnd = true; // 数据已全部返回
                                    RecentRadioGridviewAdapter.this.notifyDataSetChanged();
                                    if (RecentRadioGridviewAdapter.this.callBack != null) {
                                        // The callback gets the page count and current page first,
                                        // then the pending focus, then the failure flag.
                                        RecentRadioGridviewAdapter.this.callBack.excuteChangeScrollView(
                                                RecentRadioGridviewAdapter.this.pageCount, initPage);
                                        if (initPos != null) {
                                            RecentRadioGridviewAdapter.this.callBack.excuteFocusLocation(initPos);
                                            initPos = null;
                                        }
                                        // The failure flag is also raised when the node simply has
                                        // no children on this page.
                                        if (data_listinitial == null || data_listinitial.size() == 0) {
                                            callBack.exceuteSetFlagGetDataFail();
                                        }
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            // On failure the list and page count keep their old values, the
                            // callback is not told, and isInitial still lets getCount show the
                            // no-data screen.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RecentRadioGridviewAdapter.this.isInitial = true; // 初始化完毕
                                    RecentRadioGridviewAdapter.this.currentPage = initPage;
                                    activity.SetIndicator(false); // 取消显示等待dialog
                                    RecentRadioGridviewAdapter.this.notifyDataSetChanged();
                                }

                            });
                        }
                    }
                }.start();
            } catch (Exception e) {
            }
            // Assigned only when absTree is non-null.
            this.inflater = LayoutInflater.from(ctx); // 初始化填充器
        }
    }

    public void StartIconThread() {
        DaldaRexApplication.loadImage.start();
    }

    protected View InitView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call; reuse is handled by viewMap in getView instead.
        View row = inflater.inflate(R.layout.board_gridview_adapter, null);

        myImage = (ImageView) row.findViewById(R.id.row_imageview);
        textView = (TextView) row.findViewById(R.id.row_textview);

        // Position indexes the current page; getCount returns 0 until current_list is loaded, so
        // this is reached only after loading.
        AbsTree hycsCategory = current_list.get(position);

        // A null entry yields a null row, which getView replaces with a blank, uncached View.
        if (hycsCategory == null)
            row = null;
        else {
            MTree category = hycsCategory.getMTree();
            String name = category.getName();

            if (name == null || name.trim().length() == 0) {
                name = "未知";
            }

            textView.setText(name);

            this.treeImageUrl = hycsCategory.getIconUrl(ctx);
            if (this.treeImageUrl != null && treeImageUrl.length() > 0) {
                try {
                    // The tag asks for a 125x125 image; only Radio leaves get flag 1, which
                    // getView later draws with the radio overlay layer. Cells without a URL get no
                    // tag, so their icon job returns early.
                    if (hycsCategory.IsTree()) { // 普通图片
                        myImage.setTag(new ImageParam(treeImageUrl, 125, 125, 0.0F));
                    } else { // Channel
                        AbsLeaf leaf = hycsCategory.getLeaf();
                        if (leaf.getLeafype() == Type_LeafEnum.Radio)
                            myImage.setTag(new ImageParam(treeImageUrl, 125, 125, 0.0F, 1));
                        else
                            myImage.setTag(new ImageParam(treeImageUrl, 125, 125, 0.0F));
                    }
                } catch (Exception ex) {
                    // The failure goes to the statistics log; the row is still returned with its
                    // name set.
                    Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.BoardGridviewAdapter_InitView, ex.getMessage(),
                            "");
                }
            }
        }
        return row;
    }

    public void setSelected(int pos) {
        // Goes through getView, so an already built cell of the current page comes from viewMap;
        // otherwise a new one is built and cached before focusing.
        View view = this.getView(pos, null, null);
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public int getCount() {
        // This count has side effects: once loading is done and the page is empty, each call shows
        // the no-data UI again.
        if (current_list == null || current_list.size() == 0) {
            if (isInitial) {
                // An activity whose class is named RecentRadio shows its own no-data layout; any
                // other activity has its whole content view replaced.
                if (ctx.getClass().getSimpleName().equals("RecentRadio")) {
                    ((Activity) ctx).findViewById(R.id.nodatalayout).setVisibility(View.VISIBLE); // 处理RECENT
                                                                                       // RADIO特殊界面,空值问题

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
        } else
            return current_list.size();
    }

    @Override
    public Object getItem(int position) {
        return current_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position within the current page, so it repeats across pages.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View iview;
        // The page number is part of the key, so the same position on another page is a different
        // cell.
        if (viewMap.containsKey(pageSize * currentPage + position)) {
            iview = viewMap.get(pageSize * currentPage + position);
        } else {
            try {
                final View row = InitView(position, convertView, parent);
                if (row == null) {
                    iview = new View(ctx);
                } else {
                    // Only real rows are cached; the blank placeholders are built again on the
                    // next call.
                    viewMap.put(pageSize * currentPage + position, row);
                    // The icon loads asynchronously; the job reads the ImageParam tag that
                    // InitView set on this ImageView.
                    final ImageView image_icon = getIcon(row);
                    DaldaRexApplication.loadImage.addRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (image_icon.getTag() == null)
                                return;

                            final ImageParam param = (ImageParam) image_icon.getTag();

                            // The bitmap is fetched on the worker thread and applied on the
                            // Handler's thread.
                            final Bitmap bitmap = ShadeUtil.getImageAndSave(ctx.getResources(), param);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null) {
                                        // The row's tag keeps the loaded bitmap.
                                        row.setTag(bitmap);
                                        if (param.getFlag() == 1)
                                            image_icon.setImageDrawable(ShadeUtil.getDoubleLayer(ctx.getResources(),
                                                    bitmap, R.drawable.style1_radio_icon2));
                                        else
                                            image_icon.setImageBitmap(bitmap);
                                    }
                                }
                            });

                        }
                    });

                    iview = row;
                }
            } catch (Exception e) {
                // Any failure yields an uncached blank View, so the next getView for this position
                // tries again.
                e.printStackTrace();
                iview = new View(ctx);
            }
        }
        return iview;
    }

    /**
     * 获得ICON图标
     */
    protected ImageView getIcon(View view) {
        return (ImageView) view.findViewById(R.id.row_imageview);
    }

}

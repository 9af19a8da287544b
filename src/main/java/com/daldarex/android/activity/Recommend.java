/*
 * Shows one level of a category tree as a paged grid, taking the node to display from the "tree"
 * intent extra, and handles remote-control keys over it. setAdapter builds a BoardGridviewAdapter
 * over the static data_list, restoring a saved page and position popped from main.stack. Clicking
 * a subtree saves the current place on main.stack, clears data_list and broadcasts the recommend
 * action carrying the child node; Back broadcasts the same action with the parent node. Clicking a
 * leaf opens Player, or shows a pay dialog for VIP items when the user is not VIP. Focus hand-off
 * with the menu and the scroll bar's visibility are coordinated through broadcasts, which
 * RefreshReceiver receives from its registration in initView until onDestroy.
 */
package com.daldarex.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.HycsTreeBll;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.DaldaRexConfig;
import com.daldarex.android.R;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.listadapter.BoardGridviewAdapter;
import com.daldarex.android.listadapter.GridviewAbsAdapter;
import com.daldarex.android.main;

import java.io.Serializable;
import java.util.ArrayList;

public class Recommend extends AbstractActivity {

    private static final String            TAG             = Recommend.class
                                                                   .getSimpleName();
    // 数据元组
    public static ArrayList<AbsTree>       data_list       = new ArrayList<AbsTree>();

    private GridView                       board_GridView;
    // 适配器
    private static BoardGridviewAdapter    adapter;
    // 继承父窗口的treeentity
    protected AbsTree                      absTree;
    // 滚动视图父窗口
    private RelativeLayout                 scrollview_bg;
    // 滚动视图当前窗口
    private LinearLayout                   scrollview_focus;
    // 布局参数
    private RelativeLayout.LayoutParams    params          = new RelativeLayout.LayoutParams(
                                                                   RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                   RelativeLayout.LayoutParams.WRAP_CONTENT);
    // 是否允许滚动视图
    public static boolean                  isScrollView    = true;
    // 广播接收器
    protected RefreshReceiver              mReceiver       = new RefreshReceiver();
    // 获取数据失败标志
    protected boolean                      flagForInitFail = false;
    // 判断是否自创建
    protected boolean                      isReOncreate;
    protected HycsTreeBll                  treeBll         = null;

    /**
     * <b>子类需要重写该方法，用于设置View</b><br>
     */
    protected void setContent() {
        setContentView(R.layout.recommend);
    }

    /**
     * @Title: clearBitmap
     * @Description: 清除图片
     */
    public static void clearBitmap() {
        adapter.clearAllView("推荐");
    }

    /**
     * 
     * <b>子类需要重写该方法，用于获取控件</b><br>
     */
    protected void findViewsById() {
        isReOncreate = true;
        board_GridView = (GridView) findViewById(R.id.board_griview);
        scrollview_bg = (RelativeLayout) findViewById(R.id.scrollview_bg);
        scrollview_focus = (LinearLayout) findViewById(R.id.scrollview_focus);
    }

    /**
     * 
     * <b>子类需要重写该方法，用于获取加载初始化View</b><br>
     */
    protected void initView() throws Exception {
        Intent i = getIntent();
        if (i != null) {
            // The node whose children fill the grid; it stays null if the extra is absent.
            absTree = i.getParcelableExtra("tree");
            Log.d(
                    TAG,
                    " absTree sourceid " + absTree.getMTree().getResourceid()
                            + " " + absTree.getMTree().getId() + " "
                            + absTree.getMTree().getParentid());
        }
        setAdapter();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver,
                FilterFactory.getFilter(FilterFactory.EnumFilter.RefreshFilter));
    }

 @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "resume thread ");
        // Restarts the icon loading that onPause stops.
        adapter.RunIconTread();
        if (absTree == null) {
            return;
        }
        int parentId = absTree.getMTree().getId();
        // rootIdMap values are root node ids, so the menu resume broadcast is only sent while this
        // screen shows a root-level node and main.hasMenuGray is set.
        if (!main.rootIdMap.containsValue(parentId)) {
            return;
        }
        if (main.hasMenuGray) {
            Intent i = new Intent(FilterFactory.BOARDCAST_MENU_RESUME);
            context.sendBroadcast(i);
            Log.e(TAG, "menu resume");
        }
    }
    
    protected void onPause() {
        super.onPause();
        // Stops icon loading while the screen is not in the foreground.
        BoardGridviewAdapter.StopIconThread();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    protected void onStop() {
        super.onStop();
    }


    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, TAG + " 销毁对象地址：" + toString());
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the indicator is displayed, every key is consumed and ignored.
        if (indicatorDisplay) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (absTree != null) {
                int parentid = absTree.getMTree().getParentid();
                Log.d(TAG, "父节点 " + parentid);

                int resourceId = absTree.getMTree().getId();
                // At a root node Back does not go up a level; it returns focus to the menu via
                // broadcast and drops the grid's focus.
                if (main.rootIdMap.containsValue(resourceId)) {
                    context.sendBroadcast(new Intent(
                            FilterFactory.BOARDCAST_MENU_FOCUS));
                    board_GridView.clearFocus();
                    return true;
                }
                new HycsTreeBll(DaldaRexApplication.myContext, HycsConst.versionid);

                try {
                    // The parent of the shown node; if that parent is itself a root node, the menu
                    // is told to resume before navigating up.
                    AbsTree grandTree = absTree.getParentTree(context);
                    if (grandTree != null && main.rootIdMap.containsValue(parentid)) {
                        Intent in = new Intent(FilterFactory.BOARDCAST_MENU_RESUME);
                        context.sendBroadcast(in);
                    }
                    Intent i = new Intent();
                    data_list.clear();
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setAction(main.enumActivity.recommend.getAction());
                    // Going up reuses the same recommend broadcast as entering a subtree, with the
                    // parent node as the extra.
                    i.putExtra("tree", (Serializable) grandTree);
                    context.sendBroadcast(i);
                    adapter.clearAllView("recommend");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Back is consumed for any non-null node, even when navigation threw.
                return true;
            }

        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up first pages backwards; only on page 0 of a root node does it broadcast KEY_UP so
            // focus can leave the grid, then it falls through to the default handling.
            if (adapter.getCurrentPage() != 0) {
                adapter.showPrePage();
                return true;
            }
            if (absTree != null) {
                int resourceId = absTree.getMTree().getId();
                if (main.rootIdMap.containsValue(resourceId)) {
                    context.sendBroadcast(new Intent(
                            FilterFactory.BOARDCAST_KEY_UP));
                }
            }

        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down is always consumed; what happens on the last page is up to the adapter.
            adapter.showNextPage();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int x = board_GridView.getSelectedItemPosition();
            // Right wraps around: with 8 items, position 7 goes to 0 and 3 goes to 4; with nothing
            // selected the position is -1, so selection moves to 0.
            board_GridView.setSelection(x < adapter.getCount() - 1 ? x + 1 : 0);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            int x = board_GridView.getSelectedItemPosition();
            // Left wraps the other way: position 0 goes to count-1, 7 with 8 items; -1 also goes
            // to count-1.
            board_GridView.setSelection(x > 0 ? x - 1 : adapter.getCount() - 1);
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 
     * <b>子类需要重写该方法，用于设置事件方法</b><br>
     */
    protected void setListener() {
        board_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("测试歌曲时间", "点击时间：" + System.currentTimeMillis());
                AbsTree hycsCategory = (AbsTree) adapter.getItem(position);
                // A null item means nothing valid was clicked, so the click is ignored.
                if (hycsCategory == null) return;
                Intent i = null;
                try {
                    if (hycsCategory.IsTree()) {
                        i = new Intent();
                        data_list.clear();
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Two entries are pushed: this screen's "page,position", then "0".
                        // setAdapter pops the newest entry first, so the child screen starts on
                        // page 0 while "page,position" stays underneath for a later setAdapter
                        // call to restore.
                        main.stack.push(adapter.getCurrentPage() + "," + position);
                        main.stack.push("0");
                        i.setAction(main.enumActivity.recommend.getAction());
                        i.putExtra("tree", (Serializable) hycsCategory);
                        context.sendBroadcast(i);
                        // Grays the menu once the view is inside a subtree.
                        Intent gray = new Intent(FilterFactory.BOARDCAST_MENU_GRAY);
                        context.sendBroadcast(gray);
                    } else {
                        // A leaf whose desc matches VIP_DESC is blocked for non-VIP users.
                        if (HycsConst.VIP_DESC.equalsIgnoreCase(hycsCategory
                                .getMTree().getDesc()) && !DaldaRexConfig.isVIP) {
                            uiDo.showPayToplayDialog();
                        } else {
                            i = new Intent(Recommend.this, Player.class);
                            i.putExtra("tree", (Serializable) hycsCategory);
                            startActivity(i);
                        }
                    }
                }
                catch (Exception e) {
                    // Any failure is reported with this screen's menu id instead of being thrown.
                    Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.recommend_onItemClick,
                            e.getMessage(), getMenuId());
                }
            }
        });
        board_GridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the seventh item onward (position > 5) asks for the scroll bar, and only
                // when main is not already scrolled and no view is busy.
                if (position > 5 && !main.getIsScroll() && !main.isViewBusyFlag()) {
                    context.sendBroadcast(new Intent(
                            FilterFactory.BOARDCAST_SCROLL_DOWN));
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * 
     * <b>子类需要重写该方法，用于给view设置适配器</b><br>
     */
    protected void setAdapter() {
        
        // Lets the adapter move focus, report page changes and flag a failed data load back into
        // this activity.
        GridviewAbsAdapter.GridViewCallback back = new GridviewAbsAdapter.GridViewCallback()
        {
            @Override
            public void excuteFocusLocation(int pos) {
                board_GridView.requestFocus();
                board_GridView.setSelection(pos);
            }

            @Override
            public void excuteChangeScrollView(int countPage, int currentPage) {
                Intent i = new Intent(FilterFactory.BROADCAST_PAGE_INFO);
                // currentPage is zero-based here but broadcast one-based.
                i.putExtra(main.CUR_PAGE, currentPage + 1);
                i.putExtra(main.COUNT_PAGE, countPage);
                context.sendBroadcast(i);
                // A page count of 0 is treated as 1 to avoid dividing by zero; this happens after
                // the broadcast, so the broadcast still carries 0.
                countPage = countPage == 0 ? 1 : countPage;
                int bg_height = scrollview_bg.getLayoutParams().height;
                // The bar gets 1/countPage of the track at the current page's offset: with a track
                // 300 high, 3 pages and currentPage 1, height is 100 and topMargin is 100.
                params.height = bg_height / countPage;
                params.topMargin = (currentPage * bg_height / countPage);
                scrollview_focus.setLayoutParams(params);
                if (countPage < 2) {
                    isScrollView = false;
                } else {
                    isScrollView = true;
                }
                // The bar is shown only when there is more than one page and the main view is
                // scrolling.
                if (countPage > 1 && main.getIsScroll()) {
                    // Both conditions must hold; a single page, or main not scrolling, hides the
                    // bar and track.
                    scrollview_bg.setVisibility(View.VISIBLE);
                    scrollview_focus.setVisibility(View.VISIBLE);
                }
                else {
                    scrollview_bg.setVisibility(View.INVISIBLE);
                    scrollview_focus.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void exceuteSetFlagGetDataFail() {
                flagForInitFail = true;
            }

        };
        


        // A saved entry "page,position" (e.g. "2,5") restores both page and selection; a single
        // number such as "0" restores only the page; an empty stack uses the adapter's default
        // start.
        if (!main.stack.isEmpty()) {
            String x = main.stack.pop();
            String[] ss = x.split(",");
            if (ss.length > 1) {
                board_GridView.setAdapter(adapter = new BoardGridviewAdapter(context,
                        absTree, new Integer(ss[0]), new Integer(ss[1]),back,
                        data_list));
            } else {
                board_GridView.setAdapter(adapter = new BoardGridviewAdapter(context,
                        absTree, new Integer(x), back, data_list));
            }
        } else {
            board_GridView.setAdapter(adapter = new BoardGridviewAdapter(context,
                    absTree, back, data_list));
        }
    }

    @Override
    public String getMenuId() {
        // Builds a Recommend-type tree and returns its nodetypesub; used as the menu id in error
        // reports.
        return AbsTree.createAbsTreeByType(context, Type_TreeEnum.Recommend).getMTree().getNodetypesub();
    }
    
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // MENU_DOWN hands focus from the menu to the grid's first item.
                if (intent.getAction().equals(FilterFactory.BOARDCAST_MENU_DOWN)) {
                    Log.d(TAG, "menu down");
                    board_GridView.requestFocus();
                    board_GridView.setSelection(0);
                }
                else if (intent.getAction().equals(FilterFactory.BOARDCAST_KEY_UP))
                {
                    // KEY_UP releases grid focus, the counterpart of the KEY_UP sent from
                    // onKeyDown.
                    board_GridView.clearFocus();
                    Log.d(TAG, "key up clear focus");
                } else if (intent.getAction().equals(
                        FilterFactory.BOARDCAST_SCROLL_DOWN)) {
                    // The scroll bar is shown only while isScrollView holds; the page callback
                    // clears it when there is a single page and sets it again for more.
                    if (isScrollView) {
                        scrollview_bg.setVisibility(View.VISIBLE);
                        scrollview_focus.setVisibility(View.VISIBLE);
                    }
                } else if (intent.getAction().equals(
                        FilterFactory.BOARDCAST_SCROLL_UP)) {
                    // SCROLL_UP hides the bar regardless of isScrollView.
                    scrollview_bg.setVisibility(View.INVISIBLE);
                    scrollview_focus.setVisibility(View.INVISIBLE);
                } else if (intent.getAction().equals(
                        FilterFactory.BOARDCAST_MENU_FOCUS)) {
                    board_GridView.clearFocus();
                }
            } catch (Exception e) {
                // Any exception while handling, including a null action, is reported rather than
                // thrown.
                Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.recommend_receive, e.getMessage(), getMenuId());
            }

        }

    }

}

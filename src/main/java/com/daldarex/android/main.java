/*
 * Runs the home screen as an ActivityGroup. A top navigator lists root trees, a strip sits above
 * the content, and a content area holds the chosen child activity, which is started through the
 * LocalActivityManager and embedded as its window's view. Startup goes onCreate, then InitMain for
 * a result, then onActivityResult, which calls setListener and init only when the result reports a
 * connection. init builds the navigator and opens the first tree's page. After that, page
 * switches, focus moves, scroll and network changes arrive as broadcasts, and the inner receiver
 * dispatches them to gotoActivity or the process helpers. Static fields such as mainFocus,
 * isScroll, hasMenuGray and selectFocusMenu share state with other screens through static
 * accessors.
 */
package com.daldarex.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.share.HomeAnimationLayout;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.share.MyToast;
import com.norvazo.android.share.TVRootNavigatorLayout;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.util.ImageUtil;
import com.norvazo.android.util.NetworkDetection;
import com.norvazo.android.widget.CustomMenuView;
import com.daldarex.android.activity.AddDefault;
import com.daldarex.android.activity.Board;
import com.daldarex.android.activity.InitMain;
import com.daldarex.android.activity.Mymusic;
import com.daldarex.android.activity.Radio;
import com.daldarex.android.activity.Recommend;
import com.daldarex.android.activity.Taoge;
import com.daldarex.android.activity.UserinfoActivity;
import com.daldarex.android.activity.ui_do.MainDo;
import com.daldarex.android.dialog.Dialog_Exit;
import com.daldarex.android.dialog.Dialog_Mge;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.listadapter.NavigatorAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import net.zentador.AndLessSrv;

/**
 * Implements AnimationListener because init attaches this object to the down and up animations.
 * Their start and end callbacks drive viewBusyFlag and the shown or hidden state of the strip.
 */
public class main extends ActivityGroup implements Animation.AnimationListener {
    /**
     * Intent extra keys read by changePageInfo. Each defaults to 1 when the sender leaves it out.
     */
    public static String CUR_PAGE = "current_page";
    public static String COUNT_PAGE = "count_page";
    /**
     * Static so that the help-text timer, the animation callbacks and showUser all post to one
     * handler that outlives any single instance.
     */
    public static Handler handler = new Handler();
    private static boolean isMute = false;
    /**
     * True while the strip is hidden (content scrolled down). It is flipped by the scroll
     * broadcasts, the back key and onAnimationEnd.
     */
    private static boolean isScroll = false;
    /**
     * Static so that the static setScrollTo, show and hide methods can move the focus cursor from
     * other classes. It is assigned in findViewsById, and setScrollTo dereferences it without a
     * check, so that method must not run before then.
     */
    private static ImageView img_buttonbackground;
    /**
     * Background drawable of the background layout, captured in findViewsById and handed out by
     * getBackground.
     */
    private static Drawable backgroundBitmap;
    public final static String TAG = main.class.getSimpleName();

    /**
     * UI界面
     */
    private LinearLayout mainLayout;// 加载主容器
    private HomeAnimationLayout mySnake;
    private LocalActivityManager manager;
    private TVRootNavigatorLayout navigator;
    private LinearLayout layout_adv;
    private RelativeLayout navigator_bg;
    /**
     * Normal and gray navigator backgrounds. Both are loaded in init and swapped by
     * processNavigator_gray and processNavigator_resume.
     */
    private Drawable defaultNavigatorBg;
    private Drawable grayNavigatorBg;
    private LinearLayout layout_content;
    private ImageView img_pageIns;
    private TextView txt_help;
    private AudioManager am;
    private int currentvol;
    private int maxvol;
    /**
     * Index of the selected navigator item. It is written by gotoActivity (SELECT_POSITION) and
     * setScrollTo, and read back whenever focus has to return to the navigator.
     */
    private static int mainFocus = 0;
    private ImageView adv_arrow_left, adv_arrow_right;
    private ImageView navigator_arrow_left, navigator_arrow_right;
    private ImageView centerImg;
    private ImageView netView;
    private ImageView loginView;

    private Animation animdown;
    private Animation animup;
    // 页码信息
    private TextView content_page_info;
    /**
     * Tree type of the current root menu. init sets it to the first tree's type, and
     * setSelectFocusMenu changes it; onPrepareOptionsMenu hands it to the custom menu each time
     * the menu is prepared.
     */
    private static Type_TreeEnum selectFocusMenu = null;
    private CustomMenuView customMenu;
    private NetworkDetection networkDetection = null;
    /**
     * Guards the gray and resume handlers so each one acts only when the state actually changes.
     */
    public static boolean hasMenuGray = false;
    /**
     * True from the animation-start callback until 75 ms after the animation ends.
     */
    private static boolean viewBusyFlag = false;
    /**
     * Root trees shown in the navigator. init builds the adapter from this list and opens the page
     * for its entry 0.
     */
    public static ArrayList<AbsTree> rootTrees_Visiable = new ArrayList<AbsTree>();
    NavigatorAdapter navigatorAdapter;
    /**
     * Action of the first page opened by init.
     */
    public static String firstAction = null;
    /**
     * Bitmaps handed to the home animation layout in init.
     */
    public static List<Bitmap> listMap = new ArrayList<Bitmap>();
    /**
     * Cleared whenever a login broadcast arrives.
     */
    public static Stack<String> stack = new Stack<String>();
    /**
     * Cleared at every onCreate.
     */
    public static HashMap<String, Integer> rootIdMap = new HashMap<String, Integer>();
    /**
     * Filled asynchronously by the loadService callback in onStart.
     */
    private IMusicService hycsService;
    /**
     * Handles the voice-search jump in onResume and the application-exit broadcast.
     */
    private MainDo mainDo = new MainDo(this);
    private receiver mReceiver = new receiver();
    public static AbsTree playTree;
    public static MusicPlayType musicPlayType = MusicPlayType.MusicPlay;

    public enum MusicPlayType {
        MusicPlay, RadioPlay, LocalPlay
    }

    private DaldaRexApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The content view must be set before findViewsById looks up views.
        // The receiver is registered before InitMain starts, so broadcasts sent while that screen
        // runs reach this activity.
        super.onCreate(savedInstanceState);
        rootIdMap.clear();
        sendBroadcast(new Intent(HycsConst.HycsAction_RemoveFlag));
        setContentView(R.layout.main);
        findViewsById();
        registerBoardCast();
        Intent intent = new Intent(this, InitMain.class);
        // Request code 0. onActivityResult does not check the code and acts on any RESULT_OK.
        startActivityForResult(intent, 0);
        ((DaldaRexApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the screen without listeners, navigator adapter
        // or content page.
        if (resultCode == RESULT_OK) {
            boolean isNetAv = data.getExtras().getBoolean("connected");
            if (isNetAv) {
                // In the controlled version, setup also needs service_open and a non-empty
                // statserver. If either is missing, the same failure dialog is shown. Only the
                // other branch installs the custom menu factory.
                if (HycsConst.isControlVersion) {// 受控版
                    if (DaldaRexConfig.service_open) {
                        if (TextUtils.isEmpty(DaldaRexConfig.statserver)) {
                            new Dialog_Mge(main.this, "网络连接失败").BulidDialog().show();
                        } else {
                            setListener();
                            init();
                        }
                    } else {
                        new Dialog_Mge(main.this, "网络连接失败").BulidDialog().show();
                    }

                } else {
                    setListener();
                    relayoutMenu();
                    init();
                }
            } else {
                new Dialog_Mge(main.this, getString(R.string.net_disconnect)).BulidDialog().show();
            }
        }
    }

    public ArrayList<AbsTree> getRootTrees_Visiable() {
        return rootTrees_Visiable;
    }

    @Override
    public void onLowMemory() {
        // Only logs and asks the VM for a collection; nothing is released here.
        super.onLowMemory();
        Log.i(TAG, "onLowMemory");
        System.gc();
    }

    // 每添加菜单，要在这增加一条
    public enum enumActivity {
        board("BoardActivity", "BoardAction", Board.class), mymusic("MymusicActivity", "MymusicAction", Mymusic.class), taoge(
                "TaogeActivity", "TaogeAcition", Taoge.class), radio("RadioActivity", "RadioAction", Radio.class), addDefault(
                "AddDefaultActivity", "AddDefaultAction", AddDefault.class), recommend("recommendActivity",
                "recommendAction", Recommend.class);

        private String name;
        private String action;
        private Class<?> activityClass;

        enumActivity(String name, String action, Class<?> activityClass) {
            this.name = name;
            this.action = action;
            this.activityClass = activityClass;
        }

        public String getName() {
            return name;
        }

        public String getAction() {
            return action;
        }

        public Class<?> getActivityClass() {
            return activityClass;
        }
    }

    /**
     * 根据传过过来的Activiy class跳转到相应的Activity
     * 
     * @param activityType
     *            目标Activity类型
     * @param intent
     *            跳转用的Intent，可为null
     */
    public void gotoActivity(enumActivity activityType, Intent intent) {
        try {
            if (intent == null) {
                intent = new Intent();
            }
            String name = activityType.getName();
            String action = activityType.getAction();
            Class<?> activityClass = activityType.getActivityClass();
            intent.setAction(action);
            intent.setClass(main.this, activityClass);

            // 判断是否有树的位置
            if (intent.hasExtra("SELECT_POSITION")) {
                int x = intent.getIntExtra("SELECT_POSITION", mainFocus);
                mainFocus = x;
                navigator.setChildFocus(mainFocus);
                setScrollTo(x);
                show_img_buttonbackground();
            }
            // Replaces the content area with the new child's window before the old page's bitmaps
            // are released below.
            getView(this, manager, mainLayout, intent, name);

            // 释放上一个界面的图片
            if (intent.hasExtra("LAST_TYPE")) {
                String lasttype = intent.getStringExtra("LAST_TYPE");
                if (Type_TreeEnum.Recommend.name().equals(lasttype)) {
                    Recommend.clearBitmap();
                } else if (Type_TreeEnum.MyMUsic.name().equals(lasttype)) {
                    Mymusic.clearBitmap();
                } else if (Type_TreeEnum.DuomiRadio.name().equals(lasttype)) {
                    Radio.clearBitmap();
                } else if (Type_TreeEnum.TaoGe.name().equals(lasttype)) {
                    Taoge.clearBitmap();
                } else if (Type_TreeEnum.Ranking.name().equals(lasttype)) {
                    Board.clearBitmap();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /*
     * 根据名称跳转到对应的Activity
     */
    public void gotoActivityByActivityName(String activityName) {
        if (!TextUtils.isEmpty(activityName)) {
            for (enumActivity myActivity : enumActivity.values()) {
                if (myActivity.getName().equalsIgnoreCase(activityName)) {
                    gotoActivity(myActivity, null);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (customMenu == null) {
            customMenu = CustomMenuView.initCustomMenuView(this);
        }

        customMenu.setSelectFocusMenu(selectFocusMenu);
        customMenu.onCustomPrepareOptionsMenu();
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (customMenu == null) {
            customMenu = CustomMenuView.initCustomMenuView(this);
        }
        customMenu.onCustomCreateOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 重新布局菜单
     */
    private void relayoutMenu() {
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {

                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try {
                        LayoutInflater f = getLayoutInflater();
                        final View createView = f.createView(name, null, attrs);
                        new Handler().post(new Runnable() {
                            public void run() {
                                createView.setBackgroundResource(R.drawable.menu_selector);
                            }
                        });
                        return createView;
                    } catch (InflateException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }

    public static int getMainFocus() {
        return mainFocus;
    }

    /**
     * Lets child pages record the current root menu, which the options menu reads the next time it
     * is prepared.
     */
    public static void setSelectFocusMenu(Type_TreeEnum selectMenu) {
        selectFocusMenu = selectMenu;
    }

    public static Type_TreeEnum getSelectFocusMenu() {
        return selectFocusMenu;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Every resume shows the help text and schedules it to be hidden 30000 ms later. Runnables
        // from earlier resumes are not cancelled and still fire.
        super.onResume();
        Log.i(TAG, "onResume--------------");
        txt_help.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            public void run() {
                txt_help.setVisibility(View.INVISIBLE);
            }
        }, 30000);

        try {
            // Lets MainDo jump straight to playback, for example after a voice search; failures
            // are logged.
            mainDo.isGoToPlay();
        } catch (Exception e) {
            Log.d(TAG, "语音搜索跳到播放界面出现异常");
            e.printStackTrace();
        }

    }

    /**
     * *在当前Activity中使用FLAG_ACTIVITY_SINGLE_TOP启动一个 Activity时,
     * 它不会创建新的Activity，而会调用onNewIntent(Intent intent)方法，
     * 并将需传递到新Activity的Intent对象当做参数传递的此方法中
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

    }

    /**
     * Must run after setContentView, since every lookup depends on the main layout. It also gets
     * the LocalActivityManager that gotoActivity uses.
     */
    void findViewsById() {
        adv_arrow_left = (ImageView) findViewById(R.id.adv_arrow_left);
        adv_arrow_right = (ImageView) findViewById(R.id.adv_arrow_right);
        navigator_arrow_left = (ImageView) findViewById(R.id.navigator_arrow_left);
        navigator_arrow_right = (ImageView) findViewById(R.id.navigator_arrow_right);
        netView = (ImageView) findViewById(R.id.home_net_icon);
        loginView = (ImageView) findViewById(R.id.home_account_icon);
        manager = getLocalActivityManager();
        mainLayout = (LinearLayout) findViewById(R.id.linearLayout_main);
        navigator_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_navigator);
        img_buttonbackground = (ImageView) findViewById(R.id.img_buttonbackground);
        layout_adv = (LinearLayout) findViewById(R.id.layout_adv);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.backgroundloyout);
        navigator = (TVRootNavigatorLayout) findViewById(R.id.navigator);
        mySnake = (HomeAnimationLayout) findViewById(R.id.my_snake);
        centerImg = (ImageView) findViewById(R.id.background_selected);
        // Captured once, so getBackground returns the drawable present at creation.
        backgroundBitmap = backgroundLayout.getBackground();
        content_page_info = (TextView) findViewById(R.id.page_info);
        img_pageIns = (ImageView) findViewById(R.id.img_pageIns);
        txt_help = (TextView) findViewById(R.id.txt_instruct);
        networkDetection = NetworkDetection.init(this);
    }

    /**
     * Shows the navigator arrows only while the navigator itself has focus.
     */
    void setListener() {
        navigator.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    navigator_arrow_left.setVisibility(View.VISIBLE);
                    navigator_arrow_right.setVisibility(View.VISIBLE);
                } else {
                    navigator_arrow_left.setVisibility(View.GONE);
                    navigator_arrow_right.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * A key-up broadcast from a child page returns focus to the navigator item at mainFocus.
     */
    private void processKeyForUP(Intent intent) {
        navigator.setChildFocus(mainFocus);
    }

    /**
     * 向下
     */
    private void processOnScroll_down(Intent intent) {
        Log.d(TAG, "onScroll_down " + isScroll);
        if (!isScroll) {
            layout_adv.setVisibility(View.GONE);
            isScroll = true;
            img_pageIns.setVisibility(View.INVISIBLE);
            Log.d(TAG, "invisiable gone");
        }
    }

    /**
     * 向上
     */
    private void processOnScroll_up(Intent intent) {
        Log.d(TAG, "onScroll_up " + isScroll);
        layout_adv.setVisibility(View.VISIBLE);
        isScroll = false;
        img_pageIns.setImageResource(R.drawable.pagedown);
        img_pageIns.setVisibility(View.VISIBLE);
        Log.d(TAG, "visiable");
    }

    private void processNavigator_tipview(Intent intent) {
        navigator_arrow_right.setVisibility(View.VISIBLE);
        navigator_arrow_left.setVisibility(View.VISIBLE);
    }

    private void processNavigator_tipgone(Intent intent) {
        navigator_arrow_right.setVisibility(View.GONE);
        navigator_arrow_left.setVisibility(View.GONE);
    }

    private void processNavigator_Focus(Intent intent) {
        navigator.setChildFocus(mainFocus);
    }

    /**
     * 导航变灰
     */
    private void processNavigator_gray(Intent intent) {
        if (!hasMenuGray) {
            navigator_bg.setBackgroundDrawable(grayNavigatorBg);
            navigator.setGrayFeature();
            Log.e(TAG, "navigator gray");
            hasMenuGray = true;
        }
    }

    /**
     * Reverses the gray state only if it is currently applied.
     */
    private void processNavigator_resume(Intent intent) {
        if (hasMenuGray) {
            Log.e(TAG, "navigator resume");
            navigator_bg.setBackgroundDrawable(defaultNavigatorBg);
            navigator.setDefaultFeature();
            hasMenuGray = false;
        }
    }

    /**
     * 从内容部分到左边导航树第一个导航赋焦点
     */
    private void processNavigator_Firstfoucs(Intent intent) {
        navigator.setChildFocus(0);
    }

    /**
     * 焦点移到导航树最后一个子节点
     */
    private void processNavigator_Lastfoucs(Intent intent) {
        navigator.setChildLastFocus();
    }

    /**
     * 改变内容底部的条数信息
     * 
     * @param intent
     */
    private void changePageInfo(Intent intent) {
        if (intent != null) {
            int currentPage = intent.getIntExtra(CUR_PAGE, 1);
            int countPage = intent.getIntExtra(COUNT_PAGE, 1);
            content_page_info.setText(currentPage + "/" + countPage);
            content_page_info.setVisibility(View.VISIBLE);
        }
    }

    private void application_exit(Intent intent) {
        finish();
    }

    /**
     * 网络断开
     * 
     * @param intent
     */
    private void net_notconnect(Intent intent) {
        DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService() {

            @Override
            public void execute(IMusicService service) throws Exception {
                if (service != null && !service.isPaused()) {
                    service.stop();
                }
            }
        });
        if (netView != null) {
            if (networkDetection.wifiAvailable(main.this)) {
                netView.setImageResource(R.drawable.top_wifi_not);
                netView.setVisibility(View.VISIBLE);
            } else {
                netView.setImageResource(R.drawable.top_wired_conn_not);
                netView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 网络连接上
     * 
     * @param intent
     */
    private void net_connected(Intent intent) {
        if (netView != null) {
            if (networkDetection.wifiAvailable(main.this)) {
                netView.setImageResource(R.drawable.top_wifi);
                netView.setVisibility(View.VISIBLE);
            } else {
                netView.setImageResource(R.drawable.top_wired_conn);
                netView.setVisibility(View.VISIBLE);
            }
        }
        if (!HycsUser.getCurHycsUser(this).isLogin()) {
            Intent loginIntent = new Intent(this, UserinfoActivity.class);
            startActivity(loginIntent);
            MyToast.makeMyToast(this, R.string.need_login, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 登陆切换用户停止播放问题
     */
    private void processUserLogin(Intent intent) {
        stack.clear();
        Taoge.data_list.clear();
        MusicPlayMonitor.getInstance().clearAllFavSong();
        DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService() {

            @Override
            public void execute(IMusicService service) throws Exception {
                if (service != null) {
                    service.stop();
                }

            }

        });
        MusicPlayMonitor.getInstance().setPlayFlag(-1);

    }

    public static boolean getIsScroll() {
        return isScroll;
    }

    /**
     * 光标跟随
     */
    public static void setScrollTo(int x) {
        System.out.println("setScrollTo:" + x);
        img_buttonbackground.scrollTo(-150 * x - 176, 0);
        mainFocus = x;
    }

    /**
     * 光标隐藏
     */
    public static void hide_img_buttonbackground() {
        // Null-checked, so it is harmless before findViewsById has run.
        if (img_buttonbackground != null) img_buttonbackground.setVisibility(View.INVISIBLE);
    }

    /**
     * 光标显示
     */
    public static void show_img_buttonbackground() {
        if (img_buttonbackground != null) img_buttonbackground.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only from onActivityResult after a successful start. It loads the navigator
     * backgrounds, registers this class on both animations, starts the home animation with
     * listMap, attaches the navigator adapter and then opens the first page.
     */
    void init() {

        // 获得默认与灰度时导航背景图
        defaultNavigatorBg = getResources().getDrawable(R.drawable.style1_navigator_bg);
        grayNavigatorBg = getResources().getDrawable(R.drawable.style1_navigator_gray_bg);

        img_buttonbackground.setVisibility(View.VISIBLE);
        img_pageIns.setVisibility(View.VISIBLE);
        animdown = AnimationUtils.loadAnimation(this, R.anim.down_animation);
        animdown.setAnimationListener(this);
        animup = AnimationUtils.loadAnimation(this, R.anim.up_animation);
        animup.setAnimationListener(this);

        if (listMap != null) {
            mySnake.addRec(listMap);
            mySnake.Init();
            mySnake.setCenterImage(centerImg);
            mySnake.setIsShowCenterImage(false);
            mySnake.startMove();
        }

        if (rootTrees_Visiable != null) {
            navigator.setAdapter(navigatorAdapter = new NavigatorAdapter(this, rootTrees_Visiable));
        }

        // The intent carries the first tree and SELECT_POSITION 0, so gotoActivity also focuses
        // item 0 and places the cursor. With an empty tree list no page opens, but focus and the
        // cursor are still reset below.
        Intent intent = new Intent();
        if (rootTrees_Visiable != null && rootTrees_Visiable.size() > 0) {
            AbsTree subTree = rootTrees_Visiable.get(0);
            if (subTree != null) {
                Type_TreeEnum type = subTree.getTreeType();
                Log.d(TAG, "" + type);
                if (type != null) {
                    selectFocusMenu = type;
                    intent.putExtra("tree", (Serializable) subTree);
                    intent.putExtra("SELECT_POSITION", 0);
                    // The first tree's type picks the page. Any type without its own branch opens
                    // the AddDefault page. The chosen action is kept in firstAction.
                    if (type == Type_TreeEnum.Recommend) {
                        firstAction = enumActivity.recommend.getAction();
                        gotoActivity(enumActivity.recommend, intent);
                    } else if (type == Type_TreeEnum.DuomiRadio) {// 电台
                        firstAction = enumActivity.radio.getAction();
                        gotoActivity(enumActivity.radio, intent);
                    } else if (type == Type_TreeEnum.MyMUsic) {
                        firstAction = enumActivity.mymusic.getAction();
                        gotoActivity(enumActivity.mymusic, intent);
                    } else if (type == Type_TreeEnum.TaoGe) {
                        firstAction = enumActivity.taoge.getAction();
                        gotoActivity(enumActivity.taoge, intent);
                    } else if (type == Type_TreeEnum.Ranking) {
                        firstAction = enumActivity.board.getAction();
                        gotoActivity(enumActivity.board, intent);
                    } else {
                        firstAction = enumActivity.addDefault.getAction();
                        gotoActivity(enumActivity.addDefault, intent);
                    }
                }
            }
        }
        navigator.setChildFocus(0);
        // Same position as setScrollTo(0), without changing mainFocus.
        img_buttonbackground.scrollTo(-176, 0);

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, stops the music service by its action and then kills this
        // process. If unregistering throws, the service stop and the kill are skipped and the
        // exception is only printed.
        super.onDestroy();
        Log.i(TAG, "onDestroy--------------");
        ((DaldaRexApplication) getApplication()).removeActivity(this);
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
            DaldaRexApplication.myContext.stopService(new Intent(HycsConst.ACTION_MUSICSERVICE));
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the child, or brings back an existing child with the same tag, and puts its decor
     * view in place of everything in the layout at full size.
     */
    static void getView(Activity parent, LocalActivityManager manager, LinearLayout layout, Intent intent, String tag) {
        Window subActivity = manager.startActivity(tag, intent);
        View subView = subActivity.getDecorView();
        layout.removeAllViews();
        layout.addView(subView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The service may still be null here; each media branch checks it before use.
        IMusicService iMusicService = DaldaRexApplication.getService();
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // When content is scrolled down, back restores the strip and broadcasts a scroll-up,
            // which this receiver also handles. Otherwise it shows the exit dialog. Either way the
            // key is consumed.
            if (isScroll) {
                layout_adv.setVisibility(View.VISIBLE);
                isScroll = false;
                sendBroadcast(new Intent(FilterFactory.BOARDCAST_SCROLL_UP));
            } else {
                new Dialog_Exit(this).BulidDialog().show();
            }
            return true;
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: // 播放暂停按钮
        {
            if (iMusicService != null) {
                try {
                    // Pauses if playing, resumes if paused. Neither happens when the service is
                    // not running.
                    if (iMusicService.isRunning() && !iMusicService.isPaused()) {
                        iMusicService.pause();
                    } else if (iMusicService.isPaused()) {
                        iMusicService.resume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        case KeyEvent.KEYCODE_MEDIA_NEXT: {
            if (iMusicService != null) {
                try {
                    // Records how far the current song played and ends its statistic entry before
                    // skipping, so the statistic refers to the song being left.
                    int countTime = iMusicService.getCurSecond();
                    Cwtv_StatisticUtil.setSongPlayParam("play_time", String.valueOf(countTime));
                    Cwtv_StatisticUtil.endPlay(String.valueOf(AndLessSrv.blockTimes), "N", "Y");
                    iMusicService.playNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
            try {
                // Previous works only while the play flag is 0 or 2; in any other state the key
                // does nothing here.
                if (iMusicService != null
                        && (MusicPlayMonitor.getInstance().getPlayFlag() == 0 || MusicPlayMonitor.getInstance()
                                .getPlayFlag() == 2)) {
                    int countTime = iMusicService.getCurSecond();
                    Cwtv_StatisticUtil.setSongPlayParam("play_time", String.valueOf(countTime));
                    Cwtv_StatisticUtil.endPlay(String.valueOf(AndLessSrv.blockTimes), "N", "Y");
                    iMusicService.playPrevious();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        case HycsConst.HOME_KEY:// 退出
        {
            finish();
            break;
        }
        // Key codes 114 and 115 both close the options menu.
        case 114:
            closeOptionsMenu();
            break;
        case 115:
            closeOptionsMenu();
            break;

        default:
            break;
        }
        // Every key except back reaches the default handling, including those handled above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart--------------");
        super.onStart();
        app = (DaldaRexApplication) getApplicationContext();

        DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService() {

            @Override
            public void execute(IMusicService ims) throws Exception {
                main.this.hycsService = ims;
            }
        });
        new Thread() {

            @Override
            public void run() {
                ImageUtil.updateImages();
            }

        }.start();
    }

    /**
     * Activity names ordered by recency, with the last entry the newest. For example, inserting A
     * into [A, B] gives [B, A], and getActivitNameFromList returns A. An empty list gives null.
     */
    private static List<String> activityNameList = new ArrayList<String>();

    public static void insterActivityName(String name) {
        if (!activityNameList.contains(name)) {
            activityNameList.add(name);
        } else {
            activityNameList.remove(name);
            activityNameList.add(name);
        }
    }

    public static boolean isViewBusyFlag() {
        return viewBusyFlag;
    }

    public static Drawable getBackground() {
        return backgroundBitmap;
    }

    public static void removeActivityName(String name) {
        activityNameList.remove(name);
    }

    public static String getActivitNameFromList() {
        return activityNameList.size() > 0 ? activityNameList.get(activityNameList.size() - 1) : null;
    }

    /**
     * A logged-in user shows the icon. Otherwise the icon is hidden, and if a stored user id is
     * non-zero, login runs on a background thread. The icon is shown again through the handler
     * only if login succeeds.
     */
    public void showUser() {
        if (loginView != null) {
            HycsUser user = HycsUser.getCurHycsUser(this);
            if (user != null && user.isLogin()) {
                loginView.setVisibility(View.VISIBLE);
            } else {
                loginView.setVisibility(View.GONE);
                try {
                    if (user.getUser().getUid() != 0) {
                        new Thread() {
                            public void run() {
                                try {
                                    HycsUser.getCurHycsUser(main.this).Login();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loginView.setVisibility(View.VISIBLE);
                                        }

                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            };
                        }.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isScroll) {
                    layout_adv.setVisibility(View.VISIBLE);
                    isScroll = false;
                    viewBusyFlag = false;
                } else {
                    layout_adv.setVisibility(View.GONE);
                    isScroll = true;
                    viewBusyFlag = false;
                }
            }
        }, 75);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The busy flag is set in a posted runnable, so it becomes true on the next pass of the
        // main loop rather than at once.
        handler.post(new Runnable() {

            @Override
            public void run() {
                viewBusyFlag = true;
            }
        });
    }

    /**
     * One receiver instance is registered for both the play filter and the network filter.
     */
    private void registerBoardCast() {
        mReceiver = new receiver();
        registerReceiver(mReceiver, FilterFactory.getFilter(FilterFactory.EnumFilter.PlayFilter));
        registerReceiver(mReceiver, FilterFactory.getFilter(FilterFactory.EnumFilter.NetworkFilter));

    }

    /**
     * Dispatches each broadcast by its action to the matching handler; the first match wins. Any
     * exception, including a null action, is only logged.
     */
    public class receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // The four network state actions all go to NetworkDetection, which updates the
                // network icon.
                if (action.equals(HycsConst.NETWORK_STATE_CHANGED_ACTION)
                        || action.equals(HycsConst.ETH_STATE_CHANGED_ACTION)
                        || action.equals(HycsConst.WIFI_STATE_CHANGE_ACTION)
                        || action.equals(HycsConst.WIFI_STATE_CHANGED_ACTION)) {
                    networkDetection.changeNetConnect(intent, netView);
                } else if (intent.getAction().equalsIgnoreCase(enumActivity.recommend.getAction())) {
                    Log.e(TAG, " 推荐 focus");
                    gotoActivity(enumActivity.recommend, intent);
                } else if (intent.getAction().equalsIgnoreCase(enumActivity.radio.getAction())) {
                    gotoActivity(enumActivity.radio, intent);
                } else if (intent.getAction().equalsIgnoreCase(enumActivity.taoge.getAction())) {
                    Log.e(TAG, " 淘歌 focus");
                    gotoActivity(enumActivity.taoge, intent);
                } else if (intent.getAction().equalsIgnoreCase(enumActivity.mymusic.getAction())) {
                    gotoActivity(enumActivity.mymusic, intent);
                } else if (intent.getAction().equalsIgnoreCase(enumActivity.board.getAction())) {
                    Log.e(TAG, " 排行榜 focus");
                    gotoActivity(enumActivity.board, intent);
                } else if (intent.getAction().equalsIgnoreCase(enumActivity.addDefault.getAction())) {
                    Log.e(TAG, " 排行榜 focus");
                    gotoActivity(enumActivity.addDefault, intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_KEY_UP)) {
                    processKeyForUP(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_SCROLL_DOWN)) {
                    processOnScroll_down(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_SCROLL_UP)) {
                    processOnScroll_up(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_MENU_FOCUS)) {
                    processNavigator_Focus(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_MENU_TIP_VIEW)) {
                    processNavigator_tipview(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_MENU_TIP_GONE)) {
                    processNavigator_tipgone(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_MENU_GRAY)) {
                    processNavigator_gray(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_MENU_RESUME)) {
                    processNavigator_resume(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_MENU_FOCUS_FIRST)) {
                    processNavigator_Firstfoucs(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_MENU_FOCUS_LAST)) {
                    processNavigator_Lastfoucs(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BROADCAST_LOGIN)) {
                    processUserLogin(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BROADCAST_PAGE_INFO)) {
                    changePageInfo(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BROADCAST_APPLICATION_EXIT)) {
                    // Exit goes through MainDo rather than finishing here directly.
                    mainDo.exitApp(main.this);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_NET_NOT_CONNECT)) {
                    net_notconnect(intent);
                } else if (intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_NET_CONNECTED)) {
                    net_connected(intent);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}

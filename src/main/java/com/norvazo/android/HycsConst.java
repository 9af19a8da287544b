/*
 * Holds the app's shared settings as public static fields: device and version identity, ports,
 * feature flags, server base URLs, broadcast action strings and log switches. Most fields are not
 * final, so any code can reassign them at run time. The endpoint URLs and versionChannel are built
 * once, when the class is initialized, from the fields above them. Reassigning SERVER_URL,
 * HycsProductType or device_version later does not change those derived strings.
 */
package com.norvazo.android;

public class HycsConst {

    public static final int HOME_KEY = 92;

    public static final String HycsAction_RemoveFlag = "com.hycsmusic.android.RemoveFlag";

    public static final int UDP_PORT = 65128;
    public static final int TCP_PORT = 65129;

    /**
     * UpdateService sends this as the verno query parameter and as the "oldVersion" broadcast
     * extra.
     */
    public static String version = "1.0.1.1214.1588";
    public static String config_version = "1.1.1.1.5";
    public static String device_version = "2974_1.1";
    public static String HycsProductType = "CWTV";

    public static String productType = "tvskyw_";
    public static String deviceName = "hycs_cwtv";
    public static String device_type = "2974";
    /**
     * UpdateService sends this as the deviceno query parameter of the update check.
     */
    public static String deviceno = "00000001CTXFM000MV01GC0218";
    public static int radioProductid = 37;

    public static String TvIp = "203.0.113.92";

    public static boolean isControlVersion = true;

    public static int outTime = 10000;

    /**
     * UpdateService sends this as the productid query parameter of the update check.
     */
    public static int productid = 20;

    public static int versionid = 20;

    public static String PRODUCT_ID = "10002";

    public static boolean isConvertIp = false;

    /** 是否允许支持播放无损 */
    public static boolean isAllowFlac = false;

    /** 上锁 转为边播变下 */
    public static boolean isPlayAndDown = false;

    public static boolean isAllowPreDownload = false;// 是否允许开启预下载

    /**
     * Every SERVER_URL_* field and SERVER_UPDATE derive from this value, so it must stay declared
     * above them, because Java rejects a forward reference by simple name in a static initializer.
     */
    public static String SERVER_URL = "http://tv.music.example";

    /**
     * With the current values this evaluates to "version=CWTV_2974_1.1&channel=CWTV&device=3".
     */
    public static String versionChannel = new StringBuilder("version=")
            .append(HycsProductType).append("_").append(device_version)
            .append("&channel=").append(HycsProductType).append("&device=3")
            .toString();

    public static int maxBitrate = 320; // 最大码率

    /** VIP标签 */
    public static String VIP_DESC = "VIP";

    /**
     * 1*60*60*1000*5 = 18,000,000 ms, which is five hours and fits well within int range;
     * UpdateService uses it as its timer period.
     */
    public static int update_period = 1 * 60 * 60 * 1000 * 5;
    /**
     * Each extension is stored with its leading dot.
     */
    public static String[] MEDIAFORMAT = new String[] { ".ape", ".wav", ".mp3",
            ".wma", ".flac", ".aac", ".amr", ".ogg", ".midi" };
    /**
     * This is a ratio, so a 5,000,000-byte file gives 500,000 bytes.
     */
    public static float PreDownloadScale = 0.1f; // 预下载的比率(/总文件大小)

    public static long updateCount = 200000l;

    public static int bufferCount = 8000;

    public static String localPath = "/mnt/sdcard/hycsmusic";
    public static String tempPath = "/mnt/sdcard/mp3test";

    /** 媒体服务器(下载地址) */
    public static String SERVER_MEDIA = "http://media.music.example";
    /** 歌词服务器 */
    public static String SERVER_LYRIC = "http://lyric.music.example";
    /** 图片服务器 */
    public static String SERVER_IMAGE = "http://img.music.example";

    /** 服务器地址前缀 */
    public static String SERVER_CONFIG = new StringBuilder(SERVER_URL)
            .append("/").toString();
    public static String SERVER_STATISTICS = new StringBuilder(SERVER_URL)
            .append("/").append("hycsstat/").toString();
    public static String SERVER_UPDATE = new StringBuilder(SERVER_URL)
            .append("/").append("familydev").toString();

    public static String SERVER_URL_FMTRACE = new StringBuilder(SERVER_URL)
            .append("/").append("fmtrace").toString();
    public static String SERVER_URL_PLAYTRACE = new StringBuilder(SERVER_URL)
            .append("/").append("playtrace").toString();
    public static String SERVER_URL_USERFM = new StringBuilder(SERVER_URL)
            .append("/").append("userfm").toString();
    public static String SERVER_URL_USERPROFILE = new StringBuilder(SERVER_URL)
            .append("/").append("userprofile").toString();
    public static String SERVER_URL_REGISTRATION = new StringBuilder(SERVER_URL)
            .append("/").append("registration").toString();
    public static String SERVER_URL_LIST = new StringBuilder(SERVER_URL)
            .append("/").append("list").toString();
    public static String SERVER_URL_AIME = new StringBuilder(SERVER_URL)
            .append("/").append("aime").toString();
    public static String SERVER_URL_TOPLIST = new StringBuilder(SERVER_URL)
            .append("/").append("music").toString();
    /** 在线搜索 */
    public static String SERVER_URL_SEARCH = new StringBuilder(SERVER_URL)
            .append("/").append("search").toString();
    public static String SERVER_URL_TREE = new StringBuilder(SERVER_URL)
            .append("/").append("opertree").toString();

    /**
     * UpdateService broadcasts with this action once an update package is ready.
     */
    public static String ACTION_UPDATE = "android.intent.action.hycs.Update";

    /** ACTION */
    public static String ACTION_MUSICSERVICE = "com.norvazo.android.media.player.MUSIC_SERVICE33";
    /** 播放开始长度 */
    public static int PLAY_LENGTH = 100;
    /** 无损播放开始长度 */
    public static int PLAY_TEMPLENGTH = 10;

    /** 网络变化的 */
    public static String ETH_STATE_CHANGED_ACTION = "android.net.ethernet.ETH_STATE_CHANGED";
    public static String NETWORK_STATE_CHANGED_ACTION = "android.net.ethernet.STATE_CHANGE";

    /** wifi状态变化 **/
    public static String WIFI_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_STATE_CHANGED";
    /**
     * These are the standard Android wifi actions: the first reports the radio being enabled or
     * disabled, and the second reports a change in connection state.
     */
    public static String WIFI_STATE_CHANGE_ACTION = "android.net.wifi.STATE_CHANGE";

    /** DEBUG模式 */
    public static boolean LogOFF = false;
    public static boolean LogOFF_VERBOSE = false;
    public static boolean LogOFF_DEBUG = false;

}

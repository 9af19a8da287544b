package com.norvazo.android.statistic;

/*** 统计错误类型 */
public enum WrongCodeEnum {
	/*** 搜索模块获取热门歌手失败 */
	search_gethotsinger,
	/*** activity界面创建出错 */
	abstractActivity_create,
	/*** 创建menu出错 */
	abstractActivity_inflatemenu,
	/*** 公板界面OnItemClick事件 */
	board_ItemClick,
	/*** 公板数据接收; */
	board_receive,
	/*** 登录输入输出流操作 */
	login_input,
	/*** 我的音乐OnItemlick事件接收 */
	mymusic_itemclick,
	/*** 我的音乐数据接收 */
	mymusic_receive,
	/*** 自定义播放器池子的初始化 */
	play_initial,
	/*** 歌曲播放停止 */
	play_musicStop,
	/*** 播放器 OnBindService */
	play_onBindEvent,
	/*** 播放器关闭按钮点击 */
	play_imgbtn_close_click,
	/*** 播放器随机按钮点击 */
	play_imgbtn_random_click,
	/*** 播放器暂停按钮点击 */
	play_imgbtn_Pause_click,
	/*** 播放器上一首按钮点击 */
	play_imgbtn_Pre_click,
	/*** 播放器收藏按钮点击 */
	play_imgbtn_Favorite_click,
	/*** 播放器睡眠事件接收 */
	play_sleep,
	/*** 播放器循环定时池子 */
	play_timerLoopThread,
	/*** 电台OnItemClick事件接收 */
	raido_onItemClick,
	/*** 电台播放时是否发生停止 */
	raidoplay_musicStop,
	/*** 推荐界面OnItemClick事件接收 */
	recommend_onItemClick,
	/*** 电台内容接收 */
	radio_receive,
	/*** 推荐详情数据接收 */
	recommend_receive,
	/*** 歌单歌曲OnItemClick接收 */
	taoge_onItemClick,
	/*** 歌曲歌单数据接收 */
	taoge_receive,
	/*** 用户信息界面数据显示 */
	userinfo_initView,
	/*** 用户信息数据接收 */
	userinfo_getUserView,
	/*** 公板gridview InitView */
	BoardGridviewAdapter_InitView
}

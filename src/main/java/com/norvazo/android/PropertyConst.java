/*
 * Holds compile-time layout constants for lyric scrolling and the album picture on the play
 * screen. Because they are static final primitives, Java inlines them into the code that reads
 * them, so changing a value requires recompiling that code. The class is abstract and has only
 * static members, so it is never instantiated.
 */
package com.norvazo.android;

/**
 * 通用常量
 *
 */
public abstract class PropertyConst {
	/**歌词滚动大小*/
	public static final int LYRIC_SIZE = 32;

	public static final int SCROLL_IMG_W = 150;
	public static final int SROLL_MARGIN_LEFT = 176;
	/**
	 * This is a fixed pixel-like offset, paired with the margin and spacing values around it.
	 */
	public static final int ALGIN_MOVE = 35; // 偏移量
	public static final int SPACE_H = 46; // 默认歌词间隔行间距
	/** 歌词滚动请求间隔 */
	public static final int WAIT_REQUEST_TIME = 900;
	/**专辑图片宽度*/
	public static final int PLAY_ALBUM_PIC_WIDTH = 220;
	/**专辑图片高度*/
	public static final int PLAY_ALBUM_PIC_HEIGHT = 203;
	
	/**专辑图片在X轴的偏移量*/
	public static final int PLAY_ALBUM_PIC_MOVE_X = 0;
	/**专辑图片在y轴的偏移量*/
	public static final int PLAY_ALBUM_PIC_MOVE_Y = -12;
	/**专辑图片旋转坐标*/
	public static final int PLAY_ALBUM_PIC_ROTATE_POSITION = 2;
	/**专辑图片旋转角度*/
	public static final int PLAY_ALBUM_PIC_ROTATE_ANGLE = 30;
	public static final int PLAY_ALBUM_PIC_ZOOMSCALE = 0;
	/**专辑图片外围背景宽度*/
	public static final int PLAY_ALBUM_PIC_DRAW_BG_W = 240;
	/**专辑图片外围背景高度*/
	public static final int PLAY_ALBUM_PIC_DRAW_BG_H = 291;
	
}

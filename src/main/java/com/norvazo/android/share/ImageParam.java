package com.norvazo.android.share;

/**
 * 图片加载参数：地址、目标宽高及标记，常作为ImageView的tag
 */
public class ImageParam {
	private String url;
	private int width;
	private int height;
	/** 1 表示电台节点，显示时叠加电台图标 */
	private int flag;

	public ImageParam(String url, int width, int height) {
		this(url, width, height, 0f, 0);
	}

	public ImageParam(String url, int width, int height, float round) {
		this(url, width, height, round, 0);
	}

	/**
	 * The float is always 0 at every call site and the loader does not use it.
	 */
	public ImageParam(String url, int width, int height, float round, int flag) {
		this.url = url;
		this.width = width;
		this.height = height;
		this.flag = flag;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFlag() {
		return flag;
	}
}

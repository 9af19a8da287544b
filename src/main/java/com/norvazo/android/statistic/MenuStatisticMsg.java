/*
 * Per-menu counter holding how many times a menu was entered and the milliseconds accumulated
 * between each timeStart and the following timeEnd, keyed by menu id elsewhere.
 */
package com.norvazo.android.statistic;

/** 栏目统计参数对象 */
public class MenuStatisticMsg {
	/** 页面访问量 */
	private int	PVCount;
	/** 停留时间、代码段持续时间 */
	private long		totalTime;
	private long		beginTime;

	public int getPVCount() {
		return PVCount;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void PVIncrease() {
		PVCount++;
	}

	public void timeStart() {
		beginTime = System.currentTimeMillis();
	}

	public void timeEnd() {
		long endTime = System.currentTimeMillis();
		totalTime += endTime - beginTime;
	}

	public void clear() {
		PVCount = 0;
		totalTime = 0;
		beginTime = 0;
	}
}

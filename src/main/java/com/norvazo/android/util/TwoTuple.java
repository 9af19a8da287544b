/*
 * Immutable pair of two public final values, letting a method return both at once.
 */
package com.norvazo.android.util;

/**
 * 二元组，用于一次返回两个值
 */
public class TwoTuple<A, B> {
	public final A first;
	public final B second;

	public TwoTuple(A first, B second) {
		this.first = first;
		this.second = second;
	}
}

/*
 * Paging contract: go to a page, or step forward or back.
 */
package com.daldarex.android.listadapter;

public interface IGridViewPage {
	public void setCurrentPage(int currentPage);
	
	public void showNextPage();
	
	public void showPrePage();
}

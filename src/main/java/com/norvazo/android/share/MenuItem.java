/*
 * Pairs a menu text resource id with an icon resource id. Equality depends only on the text id, so
 * list lookups find an item regardless of its icon.
 */
package com.norvazo.android.share;

public class MenuItem {
	int menuTextId;
	int menuIconId;
	
	public MenuItem(int tid,int iid){
		menuTextId = tid;
		menuIconId = iid;
	}
	
	public int getMenuTextId() {
		return menuTextId;
	}
	public void setMenuTextId(int menuTextId) {
		this.menuTextId = menuTextId;
	}
	public int getMenuIconId() {
		return menuIconId;
	}
	public void setMenuIconId(int menuIconId) {
		this.menuIconId = menuIconId;
	}
	//重写函数代表是否相等，用于ArrayList的contains方法
	@Override
    public boolean equals(Object obj) {
        MenuItem menuItem=(MenuItem)obj;
        return (menuItem.menuTextId==this.menuTextId);
    }
	
	@Override
    public String toString() {
        return menuTextId+" "+menuIconId;      
    }
}

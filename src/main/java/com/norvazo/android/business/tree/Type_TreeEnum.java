/*
 * Maps each tree nodetypesub tag to an AbsTree factory. createAbsTree gives Tree_Common unless a
 * constant overrides it, as MyMUsic, RecentRadio, LoveRadio, CustomList and Usb do with their own
 * subclasses. The Usb tree's tag is "usbde", while the children Tree_Usb builds carry "usbdep",
 * the Usb tag in Type_LeafEnum.
 */
package com.norvazo.android.business.tree;

public enum Type_TreeEnum {

	Root("root"),
	/** 多米首页 */
	DuomiHomePage("duohp"),
	/** 排行榜 */
	Ranking("plist"),
	/** 推荐榜 */
	Recommend("rdsng"),
	/** 我的音乐 */
	MyMUsic("mysng") {

		@Override
		public AbsTree createAbsTree(MTree mTree)
		{
			return new Tree_MyMusic(mTree);
		}

	},

	/** 多米电台（包括电台，递归节点和自定义列表名称 ） */
	DuomiRadio("radio"),

	/** 数类节点，如分类树 */
	TaoGe("ctegy"),
	/** 分类树里的节点  */
	FindMusic("ft"),
	RecentRadio("rerdo") {

		@Override
		public AbsTree createAbsTree(MTree mTree)
		{
			return new Tree_RecentRadio(mTree);
		}

	},
	LoveRadio("lordo") {

		@Override
		public AbsTree createAbsTree(MTree mTree)
		{
			return new Tree_FavoriteRadio(mTree);
		}

	},
	CustomList("mlistp") {

		@Override
		public AbsTree createAbsTree(MTree mTree)
		{
			return new Tree_CustomLists(mTree);
		}

	},
	Usb("usbde"){
		@Override
		public AbsTree createAbsTree(MTree mTree) {
			return new Tree_Usb(mTree);
		}
	},
	Search("sesng"),
	Setting("setig"),
	Default("default");

	private String nodetypesub;

	private Type_TreeEnum(String nodetypesub) {
		this.nodetypesub = nodetypesub;
	}

	public AbsTree createAbsTree(MTree mTree)
	{
		return new Tree_Common(mTree);
	}

	public String getNodeTypeSub() {
		return nodetypesub;
	}

}

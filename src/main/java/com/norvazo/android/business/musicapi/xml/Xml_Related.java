/*
 * Holds the related block of a radio: a reason string and a list of id-and-name items. Both types
 * print themselves through HYCSUtil.ConvertClassToString.
 */
package com.norvazo.android.business.musicapi.xml;

import com.norvazo.android.util.HYCSUtil;

import java.util.List;

public class Xml_Related {
	public String reason;
	public List<Xml_Item> items;

	public static class Xml_Item {
		public int id;
		public String name;

		@Override
		public String toString() {
			return HYCSUtil.ConvertClassToString(Xml_Item.class, this);
		}
	}

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(Xml_Related.class, this);
	}

}

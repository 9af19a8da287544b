/*
 * Builds Java objects from XML by reflection. alias registers which class a tag name stands for
 * and caches that class's declared fields by lowercase name; fromXML then runs getObject over
 * pull-parser events, creating the aliased class at the first matching start tag and writing child
 * tag text into fields of the same name via ConvertStringToObject. Nested aliased elements and
 * List elements are built by recursing into getObject or ConvertListItemByType on the same parser.
 * A stack of fields tracks which field incoming text belongs to. Both caches are instance state
 * shared by every parse, and clear sets them to null.
 */
package com.norvazo.android.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.norvazo.android.exception.HycsAppException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

/**
 * 从xml生成实体类对象的xml解析类，支持属性映射
 * @Description Xml解析类
 * 
 */
public class HycsXmlPullParser {
	private static final String LOGTAG = HycsXmlPullParser.class.getSimpleName();
	/**
	 * Keyed by class; each inner map maps a lowercase field name to its Field. Filled by alias and
	 * read by findField.
	 */
	private HashMap<Class, HashMap<String, Field>> classHashMap = null;
	/**
	 * Lowercase tag name to class; decides which start tag becomes a root object and which nested
	 * tags may be recursed into.
	 */
	private HashMap<String, Class> tag_ClassHashMap = null;

	public HycsXmlPullParser() {
		if (classHashMap == null) {
			classHashMap = new HashMap<Class, HashMap<String, Field>>();
		}
		if (tag_ClassHashMap == null) {
			tag_ClassHashMap = new HashMap<String, Class>();
		}
	}

	/**
	 * 属性映射，将xml中的节点对应到实体类中
	 * @param tagName 对应的节点名，不区分大小写
	 * @param c 对应的实体类的类型
	 */
	public void alias(String tagName, Class c) {
		// The field map is built only the first time a class is seen, and only from fields
		// declared on that class itself, not inherited ones. Re-aliasing a tag replaces its class,
		// and field names differing only in case overwrite each other.
		try {
			if ((c != null) && !TextUtils.isEmpty(tagName)) {
				if (!classHashMap.containsKey(c)) {
					HashMap<String, Field> fieldMap = new HashMap<String, Field>();
					Field[] fields = c.getDeclaredFields();
					for (Field f : fields) {
						f.setAccessible(true);
						fieldMap.put(f.getName().toLowerCase(), f);
					}
					classHashMap.put(c, fieldMap);
				}
				tag_ClassHashMap.put(tagName.toLowerCase(), c);
			}
		} catch (Exception e) {
			Log.i(LOGTAG, "", e);
		}
	}

	/**
	 * 释放内存方法
	 */
	public void clear() {
		// After this both maps are null, so later alias calls only log an error.
		try {
			Set<Class> sets = classHashMap.keySet();
			for (Class c : sets) {
				HashMap<String, Field> map = classHashMap.get(c);
				if (map != null) {
					map.clear();
				}
			}

			classHashMap.clear();
			classHashMap = null;
			tag_ClassHashMap.clear();
			tag_ClassHashMap = null;
		} catch (Exception e) {
			Log.i(LOGTAG, "", e);
		}
	}

	/**
	 * 生成实体类对象
	 * @param inStream xml输入流
	 * @return 返回生成的根实体类的对象
	 * @throws 输入流读取异常
	 */
	public Object fromXML(InputStream inStream) {
		// Parse, instantiation and reflection errors from getObject all reach the caller wrapped
		// in HycsAppException.
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inStream, "UTF-8");
			return getObject(parser);
		} catch (Exception e) {
			// Application level exception.
			throw new HycsAppException("", e);
		}
	}

	/**
	 * 生成实体类对象
	 * @param xmlStr xml的字符串
	 * @return 返回生成的根实体类的对象
	 * @throws 输入流读取异常
	 */
	public Object fromXML(String xmlStr) {
		// A null or empty string returns null without parsing; otherwise it is encoded as UTF-8 to
		// match the encoding passed to the parser.
		try {
			Object obj = null;
			if (TextUtils.isEmpty(xmlStr)) {
				obj = null;
			} else {
				ByteArrayInputStream inStream = new ByteArrayInputStream(
						xmlStr.getBytes("UTF-8"));
				obj = fromXML(inStream);
			}
			return obj;
		} catch (Exception e) {
			// Application level exception.
			throw new HycsAppException("", e);
		}
	}

	/**
	 * Recurses only when the field's declared type is exactly the class aliased to this tag. Base
	 * types and mismatches return null, which makes getObject push the field so the tag's text is
	 * written into it; for example, an int field age with tag age goes that way.
	 */
	private Object ConvertObjectByType(XmlPullParser parser, Class classType,
			String tagName) {
		Object object = null;
		if (classType == null) {
			object = null;
		} else {
			if (!isBaseType(classType)) {
				try {
					if (classType == tag_ClassHashMap.get(tagName.toLowerCase())) {
						object = getObject(parser);
					}
				} catch (Exception e) {
					Log.i(LOGTAG, "", e);
				}
			}
		}

		return object;
	}

	/**
	 * Object items recurse without an alias check because getObject has already made it. For base
	 * types the parser is advanced here from the item's start tag to its end tag, so for an item
	 * holding 42 in a List<Integer> the result is 42. An empty item gives null and is not added.
	 * Because the end tag is consumed here, getObject's END_TAG case never sees it and nothing is
	 * popped.
	 */
	private Object ConvertListItemByType(XmlPullParser parser, Class classType,
			String tagName) {
		Object object = null;
		if (classType == null) {
			object = null;
		} else {
			if (!isBaseType(classType)) {
				try {
					object = getObject(parser);
				} catch (Exception e) {
					Log.i(LOGTAG, "", e);
				}
			} else {
				try {
					int type = parser.getEventType();
					while (type != XmlPullParser.END_DOCUMENT) {
						switch (type) {
						case XmlPullParser.START_TAG:
							break;
						case XmlPullParser.END_TAG: {
							return object;
						}
						case XmlPullParser.TEXT: {
							object = ConvertStringToObject(classType,
									parser.getText());
							break;
						}
						}
						type = parser.next();
					}
				} catch (Exception e) {
				}
			}
		}

		return object;
	}

	/**
	 * The stack holds one entry per open child tag: a list field, a scalar field awaiting its
	 * text, or null for a tag being skipped. Null entries make text ignored and keep pops
	 * balanced. A single arrayList is attached to a list field at its start tag and replaced when
	 * that field closes, so each list field gets its own instance.
	 */
	private Object getObject(XmlPullParser parser) {
		try {
			Stack<Field> fieldStack = new Stack<Field>();
			List arrayList = new ArrayList();
			Object rootObject = null;

			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {

				case XmlPullParser.START_TAG: {
					String nodeName = parser.getName();
					// Tags before the first aliased one are passed over; newInstance needs an
					// accessible no-arg constructor.
					if ((rootObject == null)
							&& tag_ClassHashMap
									.containsKey(nodeName.toLowerCase())) {
						rootObject = tag_ClassHashMap.get(
								nodeName.toLowerCase()).newInstance();
					} else {
						if (rootObject != null) {
							// Inside a skipped subtree every nested start tag pushes another null,
							// so each matching end tag pops exactly one entry.
							if (!fieldStack.isEmpty()
									&& fieldStack.peek() == null) {
								fieldStack.push(null);
								break;
							}
							Field field = findField(rootObject, nodeName);
							if ((field != null)
									&& ((field.getType() == List.class) || (field
											.getType() == ArrayList.class))) {
						
								field.set(rootObject, arrayList);
								fieldStack.push(field);
							} else {
								// The open field is a list, so this tag is an item whose class is
								// the list's first generic type argument. An object item must be
								// aliased to exactly that class, or it is skipped with a null
								// marker.
								if ((!fieldStack.isEmpty())
										&& ((fieldStack.peek().getType() == List.class) || (fieldStack
												.peek().getType() == ArrayList.class))) {
									ParameterizedType pt = (ParameterizedType) (fieldStack
											.peek().getGenericType());
									Type t = null;
									if (pt != null) {
										if (pt.getActualTypeArguments() != null) {
											t = pt.getActualTypeArguments()[0];
											if (t != null) {
												t = (Class) t;
											} else {
												t = null;
											}
										} else {
											t = null;
										}
									} else {
										t = null;
									}

									if (!(isBaseType((Class) t))) {
										if (!(t == tag_ClassHashMap.get(nodeName
												.toLowerCase()))) {
											fieldStack.push(null);
											break;
										}
									}

									Object obj = ConvertListItemByType(parser,
											(Class) t, nodeName);
									if (obj != null) {
										arrayList.add(obj);
									}
								} else if (field == null) {
									fieldStack.push(field);
								} else {
									// A nested aliased object is set directly, and the recursion
									// has consumed its end tag. Otherwise the field is pushed so
									// the following TEXT event fills it.
									Object obj = ConvertObjectByType(parser,
											field.getType(), nodeName);
									if (obj != null) {
										field.set(rootObject, obj);
									} else {
										fieldStack.push(field);
									}
								}
							}
						}
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					String endNodeName = parser.getName().toLowerCase();
					// Returns at the first aliased end tag seen while no skip marker is on top,
					// normally the root's own close; other end tags pop one entry.
					if (((!fieldStack.isEmpty()) && (fieldStack.peek() == null))
							|| !tag_ClassHashMap.containsKey(endNodeName)) {
						if (rootObject != null) {
							if (!fieldStack.isEmpty()) {
								if ((fieldStack.peek() != null)
										&& ((fieldStack.peek().getType() == List.class) || (fieldStack
												.peek().getType() == ArrayList.class))) {
									arrayList = new ArrayList();
								}
								fieldStack.pop();
							}
						}
					} else {
						return rootObject;
					}
					break;
				}
				case XmlPullParser.TEXT: {
					// Whitespace between list items arrives with the list field on top and is
					// dropped here, as is text outside any known field.
					if (rootObject != null) {
						if (!fieldStack.isEmpty()) {
							Field field = fieldStack.peek();
							if ((field != null)
									&& !((field.getType() == List.class) || (field
											.getType() == ArrayList.class))) {
								field.set(
										rootObject,
										ConvertStringToObject(field.getType(),
												parser.getText()));
							}
						}
					}

					break;
				}
				}
				type = parser.next();
			}

			return rootObject;
		} catch (Exception e) {
			// Application level exception.
			throw new HycsAppException("", e);
		}
	}

	/**
	 * Looks up the runtime class exactly, so an instance of an unaliased subclass finds no fields.
	 * The resulting NullPointerException is swallowed and null returned.
	 */
	private Field findField(Object o, String nodeName) {
		Field field = null;
		try {
			field = classHashMap.get(o.getClass()).get(nodeName.toLowerCase());
		} catch (Exception e) {

		}

		return field;
	}

	/**
	 * Lists the types ConvertStringToObject can parse; a true result means a value is read from
	 * tag text instead of being built by recursion.
	 */
	private static boolean isBaseType(Class classType) {
		if ((classType == Integer.class) || (classType == int.class)
				|| (classType == Long.class) || (classType == long.class)
				|| (classType == Short.class) || (classType == short.class)
				|| (classType == Double.class) || (classType == double.class)
				|| (classType == Float.class) || (classType == float.class)
				|| (classType == String.class) || (classType == char.class)
				|| (classType == Character.class)
				|| (classType == Boolean.class)
				|| (classType == boolean.class)) {
			return true;
		}

		return false;
	}

	/**
	 * Unparseable numbers give -1 of the target type, so text abc for an int field yields -1. An
	 * empty string gives (char)0 for char, boolean is true only for the text true in any case, and
	 * unlisted types give null.
	 */
	private static Object ConvertStringToObject(Class classType, String strValue) {
		Object valueObject = strValue;
		if ((classType == Integer.class) || (classType == int.class)) {
			try {
				valueObject = Integer.parseInt(strValue);
			} catch (Exception e) {
				valueObject = -1;
			}
		} else if ((classType == Long.class) || (classType == long.class)) {
			try {
				valueObject = Long.parseLong(strValue);
			} catch (Exception e) {
				valueObject = (long) -1;
			}
		} else if ((classType == Short.class) || (classType == short.class)) {
			try {
				valueObject = Short.parseShort(strValue);
			} catch (Exception e) {
				valueObject = (short) -1;
			}
		} else if ((classType == Double.class) || (classType == double.class)) {
			try {
				valueObject = Double.parseDouble(strValue);
			} catch (Exception e) {
				valueObject = (double) -1;
			}
		} else if ((classType == Float.class) || (classType == float.class)) {
			try {
				valueObject = Float.parseFloat(strValue);
			} catch (Exception e) {
				valueObject = (float) -1;
			}
		} else if (classType == String.class) {
			valueObject = strValue;
		} else if ((classType == char.class) || (classType == Character.class)) {
			try {
				valueObject = strValue.charAt(0);
			} catch (Exception e) {
				valueObject = (char) 0;
			}
		} else if ((classType == Boolean.class) || (classType == boolean.class)) {
			valueObject = Boolean.parseBoolean(strValue);
		} else {
			valueObject = null;
		}

		return valueObject;
	}
}

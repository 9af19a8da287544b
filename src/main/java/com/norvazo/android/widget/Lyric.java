/*
 * Parses LRC-style lyric text into two parallel lists sorted by time: line start times in whole
 * seconds and line texts. It also fills a five-slot tag array. Parsing happens in the constructor,
 * and if it throws, the lists stay null.
 */
package com.norvazo.android.widget;

import java.util.ArrayList;
import java.util.Vector;

public class Lyric {
	private ArrayList<Integer> times;
	private ArrayList<String> texts;
	/**
	 * Slots are title 0, artist 1, album 2, by 3 and offset 4, each holding the raw text after the
	 * colon.
	 */
	private String[] info;

	public Lyric(String lyric) {
		parse(lyric);
	}

	/**
	 * @return the lyric texts
	 */
	public ArrayList<String> getLRCTexts() {
		return texts;

	}

	/**
	 * @return the lyric times
	 */
	public ArrayList<Integer> getLRCtimes() {
		return times;

	}

	public String[] getLRCInfo() {
		return info;

	}

	/**
	 * @param songlrcTime
	 *            the lyric times to set
	 */
	public void setLRCTimes(ArrayList<Integer> songlrcTime) {
		this.times = songlrcTime;
	}

	public void setLRCTexts(ArrayList<String> texts) {
		this.texts = texts;
	}

	/**
	 * Method is call when lyric need parse.
	 * 
	 * @param lrcTxt
	 *            lyric text
	 */
	private boolean parse(String lrcTxt) {
		boolean result = false;
		// Null or empty input becomes "". The loop then finds no bracket and leaves both lists
		// empty, not null.
		if (lrcTxt == null || lrcTxt.length() == 0) {
			lrcTxt = "";
		}
		clear();
		info = new String[5];
		// CRLF is reduced to LF so that only "\n" needs removing from texts later.
		lrcTxt = lrcTxt.replace("\r\n", "\n");

		lrcTxt = lrcTxt.trim();
		String temp;
		Vector tmpLRC = new Vector();
		Vector tmpTime = new Vector();
		try {
			// Each pass reads the first [tag:value], then cuts the text up to that ']'. It stops
			// once no ']' remains.
			while (lrcTxt != null) {
				int begin = lrcTxt.indexOf("[");
				int end = lrcTxt.indexOf("]");
				if (begin != -1) {
					if (end > begin) {
						temp = lrcTxt.substring(begin + 1, end);
						int pos = temp.indexOf(":");
						if (pos != -1) {
							String tag = temp.substring(0, pos).toLowerCase();
							String value = temp.substring(pos + 1,
									temp.length());
							if ("ar".equals(tag)) {
								info[1] = value;

							} else if ("ti".equals(tag)) {
								info[0] = value;

							} else if ("al".equals(tag)) {
								info[2] = value;

							} else if ("by".equals(tag)) {
								info[3] = value;

							} else if ("offset".equals(tag)) {
								info[4] = value;
							} else {
								try {
									// The fractional part is dropped. "[01:23.45]" gives tag "01"
									// and value "23", so the time is 1*60+23 = 83; a non-numeric
									// tag is printed and skipped.
									if (value.indexOf(".") > -1) {
										value = value.substring(0,
												value.indexOf("."));
									}
									int t = Integer.parseInt(tag) * 60
											+ Integer.parseInt(value);
									tmpTime.addElement(String.valueOf(t));
								} catch (NumberFormatException ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}

				if (end > -1) {
					lrcTxt = lrcTxt.substring(end + 1, lrcTxt.length());
					begin = lrcTxt.indexOf("[");
					if (begin > -1) {
						temp = lrcTxt.substring(0, begin);
					} else {
						temp = lrcTxt;
					}
					// Pending times collect until text follows. "[00:01][00:02]Hi" gives times 1
					// and 2, both with "Hi".
					if (!temp.equals("")) {
						for (int i = 0; i < tmpTime.size(); i++) {
							tmpLRC.addElement(tmpTime.elementAt(i));
							tmpLRC.addElement(temp);
						}
						tmpTime.removeAllElements();
					}
				} else {
					break;
				}
			}

			// tmpLRC alternates time string and text, so each line uses two elements.
			int length = tmpLRC.size() / 2;
			texts = new ArrayList();
			times = new ArrayList();
			for (int i = 0; i < length; i++) {
				times.add(Integer.parseInt((String) tmpLRC.elementAt(i * 2)));
				texts.add(((String) tmpLRC.elementAt(i * 2 + 1)).replace("\n",
						""));
			}
			sort();
			tmpLRC.removeAllElements();
			tmpTime.removeAllElements();
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Bubble sort on times with the matching texts swapped too. The strict < keeps equal times in
	 * their original order.
	 */
	private void sort() {
		// sort lyrics and their times by time
		int size = times.size();
		for (int i = 1; i < size; i++) {
			for (int j = size - 1; j >= i; j--) {
				if (times.get(j) < times.get(j - 1)) {
					int tempT = times.get(j);
					times.set(j, times.get(j - 1));
					times.set(j - 1, tempT);
					String tempS = texts.get(j);
					texts.set(j, texts.get(j - 1));
					texts.set(j - 1, tempS);
				}
			}
		}
	}

	public void clear() {
		info = null;
		texts = null;
		times = null;
	}
}

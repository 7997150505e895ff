/*
 * Keeps an in-memory list of character records loaded from lookforWords.data and searches it by
 * input-method code or by character. load starts LoadThread, which parses length-prefixed UTF-8
 * lines, turns pinyin tone marks into digits through dealPy, lowercases codes, appends to data_,
 * and sets the volatile isloaded_ last. findWordByCode and findCodeByWord return null until that
 * flag is set, then dispatch on a LookforWordPageAdapter page constant to a per-type search.
 * getStringOfWordInfo formats one field of a found record for the same page constant.
 */
package com.branetix.sudic.lookfor;

import com.branetix.sudic.common.Common;
import com.branetix.sudic.ui.LookforWordPageAdapter;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class LookforWordManager {
	private LookforWordManager() {}

	public boolean isLoaded() {
		return isloaded_;
	}
	
	/**
	 * Finds the first tone-marked vowel in table order and replaces every occurrence of it with
	 * the plain letter at the same index in s_shengDiao_r1. It appends the digit at that index in
	 * s_shengDiao_r2 unless that is a space, so mā becomes ma1 and ê becomes e. Only one table
	 * character is converted; input without one comes back unchanged.
	 */
	private String dealPy(String py) {
		if (py == null || py.isEmpty()) {
			return "";
		}

		for (int i = 0; i < s_shengDiao.length(); i++) {
			char ch = s_shengDiao.charAt(i);
			for (int j = 0; j < py.length(); j++) {
				if (py.charAt(j) == ch) {
					String py2 = s_shengDiao_r1.substring(i, i + 1);
					String yd = s_shengDiao_r2.substring(i, i + 1);
					String py3 = py.replace(py.substring(j, j + 1), py2);
					if (!yd.equals(" ")) {
						py3 += yd;
					}

					return py3;
				}
			}
		}
		return py;
	}

	/**
	 * Created on first call and shared; the loader thread writes into this same instance.
	 */
	public static LookforWordManager instance() {
		if (self_ == null) {
			self_ = new LookforWordManager();
		}

		return self_;
	}

	/**
	 * Returns at once while the data fills in on a background thread. Finds return null until
	 * isLoaded() is true. A call while a load runs leaves that load to finish.
	 */
	public void load() {
		// If a file read failed, the thread has ended with the flag still false, so a later call
		// starts a new load.
		if (isloaded_ || (loadThread_ != null && loadThread_.isAlive())) {
			return;
		}

		loadThread_ = new LoadThread();
		loadThread_.start();
	}

	// 获取字集合信息
	public String getStringOfWordInfo(LookforWordInfo info, int findType) {
		String resultStr = "";
		String findTypeStr = "";
		// The label is the page key with its last two characters cut off; an out-of-range type
		// gets an empty label.
		if (findType < 0 || findType >= LookforWordPageAdapter.pageInfos.size()) {
			findTypeStr = "";
		} else {
			findTypeStr = LookforWordPageAdapter.pageInfos.get(findType).getKey();
			findTypeStr = findTypeStr.substring(0, findTypeStr.length() - 2);
		}

		switch (findType) {
		case LookforWordPageAdapter.WU_BI: // 五笔码
			resultStr = String.format("%s: %s", findTypeStr, info.wubi);
			break;

		case LookforWordPageAdapter.PIN_YIN: // 拼音码
			// Readings are joined with a comma and a space, so pyList [ma1, ma3] gives "label:
			// ma1, ma3".
			for (int i = 0; i < info.pyList.size(); ++i) {
				resultStr += info.pyList.get(i);
				if (i != info.pyList.size() - 1) {
					resultStr += ", ";
				}
			}
			resultStr = String.format("%s: %s", findTypeStr, resultStr);
			break;

		case LookforWordPageAdapter.BISHUN: // 笔顺码
			resultStr = String.format("%s: %s", findTypeStr, info.bishun);
			break;

		case LookforWordPageAdapter.BIHUASHU: // 笔画数
			{
				// The stroke count is taken as the length of the stroke-order string.
				int strokeNum = info.bishun.length();
				resultStr = String.format("%s: %d", findTypeStr, strokeNum);
			}
			break;
		case LookforWordPageAdapter.CANGJIE: // 仓颉码
			resultStr = String.format("%s: %s", findTypeStr, info.cangjie);
			break;

		default:
			break;
		}

		return resultStr;
	}

	// 根据编码查找字集合信息
	public List findWordByCode(String code, int findType) {
		// null, not an empty list, means loading has not finished or findType is unknown.
		if (!isloaded_) {
			return null;
		}

		if (data_ == null) {
			return null;
		}

		switch (findType) {
		case LookforWordPageAdapter.WU_BI:
			return findWordByWubi(code, false);
		case LookforWordPageAdapter.PIN_YIN:
			return findWordByPinyin(code, false);
		case LookforWordPageAdapter.BISHUN:
			return findWordByBishun(code, false);
		case LookforWordPageAdapter.BIHUASHU:
			return findWordByBihuashu(code, false);
		case LookforWordPageAdapter.CANGJIE:
			return findWordByCangjie(code, false);
		default:
			break;
		}

		return null;
	}

	// 根据字查找字集合信息
	public List findCodeByWord(String code, int findType) {
		if (!isloaded_) {
			return null;
		}

		if (data_ == null) {
			return null;
		}

		// With isFindWord true, each search returns at most one record: the first whose word
		// starts the given text.
		switch (findType) {
		case LookforWordPageAdapter.WU_BI:
			return findWordByWubi(code, true);
		case LookforWordPageAdapter.PIN_YIN:
			return findWordByPinyin(code, true);
		case LookforWordPageAdapter.BISHUN:
			return findWordByBishun(code, true);
		case LookforWordPageAdapter.BIHUASHU:
			return findWordByBihuashu(code, true);
		case LookforWordPageAdapter.CANGJIE:
			return findWordByCangjie(code, true);
		default:
			break;
		}

		return null;
	}

	// 根据拼音查找字集合信息
	private List findWordByPinyin(String pinyin, boolean isFindWord) {
		List list = new Vector<LookforWordInfo>();
		// Matches when the input begins with the record's word, so input 好人 finds the record for
		// 好; the scan stops at the first hit.
		if (isFindWord) { // 根据字查找
			Iterator<LookforWordInfo> it = data_.iterator();
			while (it.hasNext()) {
				LookforWordInfo it_info = it.next();
				if (pinyin.indexOf(it_info.word) == 0) {
					list.add(it_info);
					break;
				}
			}
			return list;
		}

		// Stored readings are lowercase with tone digits, so input ma matches ma1 and ma3; a
		// record is added once even if several readings match.
		pinyin = pinyin.toLowerCase();

		Iterator<LookforWordInfo> it = data_.iterator();
		while (it.hasNext()) {
			LookforWordInfo it_info = it.next();
			Iterator<String> pyit = it_info.pyList.iterator();
			while (pyit.hasNext()) {
				String it_pinyin = pyit.next();
				if (it_pinyin.indexOf(pinyin) == 0) {
					list.add(it_info);
					break;
				}
			}
		}

		return list;
	}

	// 根据笔画数查找字集合信息
	private List findWordByBihuashu(String bhsNumStr, boolean isFindWord) {
		List list = new Vector<LookforWordInfo>();
		if (isFindWord) { // 根据字查找
			Iterator<LookforWordInfo> it = data_.iterator();
			while (it.hasNext()) {
				LookforWordInfo it_info = it.next();
				if (bhsNumStr.indexOf(it_info.word) == 0) {
					list.add(it_info);
					break;
				}
			}
			return list;
		}

		// Non-numeric input throws NumberFormatException here; the number is compared with each
		// record's stroke-order length.
		int bhsNum = Integer.parseInt(bhsNumStr);

		Iterator<LookforWordInfo> it = data_.iterator();
		while (it.hasNext()) {
			LookforWordInfo it_info = it.next();
			if (it_info.bishun.length() == bhsNum) {
				list.add(it_info);
			}
		}

		return list;
	}

	// 根据笔顺查找字集合信息
	private List findWordByBishun(String bishun, boolean isFindWord) {
		List list = new Vector<LookforWordInfo>();
		if (isFindWord) { // 根据字查找
			Iterator<LookforWordInfo> it = data_.iterator();
			while (it.hasNext()) {
				LookforWordInfo it_info = it.next();
				if (bishun.indexOf(it_info.word) == 0) {
					list.add(it_info);
					break;
				}
			}
			return list;
		}

		Iterator<LookforWordInfo> it = data_.iterator();
		while (it.hasNext()) {
			LookforWordInfo it_info = it.next();
			if (it_info.bishun.indexOf(bishun) == 0) {
				list.add(it_info);
			}
		}

		return list;
	}

	// 根据五笔码查找字集合信息
	private List findWordByWubi(String wubi, boolean isFindWord) {
		List list = new Vector<LookforWordInfo>();
		if (isFindWord) { // 根据字查找
			Iterator<LookforWordInfo> it = data_.iterator();
			while (it.hasNext()) {
				LookforWordInfo it_info = it.next();
				if (wubi.indexOf(it_info.word) == 0) {
					list.add(it_info);
					break;
				}
			}
			return list;
		}

		// Trailing z characters are dropped and an inner z matches any letter. The rest must match
		// the start of the record's code position by position, so azc matches abcd, and zz reduces
		// to empty and returns no records.
		wubi = wubi.toLowerCase();
		wubi = wubi.trim();
		while (wubi.length() > 0 && (wubi.charAt(wubi.length() - 1) == 'z')) {
			wubi = wubi.substring(0, wubi.length() - 1);
		}

		if (wubi.length() == 0) {
			return list;
		}

		boolean isMatch = false;
		Iterator<LookforWordInfo> it = data_.iterator();
		while (it.hasNext()) {
			LookforWordInfo it_info = it.next();
			String it_wubi = it_info.wubi;
			// Skipping shorter codes keeps charAt below in range.
			if (it_wubi.length() < wubi.length()) {
				continue;
			}
			isMatch = true;
			for (int j = 0; j < wubi.length(); ++j) {
				char wubi_ch = wubi.charAt(j);
				char it_ch = it_wubi.charAt(j);
				if ((wubi_ch != 'z') && (wubi_ch != it_ch)) {
					isMatch = false;
					break;
				}
			}

			if (isMatch) {
				list.add(it_info);
			}
		}

		return list;
	}

	// 根据仓颉码查找字集合信息
	private List findWordByCangjie(String cangjie, boolean isFindWord) {
		List list = new Vector<LookforWordInfo>();
		if (isFindWord) { // 根据字查找
			Iterator<LookforWordInfo> it = data_.iterator();
			while (it.hasNext()) {
				LookforWordInfo it_info = it.next();
				if (cangjie.indexOf(it_info.word) == 0) {
					list.add(it_info);
					break;
				}
			}
			return list;
		}

		cangjie = cangjie.toLowerCase();

		Iterator<LookforWordInfo> it = data_.iterator();
		while (it.hasNext()) {
			LookforWordInfo it_info = it.next();
			if (it_info.cangjie.indexOf(cangjie) == 0) {
				list.add(it_info);
			}
		}

		return list;
	}

	private static LookforWordManager self_;
	List<LookforWordInfo> data_ = new Vector<LookforWordInfo>();
	/**
	 * Volatile, so a reader that sees true also sees every record the loader added before setting
	 * it.
	 */
	volatile boolean isloaded_ = false;
	Thread loadThread_;

	/**
	 * The three strings align by index: a toned vowel, its plain letter, and its tone digit or a
	 * space for none.
	 */
	static String s_shengDiao = "āáǎàōóǒòêēéěèīíǐìūúǔùǖǘǚǜüv";
	static String s_shengDiao_r1 = "aaaaooooeeeeeiiiiuuuuuuuuuv";
	static String s_shengDiao_r2 = "12341234 1234123412341234  ";

	public class LoadThread extends Thread {
		@Override
		public void run() {
			// Cleared first and set true only after every line is parsed; an empty or unreadable
			// file returns early and leaves it false.
			LookforWordManager.instance().isloaded_ = false;

			byte[] readData = Common.ReadBytesOfFile("lookforWords.data");
			if (readData == null || readData.length == 0) {
				return;
			}

			String line_str = "";
			int idx = 0;
			// Each line is a four-byte length read with Common.byteArrayToInt, followed by that
			// many bytes of UTF-8 text; a line that decodes to null is skipped.
			while (idx < readData.length - 1) {
				int str_len = Common.byteArrayToInt(readData, idx);
				idx += 4;
				line_str = Common.bytes2Utf8String(readData, idx, str_len);
				idx += str_len;
				if (line_str == null) {
					continue;
				}

				// 使用对象保存一行数据
				String[] lineStrs = line_str.split("\\|"); // 以|分隔
				// The fields split on | are word, bushou, comma-separated pinyin, bishun, wubi and
				// cangjie; trailing fields missing from a line stay empty strings.
				String[] d_info = new String[]{"", "", "", "", "", "", "",};
				for (int i = 0; i < lineStrs.length; ++i) {
					d_info[i] = lineStrs[i];
				}

				if (lineStrs == null) {
					continue;
				}

				LookforWordInfo info = new LookforWordInfo();
				info.word = d_info[0];
				info.bushou = d_info[1];
				info.bishun = d_info[3];
				info.wubi = d_info[4];
				info.wubi = info.wubi.toLowerCase(); // 全变成小写
				info.cangjie = d_info[5];
				info.cangjie = info.cangjie.toLowerCase(); // 全变成小写
				if (!d_info[2].isEmpty()) {
					String[] pys = d_info[2].split("\\,");
					if (pys != null && pys.length > 0) {
						for (int i = 0; i < pys.length; ++i) { // 处理拼音
							String pinyin = pys[i];
							// Each reading is converted to plain letters plus a tone digit and
							// lowercased before it is stored.
							pinyin = LookforWordManager.instance().dealPy(pinyin);
							info.pyList.add(pinyin.toLowerCase());
						}
					}
				}

				LookforWordManager.instance().data_.add(info);
			}

			LookforWordManager.instance().isloaded_ = true;
		}
	}
}

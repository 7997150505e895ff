/*
 * Turns a flat byte buffer of records into a two-level index and answers lookups from it. set_data
 * supplies the buffer, and load, which either find method runs on demand, parses it once into
 * data_. data_ maps each ji key to an ordered list of entries whose keys are bu strings and whose
 * values are word lists. find_bu lists the bu keys under a main key, and find_words returns the
 * word list of the first bu that starts the given text.
 */
package com.branetix.sudic.jibu;

import com.branetix.sudic.common.Common;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WordLibMgr {
	public WordLibMgr(String name) {
		Name = name;
	}
	
	/**
	 * Only a load that finds this non-null parses it, and data set after a successful load is
	 * never read.
	 */
	public void set_data(byte[] data) {
		bytes_ = data;
	}
	
	public boolean is_load() {
		return is_load_;
	}
	
	/**
	 * 加载词库
	 */
	public void load() {
		if (is_load_) {
			return;
		}

		// With no data the flag stays false, so each later find tries load again.
		if (bytes_ == null) {
			return;
		}

		// 1.读取汉字对应部的信息
		int start = 0;
		byte[] finder = new byte[4];
		// Each record is three strings, each preceded by a four-byte length read with
		// Common.byteArrayToInt: the ji key, the bu key, then the word.
		while (start < bytes_.length) {
			finder[0] = bytes_[start++];
			finder[1] = bytes_[start++];
			finder[2] = bytes_[start++];
			finder[3] = bytes_[start++];
			int ji_len = Common.byteArrayToInt(finder, 0);
			String ji_key = Common.bytes2String(bytes_, start, ji_len);
			start += ji_len;

			finder[0] = bytes_[start++];
			finder[1] = bytes_[start++];
			finder[2] = bytes_[start++];
			finder[3] = bytes_[start++];
			int bu_len = Common.byteArrayToInt(finder, 0);
			String b_key = Common.bytes2String(bytes_, start, bu_len);
			start += bu_len;

			finder[0] = bytes_[start++];
			finder[1] = bytes_[start++];
			finder[2] = bytes_[start++];
			finder[3] = bytes_[start++];
			int wz_len = Common.byteArrayToInt(finder, 0);
			String w_z = Common.bytes2String(bytes_, start, wz_len);
			start += wz_len;

			// Bu entries keep first-seen order under their ji key, each bu appears once, and words
			// append in file order with duplicates kept; records (k,b,x) then (k,b,y) give k -> [b
			// -> [x, y]].
			if (false == data_.containsKey(ji_key)) {
				data_.put(ji_key, new Vector<Map.Entry<String, List<String>>>());
			}
			if (false == isJiContainBu(ji_key, b_key)) {
				data_.get(ji_key).add(new AbstractMap.SimpleEntry<String, List<String>>(b_key, new Vector<String>()));
			}

			List<String> words = getBuOfJi(ji_key, b_key);
			if (words != null) {
				words.add(w_z);
			}
		}

		is_load_ = true;
	}

	private boolean isJiContainBu(String jiKey, String buKey) {
		List<Map.Entry<String, List<String> > > list = data_.get(jiKey);
		if (list == null) {
			return false;
		}
		
		for (Map.Entry<String, List<String>> entry : list) {
			if (entry.getKey().equals(buKey)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns the stored list itself, so adding to it changes the index; null when either key is
	 * missing.
	 */
	private List<String> getBuOfJi(String jiKey, String buKey) {
		List<Map.Entry<String, List<String> > > list = data_.get(jiKey);
		if (list == null) {
			return null;
		}
		
		for (Map.Entry<String, List<String>> entry : list) {
			if (entry.getKey().equals(buKey)) {
				return entry.getValue();
			}
		}
		
		return null;
	}

	/**
	 * 查找主部对应的部列表
	 * 
	 * @param mainBuKey
	 *            主部
	 * @return 部列表
	 */
	public List<String> find_bu(String mainBuKey) {
		// 1.判断data是否已经加载了
		if (false == this.is_load()) {
			this.load();
		}
		List<String> buList = new Vector<String>();
		// Still unloaded means no data was set, so an empty list comes back.
		if (false == this.is_load()) {
			return buList;
		}

		// 2.根据主部查找部列表
		List<Map.Entry<String, List<String> > > buAndWord = data_.get(mainBuKey);
		if (buAndWord == null) {
			return buList;
		}

		// 3.保存部列表
		for (Map.Entry<String, List<String>> entry : buAndWord) {
			buList.add(entry.getKey());
		}
		return buList;
	}

	/**
	 * 查找部对应的汉字列表
	 * 
	 * @param text 查找文本
	 * @param mainBuKey 主部
	 * @return 汉字列表
	 */
	public List<String> find_words(String text, String mainBuKey) {
		// 1.判断data是否已经加载了
		if (false == this.is_load()) {
			this.load();
		}

		if (mainBuKey != null) {
			mainBuKey = mainBuKey.trim();
		}

		List<String> words = new Vector<String>();
		if (false == this.is_load()) {
			return words;
		}
		
		List<Map.Entry<String, List<String> > > buAndWord = data_.get(mainBuKey);
		if (buAndWord == null) {
			return words;
		}

		// The first entry in stored order whose bu key is a prefix of text wins, so with bu keys a
		// then ab, text abc picks a; the stored list is returned, not a copy.
		for (Map.Entry<String, List<String>> entry : buAndWord) {
			if (text.indexOf(entry.getKey()) == 0) {
				words = entry.getValue();
				break;
			}
		}

		return words;
	}
	
	// 名字
	public String Name = "";

	// 词库是否已经加载
	private boolean is_load_ = false;
	
	// 词库数据，一个主部对应一个部列表，一个部对应一些汉字
	private byte[] bytes_ = null;
	Map<String, List<Map.Entry<String, List<String> > > > data_ = new HashMap<String, List<Map.Entry<String, List<String> > > >();
}

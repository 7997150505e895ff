/*
 * Keeps the lookup history and the favorite words in one shared instance, and stores both as JSON
 * strings in the app's shared preferences. words_ holds recent lookups newest first. preNextWords_
 * holds the same words oldest first, and currPos_ is a cursor into it for moving back and forward.
 * Favorites are kept as dated groups, and the first group stands for today. Call load() to bring
 * in saved data; each method that changes a list writes it back at once, and save errors are
 * ignored.
 */
package com.branetix.sudic.dic;

import android.content.SharedPreferences;

import com.branetix.sudic.common.Common;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryManager {
	private static HistoryManager self_ = null;
	
	/**
	 * Newest first, at most MAX_COUNT entries and no duplicates; this is the only history list
	 * that gets stored.
	 */
	public Vector<String> words_ = new Vector<String>();
	/**
	 * Oldest first; built by reversing words_ on load, then grown by addWord with no size cap.
	 */
	public Vector<String> preNextWords_ = new Vector<String>();
	public Vector<FavoriteGroupItem> favorite_words_ = new Vector<FavoriteGroupItem>();
	/**
	 * Index into preNextWords_, or -1 when it is empty. After load it equals the size, one past
	 * the last entry, so the first preWord() returns the newest word.
	 */
	private int currPos_ = -1;
	
	private final String s_cfg_name = "history_name";
	private final String s_cfg_item_words = "history_words";
	private final int MAX_COUNT = 200;

	public static HistoryManager instance(){
		if(self_ == null){
			self_ = new HistoryManager();
		}
		
		return self_;
	}
	
	private HistoryManager(){		
	}
	
	
	private boolean is_loaded_ = false;
	
	/**
	 * Reads history and favorites only once; later calls do nothing.
	 */
	public void load(){
		if(is_loaded_)
			return;
		
		loadHistory();
		readFavoriteWords();
		
		is_loaded_ = true;
	}
	
	/**
	 * Expects {"history_words":[...]} under the key history_name. A missing value, or one that
	 * does not parse as JSON, leaves the history empty.
	 */
	private void loadHistory(){
		String words_name = Common.getCfg().getString(s_cfg_name, "");
		if(words_name == null || words_name.isEmpty())
			return;
		
		try{
			
			JSONObject obj = new JSONObject(words_name);			
			JSONArray json_words = obj.getJSONArray(s_cfg_item_words);
			if(json_words == null || json_words.length() <= 0)
				return;
			
			for(int i = 0;i < json_words.length(); i++){
				String w = json_words.getString(i);
				words_.add(w);
			}
			
			preNextWords_.addAll(words_);
			Collections.reverse(preNextWords_);
			
			currPos_ = words_.size();
			if(currPos_ == 0)
				currPos_ = -1;
			

		}catch(Exception ex){
		}
	}
	
	public void clear(){
		words_.clear();
		preNextWords_.clear();
		
		currPos_ = -1;
		
		saveConfig();
	}
	
	public void addWord(String word){
		// Drops the oldest entries first, so that after the insert below the list holds at most
		// MAX_COUNT (200) words.
		while(words_.size() >= MAX_COUNT){
			words_.remove(words_.size() - 1);
		}
		
		boolean do_delete = true;
		// Restarts the scan after each removal, so every earlier copy goes and the word ends up
		// only once, at the front.
		while(do_delete){
			do_delete = false;
			for(int i = 0;i < words_.size(); i++){
				if(words_.elementAt(i).equals(word)){
					words_.remove(i);
					do_delete = true;
					break;
				}
			}
		}
		
		words_.add(0, word);
		
		// drop the forward history beyond the current position
		int now = preNextWords_.size() - currPos_ - 1;
		// For example, with 5 entries and currPos_ at 2, now is 2, so index 4 and then index 3 are
		// removed. Right after load currPos_ equals the size, so now is -1 and nothing is dropped.
		while(now > 0){
			preNextWords_.remove(currPos_ + now);
			now--;
		}
		
		// Looking up the same word twice in a row does not add a second step to the back/forward
		// trail.
		if(preNextWords_.size() > 0){
			String last_word = preNextWords_.elementAt(preNextWords_.size() - 1);
			if(!last_word.equals(word)){
				preNextWords_.add(word);
			}
		}else{
			preNextWords_.add(word);
		}
		
		// The cursor rests on the word just added, so nextWord() returns null until preWord() has
		// moved it back.
		currPos_ = preNextWords_.size() - 1;
		if(currPos_ < 0)
			currPos_ = 0;
		
		saveConfig();
	}
	
	/**
	 * Moves one entry toward newer words. At the newest entry it returns null and leaves the
	 * cursor where it is.
	 */
	public String nextWord(){
		if(preNextWords_.size() == 0 || currPos_ >= (preNextWords_.size() - 1))
			return null;
		
		currPos_++;
		
		return preNextWords_.elementAt(currPos_);
	}
	
	/**
	 * Moves one entry toward older words, and returns null once the cursor is at index 0.
	 */
	public String preWord(){
		if(preNextWords_.size() == 0 || currPos_ <= 0)
			return null;
		
		currPos_--;
		
		return preNextWords_.elementAt(currPos_);
	}
	
	/**
	 * Only words_ is written; the back/forward list is rebuilt from it on load, so the cursor
	 * position is not kept across restarts.
	 */
	private void saveConfig(){
		try{
			JSONObject obj = new JSONObject();
			
			if(words_.size() > 0){
				JSONArray json_words = new JSONArray();
				for(int i = 0;i < words_.size(); i++){
					json_words.put(words_.elementAt(i));
				}
				obj.put(s_cfg_item_words, json_words);
				
				String save_str = obj.toString();
				
				SharedPreferences.Editor editor = Common.getCfgWriter();
				editor.putString(s_cfg_name, save_str);
				editor.commit();
			}else{
				SharedPreferences.Editor editor = Common.getCfgWriter();
				// A null value makes the editor remove the key, so an empty history leaves nothing
				// stored.
				editor.putString(s_cfg_name, null);
				editor.commit();
			}
			
		}catch(Exception ex){
		}
	}
	
	/*
	 * favorite operations
	 */
    public boolean addFavoriteWord(String word){
    	// Refuses a word already in any group. Otherwise the word goes to the front of today's
    	// group, which is first created at index 0 when the first group belongs to another day.
    	if(isWordInFavorite(word)){
    		return false;
    	}
    	
    	if(!favoriteHasTodayItem()){
    		addToDayDefaultFavoriteWords();
    	}
    	
    	FavoriteGroupItem group = favorite_words_.firstElement();
    	group.add(0, word);
    	
    	saveFavoriteWords();
    	
    	return true;
    }
    
    public boolean isWordInFavorite(String word){
    	for(FavoriteGroupItem group:favorite_words_){
    		for(String item:group){
    			if(item.equals(word)){
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Removes only the first match and saves. The group may be left empty, and an empty group is
     * left out of the next save.
     */
    public boolean DeleteFavoriteWord(String word){
    	for(FavoriteGroupItem group:favorite_words_){
    		for(int i = 0;i < group.size(); i++){
    			if(group.elementAt(i).equals(word)){
    				group.remove(i);
    				
    				saveFavoriteWords();
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
    
    /**
     * A list of favorite words, with the millisecond time of the day it belongs to; group stays
     * null until setFileTime is called.
     */
    public class FavoriteGroupItem extends Vector<String>{
    	private long file_time = 0;
    	
    	public long getFileTime(){
    		return this.file_time;
    	}
    	
    	/**
    	 * group becomes the yyyy-MM-dd day in the default time zone, so any two times on the same
    	 * local day give equal labels; this is how today's group is recognised.
    	 */
    	public void setFileTime(long time) {
    		Date date = new Date(time);
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    		
    		group = formatter.format(date);
    		file_time = time;
    	}
    	
    	public String group;
    }
    
    public void clearFavoriteWords(){
    	favorite_words_.clear();
    	saveFavoriteWords();
    }
    
    /**
     * Writes {"root":[{"date":ms,"words":[...]}]} under the key favorite_words. Empty groups are
     * skipped, so a list holding only empty groups saves an empty root array.
     */
    private void saveFavoriteWords(){
    	try{
    		JSONObject obj = new JSONObject();
    		
    		if(favorite_words_.size() > 0){
    			JSONArray root = new JSONArray();
    			
    			Iterator<FavoriteGroupItem> i = favorite_words_.iterator();
    	        while (i.hasNext()){
    	        	FavoriteGroupItem item = i.next();
    	        	
    	        	JSONObject saveItem = new JSONObject();
    	        	
    	        	if(item.size() > 0){
    	        		saveItem.put("date", item.getFileTime());
        				
        				JSONArray words = new JSONArray();
        				for(int j = 0;j < item.size(); j++){
        					words.put(item.elementAt(j));
        				}
        				
        				saveItem.put("words", words);
        				
        				root.put(saveItem);
    	        	}
    	        }
    	        
    	        obj.put("root", root);
    			
    			SharedPreferences.Editor editor = Common.getCfgWriter();
    			editor.putString("favorite_words", obj.toString());
    			editor.commit();
    		}else{
    			SharedPreferences.Editor editor = Common.getCfgWriter();
    			editor.putString("favorite_words", null);
    			editor.commit();
    		}
    	}catch(Exception ex){
    	}
    }
    
    private void readFavoriteWords(){
    	String rst = Common.getCfg().getString("favorite_words", null);
    	// With nothing stored, the only group is an empty one for today.
    	if(rst == null){
    		addToDayDefaultFavoriteWords();
    		return;
    	}
    	
    	try{
    		JSONObject obj = new JSONObject(rst);

			// This inner catch keeps any groups parsed before a malformed entry and still lets
			// today's group be added below. A value that is not JSON at all reaches the outer
			// catch, and then no group is created.
			try{
				JSONArray root = obj.getJSONArray("root");
				if(root != null){
					for(int i = 0; i < root.length(); i++){
						JSONObject item = root.getJSONObject(i);
						long date = item.getLong("date");
						JSONArray items = item.getJSONArray("words");
						if(items == null || items.length() <= 0)
							continue;
						
						FavoriteGroupItem group = new FavoriteGroupItem();
						group.setFileTime(date);
						
						for(int j = 0; j < items.length(); j++){
							String w = items.getString(j);
							group.add(w);
						}
						
						favorite_words_.add(group);
					}	
				}
			}catch(Exception ex2){
			}
				
			if(!favoriteHasTodayItem()){
				addToDayDefaultFavoriteWords();
			}
    	}catch(Exception ex){
    	}
    }
	
	/**
	 * Checks only the first group, comparing its day label with one built from the current time;
	 * addToDayDefaultFavoriteWords puts today's group in that slot.
	 */
	private boolean favoriteHasTodayItem(){
		if(favorite_words_.size() > 0){
    		try{
    			FavoriteGroupItem tmp_group = new FavoriteGroupItem();
    			tmp_group.setFileTime(System.currentTimeMillis());
    			
    			FavoriteGroupItem today_group = favorite_words_.firstElement();
    			if(today_group.group.equals(tmp_group.group)){
    				return true;
    			}    			
    		}catch(Exception ex){
    		}
    	}
		
		return false;
	}
    
    /**
     * Inserted at index 0, so favoriteHasTodayItem and addFavoriteWord find it as the first group.
     */
    private void addToDayDefaultFavoriteWords(){
    	FavoriteGroupItem group = new FavoriteGroupItem();
    	group.setFileTime(System.currentTimeMillis());
    	favorite_words_.add(0, group);
    }
}

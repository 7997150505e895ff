/*
 * Reads a binary dictionary file of length-prefixed UTF-16LE records into a list of CommonWord
 * entries. It answers lookups against that list in one of three modes chosen by dic_type_. load
 * reads the file once. It keeps definitions in memory only for the no-headword mode; otherwise it
 * stores each definition's byte offset and length, so find and get_data_by_index reread those
 * bytes through the still-open file_stream_. Both lookups refuse to answer while is_loading_ is
 * set, and subclasses override find and load to serve web or asset-backed dictionaries instead.
 */
package com.branetix.sudic.dic;

import com.branetix.sudic.common.Common;

import java.io.RandomAccessFile;
import java.util.List;
import java.util.Vector;

public class CommonDic {
    protected boolean is_load_ = false;
    protected boolean is_loading_ = false;
    protected boolean is_html_ = false;
    /**
     * Selects both the record layout read by load and the matching used by find; a value other
     * than the three Common.dic_type_ constants makes find and get_data_by_index return empty
     * content.
     */
    protected int dic_type_ = Common.dic_type_one;
    protected boolean is_web_ = false;
    protected String name_ = "";
    protected boolean show_ = true;
    protected boolean need_save_file_ = false;
    protected boolean has_cjk_words_ = false;
    protected String data_path_ = new String();
    public List<CommonWord> words_ = new Vector<>();
    /**
     * Left open after load so lookups can seek to stored definition offsets; null until a load
     * opens the file.
     */
    protected RandomAccessFile file_stream_ = null;
    protected int id_ = 0;

    public CommonDic(String name, int id) {
        name_ = name;
        id_ = id;
    }

    public boolean is_loaded() {
        return is_load_;
    }

    public int get_id() {
        return id_;
    }

    public void set_id(int id) {
        id_ = id;
    }

    public boolean is_visible() {
        return show_;
    }

    public void set_visible(boolean show) {
        show_ = show;
    }

    public String get_name() {
        return name_;
    }

    public void set_name(String name) {
        name_ = name;
    }

    public void set_web(boolean web) {
        is_web_ = web;
    }

    public boolean is_web() {
        return is_web_;
    }

    public void remove_item(int idx) {
        words_.remove(idx);
    }

    public boolean has_cjk_words() {
        return has_cjk_words_;
    }

    public void set_has_cjk_words(boolean has) {
        has_cjk_words_ = has;
    }

    /**
     * Each record is an optional headword length and headword, then a definition length and
     * definition. Lengths count two-byte units, so a stored 3 means 6 bytes. Reading stops at a
     * short length field or on any exception, keeping the entries read so far and returning su_ok;
     * su_fail comes only when the file cannot be opened.
     */
    public int load(String data_path) {
        data_path_ = data_path;

        RandomAccessFile f = Common.ReadFile(data_path);
        if (null == f) {
            return Common.su_fail;
        }

        // is_load_ is set before parsing, so is_loaded() reports true even while is_loading_ still
        // blocks lookups.
        is_load_ = true;
        is_loading_ = true;
        file_stream_ = f;

        byte[] buffer = new byte[4];
        // Fixed 5 MiB scratch buffer; a headword or in-memory definition longer than this makes
        // read throw, which ends the loop.
        byte[] data = new byte[5 * 1024 * 1024];
        // Byte offset of the next unread byte, saved as info_pos so lookups can seek straight to a
        // definition.
        int pos = 0;
        boolean is_continue = true;
        while (is_continue) {
            try {
                CommonWord word = new CommonWord();

                //词头长度
                if ( dic_type_ != Common.dic_type_no_word ) {
                    if (4 != f.read(buffer, 0, 4))
                        break;
                    pos += 4;
                    int len = Common.byteArrayToInt(buffer);
                    len <<= 1;

                    //词头
                    f.read(data, 0, len);
                    word.word = new String(data, 0, len, "UnicodeLittleUnmarked");
                    pos += len;
                }

                //释义长度
                if (4 != f.read(buffer, 0, 4))
                    break;
                pos += 4;
                int len = Common.byteArrayToInt(buffer);
                len <<= 1;

                // 释义
                if (dic_type_ == Common.dic_type_no_word) {
                    f.read(data, 0, len);
                    word.info = new String(data, 0, len, "UnicodeLittleUnmarked");
                } else {
                    word.info_len = len;
                    word.info_pos = pos;
                    f.skipBytes(len);
                }
                pos += len;
                words_.add(word);

            } catch (Exception e) {
                is_continue = false;
            }
        }

        is_loading_ = false;

        return Common.su_ok;
    }

    public boolean is_html() {
        return is_html_;
    }

    public void set_html(boolean h) {
        is_html_ = h;
    }

    public void set_dic_type(int t) {
        dic_type_ = t;
    }

    // 子类重载这个函数
    public FindResult find(String word) {
        FindResult fr = new FindResult();
        // A lookup during loading gets only a notice to try again, with an empty word.
        if ( is_loading_ ) {
            fr.content = "字典未加載完全，請再試一次。";
            return fr;
        }

        String ansi = "";
        // No-headword mode: every definition containing the query is joined with newlines, each
        // occurrence of the query is wrapped in <w> tags, and word is returned empty.
        if ( dic_type_ == Common.dic_type_no_word ) {
            for (int i = 0; i < words_.size(); i++) {
                CommonWord w = words_.get(i);
                if (-1 != w.info.indexOf(word) ) {
                    ansi += w.info;
                    ansi += "\n";
                }
            }
            ansi = ansi.replace(word, "<w>" + word + "</w>");
            word = "";
        } else if ( dic_type_ == Common.dic_type_one ) {
            for (int i = 0; i < words_.size(); i++) {
                CommonWord w = words_.get(i);
                // Takes the first entry in file order whose non-empty headword is a prefix of the
                // query, so for query "abcd" an entry "ab" stored before "abc" wins. Empty
                // headwords are skipped because "" prefixes every query. A failed read gives empty
                // content and word.
                if ( w.word.length() > 0 && word.indexOf(w.word) == 0) {
                    //注意：可能此时字典文本文件已经被用户删除了
                    try {
                        byte[] data = new byte[w.info_len];
                        file_stream_.seek(w.info_pos);
                        file_stream_.read(data, 0, w.info_len);

                        ansi = new String(data, 0, w.info_len, "UnicodeLittleUnmarked");
                        word = w.word;
                    } catch (Exception e) {
                        word = "";
                    }

                    fr.content = ansi;
                    fr.word = word;
                    return fr;
                }
            }
            word = "";
        } else if ( dic_type_ == Common.dic_type_more ) {
            // Headword-contains mode joins matching definitions with blank lines and stops after
            // 10 readable matches, adding a closing notice; entries whose read fails are not
            // counted.
            int count = 0;
            for (int i = 0; i < words_.size(); i++) {
                CommonWord w = words_.get(i);
                if (-1 != w.word.indexOf(word)) {
                    try {
                        byte[] data = new byte[w.info_len];
                        file_stream_.seek(w.info_pos);
                        file_stream_.read(data, 0, w.info_len);

                        ansi += new String(data, 0, w.info_len, "UnicodeLittleUnmarked");
                        ansi += "\n\n";
                        count += 1;
                    } catch (Exception e) {
                    }

                    if ( count >= 10 ) {
                        ansi += "[----最多顯示20個----]";
                        break;
                    }
                }
            }
            // word keeps the query only when at least one definition was read.
            if ( count <= 0 ) {
                word = "";
            }
        } else {
            word = "";
        }

        fr.content = ansi;
        fr.word = word;
        return fr;
    }

    /**
     * Reloads from the path stored by the last load or set_mem.
     */
    public void load() {
        load(data_path_);
    }

    public void set_mem(String data_path) {
        data_path_ = data_path;
    }

    public boolean need_save_file() {
        return need_save_file_;
    }

    public void set_need_save_file(boolean need) {
        need_save_file_ = need;
    }

    public FindResult get_data_by_index(int index) {
        FindResult fr = new FindResult();

        if ( is_loading_ ) {
            fr.content = "字典未加載完全，請再試一次。";
            return fr;
        }
        // Indexes are 1-based: with 50 entries, 1 maps to words_.get(0) and 50 to get(49), while 0
        // or 51 yields a range message naming the dictionary.
        if (index <= 0 || index > words_.size()) {
            fr.content = String.format("%s 索引必須在 [%d, %d]之間！", name_, 1, words_.size());
            return fr;
        }

        CommonWord word = words_.get(index - 1);

        String ansi = "";
        try {
            if ( dic_type_ == Common.dic_type_no_word ) {
                ansi += word.info;
                ansi += "\n";
            } else if ( dic_type_ == Common.dic_type_one ) {
                file_stream_.seek(word.info_pos);
                byte[] data = new byte[word.info_len];
                file_stream_.read(data, 0, word.info_len);
                ansi += new String(data, 0, word.info_len, "UnicodeLittleUnmarked");
            } else if ( dic_type_ == Common.dic_type_more ) {
                file_stream_.seek(word.info_pos);
                byte[] data = new byte[word.info_len];
                file_stream_.read(data, 0, word.info_len);
                ansi = new String(data, 0, word.info_len, "UnicodeLittleUnmarked");
            }
        } catch (Exception e)
        {
        }

        fr.content = ansi;
        // word carries the index as text and trueWord the stored headword, which is empty in the
        // no-headword mode.
        fr.word = String.format("%d", index);
        fr.trueWord = word.word;
        return fr;
    }

    public int get_word_count() {
        return words_.size();
    }
}

/*
 * Tests of CommonDic, the local dictionary reader, and of HtmlFormater, against dictionary files
 * the tests write themselves. install encodes fields as length-prefixed UTF-16LE records in the
 * app's file area and sets a config entry for the file. load builds a CommonDic of a given type
 * over that file and asserts that loading succeeded. The tests look words up with each dictionary
 * type, read entries by number and format text into a page. Finally a local dictionary is put
 * first in DicManager's list so the main screen looks words up in it.
 */
package com.branetix.sudic.dic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.branetix.sudic.AppTest;
import com.branetix.sudic.MainActivity;
import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class LocalDicTest extends AppTest {

    /** Writes a dictionary file in CommonDic's record layout where the app keeps its data files. */
    static String install(String name, boolean withWords, String... fields) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i++) {
            // Fields alternate word, content; with withWords false only the odd-indexed contents
            // are written, so lines.dic gets 3 records, not 6.
            if (withWords || i % 2 == 1) {
                byte[] text = fields[i].getBytes(StandardCharsets.UTF_16LE);
                // The prefix counts UTF-16 code units, not bytes: 天地 gives 2, written as
                // little-endian 02 00 00 00, followed by 4 bytes of text.
                int chars = fields[i].length();
                out.write(new byte[] {(byte) chars, (byte) (chars >> 8), (byte) (chars >> 16), (byte) (chars >> 24)});
                out.write(text);
            }
        }
        byte[] bytes = out.toByteArray();
        Common.writeFile(name, bytes, 0, bytes.length);
        Common.getCfgWriter().putInt("file_" + name, 1).commit();
        return name;
    }

    static CommonDic load(String name, int type) {
        // The name 本地 reappears in the range error checked in
        // entriesByNumberInsideAndOutsideTheRange.
        CommonDic dic = new CommonDic("本地", 3000);
        dic.set_dic_type(type);
        // load returns Common.su_ok on success; any other code fails the test here.
        assertEquals(Common.su_ok, dic.load(name));
        return dic;
    }

    @Test
    public void findsEntriesByEachDictionaryType() throws Exception {
        String file = install("local.dic", true, "天", "天：至高無上。", "天地", "天地：乾坤。", "地", "地：土也。");

        CommonDic one = load(file, Common.dic_type_one);
        assertEquals(3, one.get_word_count());
        // For 天地人 the one type returns the entry 天 with its content.
        FindResult fr = one.find("天地人");
        assertEquals("天", fr.word);
        assertEquals("天：至高無上。", fr.content);
        fr = one.find("人");
        // A miss gives an empty word and an empty content.
        assertEquals("", fr.word);
        assertEquals("", fr.content);

        CommonDic more = load(file, Common.dic_type_more);
        fr = more.find("地");
        assertEquals("地", fr.word);
        // The more type joins, in file order, the contents of each entry whose word contains 地,
        // each followed by a blank line; 天 is skipped.
        assertEquals("天地：乾坤。\n\n地：土也。\n\n", fr.content);
        assertEquals("", more.find("人").word);

        String lines = install("lines.dic", false, "", "天地玄黃", "", "宇宙洪荒", "", "日月盈昃");
        CommonDic noWord = load(lines, Common.dic_type_no_word);
        fr = noWord.find("宇宙");
        assertEquals("", fr.word);
        // The no-word type returns the record containing the query, with the query wrapped in w
        // tags and a newline added.
        assertEquals("<w>宇宙</w>洪荒\n", fr.content);
        // Numbering starts at 1, so index 1 is the first record.
        assertEquals("天地玄黃\n", noWord.get_data_by_index(1).content);
    }

    @Test
    public void moreTypeStopsAtTenEntries() throws Exception {
        String[] fields = new String[24];
        for (int i = 0; i < 12; i++) {
            fields[2 * i] = "字" + i;
            fields[2 * i + 1] = "釋" + i;
        }
        FindResult fr = load(install("many.dic", true, fields), Common.dic_type_more).find("字");
        // With 12 matches the content ends after the tenth entry, 釋9, followed by the marker line.
        assertTrue(fr.content.endsWith("釋9\n\n[----最多顯示20個----]"));
        assertFalse(fr.content.contains("釋10"));
    }

    @Test
    public void entriesByNumberInsideAndOutsideTheRange() throws Exception {
        CommonDic dic = load(install("local.dic", true, "天", "至高無上。", "地", "土也。"), Common.dic_type_one);
        FindResult fr = dic.get_data_by_index(2);
        assertEquals("土也。", fr.content);
        // Fetching by number puts the number as text in word and the entry's own word in trueWord.
        assertEquals("2", fr.word);
        assertEquals("地", fr.trueWord);
        // With 2 entries the valid range is [1, 2]; both 3 and 0 return the range message as
        // content.
        assertEquals("本地 索引必須在 [1, 2]之間！", dic.get_data_by_index(3).content);
        assertEquals("本地 索引必須在 [1, 2]之間！", dic.get_data_by_index(0).content);
    }

    @Test
    public void formatterTurnsTheTextIntoAPage() {
        HtmlFormater formater = new HtmlFormater();
        String html = formater.original_to_html("<w>天</w>\n<b>說文</b>&nbsp;&nbsp;&nbsp;&nbsp;顛也", false, true);
        // w becomes a word_color span, the newline becomes br, b becomes a book_color span, and
        // four &nbsp; shrink to two.
        assertTrue(html.contains("<body><div><span class=\"word_color\">天</span><br><span class=\"book_color\">說文</span>&nbsp;&nbsp;顛也</div></body></html>"));
        assertTrue(html.contains("src: url('file:///android_asset/font/dic.ttf')"));
        // The default zoom level is 100.
        assertTrue(html.contains("var level = 100;"));
        // A third argument of false leaves out the @font-face rule.
        assertFalse(formater.original_to_html("天", false, false).contains("@font-face"));
        // A second argument of true appends the text unchanged after the script.
        assertTrue(formater.original_to_html("<p>天</p>", true, false).endsWith("</script><p>天</p>"));
        // Empty input gives an empty string, not an empty page.
        assertEquals("", formater.original_to_html("", false, true));
    }

    @Test
    public void mainScreenShowsALocalDictionaryAsAPageWithWordLinks() throws Exception {
        CommonDic dic = load(install("local.dic", true, "天", "天 見<a href=\"http://www.suto天地.com\">天地</a>"), Common.dic_type_one);
        dic.set_has_cjk_words(true);
        DicManager.Instance().dics_.add(0, dic);
        // The shown list is rebuilt after the insert so that position 0 is the new dictionary when
        // it is made current.
        DicManager.Instance().UpdateShownDicList();
        DicManager.Instance().SetCurrDicByPos(0);
        MainActivity main = startMain();

        // With has_cjk_words set, only 天 is kept from abc天, as the history entry below shows.
        type(main, "abc天");
        click(main, R.id.searchBtn);
        finishSearch(main);
        WebView wv = currentWebView(main);
        String page = shadowOf(wv).getLastLoadDataWithBaseURL().data;
        // The CJK characters in the link's address are rewritten into ASCII, while the link text
        // stays as it was.
        assertTrue(page.contains("見<a href=\"http://www.sutoyE5yA4yA9yE5y9CyB0.com\">天地</a>"));
        assertTrue(page.contains("@font-face"));
        assertEquals("天", HistoryManager.instance().words_.get(0));

        // Typing a number looks up that entry number, here entry 1.
        type(main, "1");
        click(main, R.id.searchBtn);
        finishSearch(main);
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("<body><div>天 見<a"));
    }
}

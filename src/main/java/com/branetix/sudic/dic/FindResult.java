/*
 * Plain holder for one lookup's output: content text or URL, matched headword, stored headword and
 * word list.
 */
package com.branetix.sudic.dic;

import java.util.List;
import java.util.Vector;

public class FindResult
{
    public static int max_more_word = 100;//显示的最多查到结果个数

    public String content = "";//查询结果内容。为空，则内容为空
    public String word = "";//识别的那个词头
    public String trueWord = "";
    public List<String> moreWords = new Vector<String>();
}

package com.branetix.sudic.dic;

public class CommonWord {
    public String word = "";//词头
    public String info = "";//释义 -- 释义 (dic_type_no_word)
    /**
     * Byte offset of the info text, just past its 4-byte length field.
     */
    public int info_pos = 0;//在文本文件中位置 （dic_type_one/dic_type_more）
    /**
     * Length in bytes, which is twice the stored character count.
     */
    public int info_len = 0;//在文本文件中长度
}

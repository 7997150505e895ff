/*
 * Lazily created singleton that owns the main dictionary list and tracks which dictionaries are
 * visible and which is current. Load builds a fixed ordered list once, then LoadCfg restores each
 * visibility flag and the current dictionary by name from Common.getCfg(). shownDics_ is rebuilt
 * from dics_ by UpdateShownDicList and needs refreshing after visibility changes, since GetNextDic
 * and SetCurrDicByPos index into it. Each change of current dictionary is written to config at
 * once, while visibility flags are written only by Save.
 */
package com.branetix.sudic.dic;

import com.branetix.sudic.common.Common;

import java.util.List;
import java.util.Vector;

public class DicManager {
    /**
     * Holds the current dictionary's name; visibility keys are s_cfg_visible_pre plus the name, so
     * renaming a dictionary loses its saved settings.
     */
    private static String s_cfg_curr_dic = "curr_dic";
    private static String s_cfg_visible_pre = "visible_";

    //=============== 单例模式 ====================================//
    private static DicManager self_ = null;
    public List<CommonDic> dics_ = new Vector<>();
    public List<CommonDic> shownDics_ = new Vector<>();
    private CommonDic currDic_ = null;
    private boolean is_loaded_ = false;
    private DicManager() {

    }

    public static DicManager Instance() {
        if (null == self_) {
            self_ = new DicManager();
        }

        return self_;
    }

    /**
     * Later calls return su_ok without rebuilding, so dics_ is filled once; its order makes index
     * 0 the default and fallback dictionary.
     */
    public int Load() {
        if (is_loaded_) {
            return Common.su_ok;
        }

        CommonDic dic = new CommonSudicWebDic("漢語大詞典·詞", 1987, 4, 13164, true);
        dics_.add(dic);

        dic = new CommonSudicWebDic("中文字典", 1988, 1, 20920, false);
        dics_.add(dic);

        dic = new CommonSudicWebDic("國語辭典·詞", 1989, 2, 11215, true);
        dics_.add(dic);

        dic = new CommonSudicWebDic("康熙字典", 1990, 5, 46983, true);
        dics_.add(dic);

        dic = new CommonSudicWebDic("說文解字注", 1991, 6, 9833, true);
        dics_.add(dic);

        dic = new LiushutongWecDic("六書通", 1992);
        dics_.add(dic);

        dic = new CommonSudicWebDic("成語典", 1993, 7, 5153, true);
        dics_.add(dic);

        dic = new CommonSudicWebDic("成語字典", 1994, 3, 13071, false);
        dics_.add(dic);

        dic = new CommonSudicWebDic("道教大辭典", 1995, 8, 5221, true);
        dics_.add(dic);

        dic = new CommonSudicWebDic("爾雅", 1996, 9, 1128, true);
        dics_.add(dic);

        dic = new GxdsWecDic("網·國學大師網", 1997);
        dics_.add(dic);

        dic = new HydgnzkWecDic("網·漢語多功能字庫", 1998);
        dics_.add(dic);

        dic = new BaiduWebDic("網·百度", 1999);
        dics_.add(dic);

        dic = new YunDic("網·韻典網", 2000);
        dics_.add(dic);

        dic = new ZzdjWecDic("網·中國哲學書電子化計劃", 2001);
        dics_.add(dic);

        LoadCfg();

        is_loaded_ = true;
        return Common.su_ok;
    }

    public void LoadCfg() {
        for (int i = 0; i < dics_.size(); i++) {
            CommonDic dic = dics_.get(i);
            String key = s_cfg_visible_pre + dic.get_name();

            dic.set_visible(Common.getCfg().getBoolean(key, true));
        }

        String currDic = Common.getCfg().getString(s_cfg_curr_dic, "");
        // If the saved name matches no dictionary, currDic_ is left unchanged (null on first load)
        // and UpdateCurrDic replaces it with the first shown dictionary.
        if ( null == currDic || currDic.isEmpty() ) {
            SetCurrDic(dics_.get(0));
        } else {
            SetCurrDicByName(currDic);
        }

        UpdateCurrDic();
    }

    public void UpdateCurrDic() {
        UpdateShownDicList();

        if ( currDic_ == null || !currDic_.is_visible() ) {
            SetCurrDic(shownDics_.get(0));
        }
    }

    //更新显示字典列表，其可能会影响当前字典
    public void UpdateShownDicList() {
        shownDics_.clear();

        for (int i = 0; i < dics_.size(); i++) {
            CommonDic dic = dics_.get(i);
            if (dic.is_visible()) {
                shownDics_.add(dic);
            }
        }

        // Forces the first dictionary visible when none is, so shownDics_.get(0) and GetNextDic
        // always have an entry once dics_ is filled.
        if (shownDics_.size() == 0) {
            dics_.get(0).set_visible(true);
            shownDics_.add(dics_.get(0));
        }
    }

    private void SetCurrDicByName(String currDic) {
        for (int i = 0; i < dics_.size(); i++) {
            CommonDic dic = dics_.get(i);
            if (currDic.equals(dic.get_name())) {
                SetCurrDic(dic);
                break;
            }
        }
    }

    private void SetCurrDic(CommonDic dic) {
        currDic_ = dic;

        SaveCurrDicCfg();
    }

    private void SaveCurrDicCfg() {
        Common.getCfgWriter().putString(s_cfg_curr_dic, currDic_.get_name());
        Common.getCfgWriter().commit();
    }

    public int getDicPos(CommonDic dic, boolean all) {
        List<CommonDic> use;

        if (all) {
            use = dics_;
        } else {
            use = shownDics_;
        }
        for (int i = 0; i < use.size(); i ++) {
            CommonDic item = use.get(i);
            if (item == dic) {
                return i;
            }
        }

        // Returns 0 when the dictionary is absent from the chosen list, the same as for the first
        // entry.
        return 0;
    }

    public int getCurrDicPos(boolean all)
    {
        return getDicPos(currDic_, all);
    }

    public CommonDic GetNextDic(int off) {
        for (int i = 0; i < shownDics_.size(); i++) {
            if (shownDics_.get(i) == currDic_) {
                //set_curr_dic
                {
                    // Wraps both ways: with 5 shown and current at 0, off -1 gives -1 % 5 = -1,
                    // corrected to 4. If currDic_ is not among the shown ones, nothing changes.
                    int idx = (i + off) % shownDics_.size();
                    if (idx < 0) {
                        idx += shownDics_.size();
                    }
                    SetCurrDic(shownDics_.get(idx));
                }
                break;
            }
        }

        return GetCurrDic();
    }

    public CommonDic GetCurrDic() {
        return currDic_;
    }

    public void Save() {
        for (int i = 0; i < dics_.size(); i++) {
            String key = s_cfg_visible_pre + dics_.get(i).get_name();
            Common.getCfgWriter().putBoolean(key, dics_.get(i).is_visible());
        }
        Common.getCfgWriter().commit();
    }

    public void SetCurrDicByPos(int newPos) {
        // Out-of-range positions are ignored, leaving the current dictionary as it was.
        if (newPos < 0 || newPos >= shownDics_.size())
            return;

        CommonDic dic = shownDics_.get(newPos);
        SetCurrDic(dic);
    }

}

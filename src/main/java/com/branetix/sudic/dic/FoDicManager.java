/*
 * Singleton with the same logic as DicManager for a separate, fixed list of dictionaries. Load
 * fills dics_ once, and LoadCfg restores per-dictionary visibility and the current dictionary by
 * name. UpdateShownDicList derives shownDics_, which GetNextDic and SetCurrDicByPos index. Setting
 * the current dictionary saves it immediately, while Save writes only the visibility flags.
 */
package com.branetix.sudic.dic;

import com.branetix.sudic.common.Common;

import java.util.List;
import java.util.Vector;

public class FoDicManager {
    /**
     * Keys differ from DicManager's, so both managers can share one config store without
     * overwriting each other's current dictionary or visibility flags.
     */
    private static String s_cfg_curr_dic = "curr_dic_fo";
    private static String s_cfg_visible_pre = "visible_fo_";

    //=============== 单例模式 ====================================//
    private static FoDicManager self_ = null;
    public List<CommonDic> dics_ = new Vector<>();
    public List<CommonDic> shownDics_ = new Vector<>();
    private CommonDic currDic_ = null;
    private boolean is_loaded_ = false;
    private FoDicManager() {

    }

    public static FoDicManager Instance() {
        if (null == self_) {
            self_ = new FoDicManager();
        }

        return self_;
    }

    /**
     * Repeat calls return su_ok without adding duplicates; the first entry added becomes the
     * default and the fallback.
     */
    public int Load() {
        if (is_loaded_) {
            return Common.su_ok;
        }

        CommonDic dic = new CommonSudicWebDic("佛學大辭典", 1987, 100, 31586, true);
        dics_.add(dic);

        dic = new CommonSudicWebDic("法相辭典", 1988, 101, 14686, true);
        dics_.add(dic);

        dic = new CommonSudicWebDic("佛學常見詞彙", 1989, 102, 5869, true);
        dics_.add(dic);

        dic = new CommonSudicWebDic("三藏法數", 1990, 103, 8775, true);
        dics_.add(dic);

        dic = new CommonSudicWebDic("五燈會元", 1991, 104, 2037, true);
        dics_.add(dic);

        dic = new CommonSudicWebDic("佛學次第統編", 1992, 105, 1039, true);
        dics_.add(dic);

        dic = new CommonSudicWebDic("翻譯名義集", 1993, 106, 1084, true);
        dics_.add(dic);

        dic = new BaiduWebDic("網·百度", 1994);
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
        // An unknown saved name leaves currDic_ unchanged, which UpdateCurrDic then corrects to
        // the first shown dictionary.
        if ( null == currDic || currDic.isEmpty() ) {
            SetCurrDic(dics_.get(0));
        } else {
            SetCurrDicByName(currDic);
        }

        UpdateCurrDic();
    }

    /**
     * Private here, so outside code can rebuild shownDics_ but cannot trigger the fallback that
     * moves the current dictionary to a visible one.
     */
    private void UpdateCurrDic() {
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

        // Hiding every dictionary is undone by making the first one visible again, keeping
        // shownDics_ non-empty.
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

        // 0 is returned both for the first entry and for a dictionary not found.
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
                    // Negative offsets wrap: 8 shown, current at 1, off -3 gives -2 % 8 = -2, then
                    // 6.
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
        // Positions outside shownDics_ leave the current dictionary unchanged and nothing is
        // saved.
        if (newPos < 0 || newPos >= shownDics_.size())
            return;

        CommonDic dic = shownDics_.get(newPos);
        SetCurrDic(dic);
    }

}

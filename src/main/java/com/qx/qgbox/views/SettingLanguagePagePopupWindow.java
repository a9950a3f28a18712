/*
 * Presents a full-screen popup list of app languages, preselects the entry matching a given code,
 * and reports the confirmed choice to a caller-supplied listener. The constructor inflates the
 * layout, configures the window and wires the views and listeners, but the list starts empty.
 * initData fills mLanguageList, which the adapter was given at construction, and then asks the
 * adapter to refresh. Tapping a row only moves the adapter's selection. The confirm button passes
 * the adapter's current value to ClickListenerInterface.sure, and the cancel button calls cancel.
 * setClickListener must be called before either button is tapped, because both handlers call the
 * listener field directly.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.SettingLanguagePageListAdapter;
import com.qx.qgbox.entitys.Language;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;

import java.util.ArrayList;
import java.util.Locale;

public class SettingLanguagePagePopupWindow extends PopupWindow {
    private View mView;
    private Context mContext;
    private SettingLanguagePageListAdapter mSettingLanguagePageListAdapter;
    private ListView lv_language;
    private TextView tv_setting_title;
    private TextView tv_cancel;
    private TextView tv_sure;
    private String locale=null;
    private Handler myHandler=null;
    private LinearLayout ll_tip;
    /**
     * Backing list handed to the adapter in initView and filled later, in place, by initData.
     */
    private ArrayList<Language> mLanguageList=new ArrayList<Language>();

    public SettingLanguagePagePopupWindow(Context context) {
        super(context);
        mContext=context;
        mView= LayoutInflater.from(mContext).inflate(R.layout.setting_language_page_popupwindows_layout,null);
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A colour drawable of 0 is fully transparent, so only the inflated layout is drawn over
        // the screen.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setFocusable(true);//设置pop可获得焦点
        this.setTouchable(true);//设置pop可点击
        this.setOutsideTouchable(true);//可以被点击
        // Holds the default locale in its toString form, such as zh_CN, with language and country
        // joined by an underscore.
        locale=Locale.getDefault().toString();
        initView();
        initListener();
    }
    private void initView(){
        tv_cancel=(TextView) mView.findViewById(R.id.tv_cancel);
        tv_setting_title=(TextView) mView.findViewById(R.id.tv_setting_title);
        tv_sure=(TextView) mView.findViewById(R.id.tv_sure);
        lv_language=(ListView) mView.findViewById(R.id.lv_language);

        tv_setting_title.setText(mContext.getResources().getString(R.string.change_language1));
        ll_tip=(LinearLayout) mView.findViewById(R.id.ll_tip);
        // The tip area is hidden here; the network popup, which inflates the same layout, shows
        // it.
        ll_tip.setVisibility(View.GONE);

        mSettingLanguagePageListAdapter=new SettingLanguagePageListAdapter(mContext,mLanguageList);
        lv_language.setAdapter(mSettingLanguagePageListAdapter);

        //创建handler对象
        myHandler=new Handler(){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                int flag=msg.what;
            }
        };

    }
    private void initListener(){
        lv_language.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only marks row i as selected in the adapter; nothing reaches the listener until
                // confirm is tapped.
                mSettingLanguagePageListAdapter.setSelect(i);
            }
        });


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.cancel();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever value the adapter reports for the row selected at the moment of
                // the tap.
                clickListenerInterface.sure(mSettingLanguagePageListAdapter.getCurrent());
            }
        });
    }
    /**
     * 初始化数据，选中的默认也在传过来数据里
     */
    public void initData(String currentLanguageFlag){
            // Appends a fixed set of languages in display order, so calling initData twice would
            // duplicate every entry. currentLanguageFlag must be non-null, because
            // equalsIgnoreCase is called on it for every entry after the first. Matching ignores
            // case, so an input of ZH_tw still preselects the Taiwan entry.
            MyLog.i("my_tag","---currentLanguageFlag = "+currentLanguageFlag);
        // The follow-system entry has an empty code and is preselected when
        // CommonUtils.isStringValid rejects currentLanguageFlag.
        mLanguageList.add(new Language//随系统语言
                (
                        mContext.getResources().getString(R.string.change_language2),
                        "跟随系统",
                        "",
                        !CommonUtils.isStringValid(currentLanguageFlag)));
        mLanguageList.add(new Language(
                "简体中文",
                "简体中文",
                "zh_CN",
                currentLanguageFlag.equalsIgnoreCase("zh_CN")));
        mLanguageList.add(new Language(
                "English",
                "英语",
                "en",
                currentLanguageFlag.equalsIgnoreCase("en")));
        mLanguageList.add(new Language(
                "繁體中文（香港）",
                "繁體中文（香港）",
                "zh_HK",
                currentLanguageFlag.equalsIgnoreCase("zh_HK")));
        mLanguageList.add(new Language(
                "繁體中文（台灣）",
                "繁體中文（台灣）",
                "zh_TW",
                currentLanguageFlag.equalsIgnoreCase("zh_TW")));



        mLanguageList.add(new Language(
                "日本語",
                "日语",
                "ja",
                currentLanguageFlag.equalsIgnoreCase("ja")));
        mLanguageList.add(new Language(
                "한국어",
                "韩语",
                "ko",
                currentLanguageFlag.equalsIgnoreCase("ko")));
        mLanguageList.add(new Language(
                "Deutsch",
                "德语",
                "de",
                currentLanguageFlag.equalsIgnoreCase("de")));
        mLanguageList.add(new Language(
                "русский",
                "俄语",
                "ru",
                currentLanguageFlag.equalsIgnoreCase("ru")));
        mLanguageList.add(new Language(
                "ภาษาไทย",
                "泰语",
                "th",
                currentLanguageFlag.equalsIgnoreCase("th")));
        mLanguageList.add(new Language(
                "Português",
                "葡萄牙语",
                "pt",
                currentLanguageFlag.equalsIgnoreCase("pt")));
        mLanguageList.add(new Language(
                "Français",
                "法语",
                "fr",
                currentLanguageFlag.equalsIgnoreCase("fr")));
        mLanguageList.add(new Language(
                "Español",
                "西班牙语",
                "es",
                currentLanguageFlag.equalsIgnoreCase("es")));
        mLanguageList.add(new Language(
                "Filipino",
                "菲律宾语",
                "tl",
                currentLanguageFlag.equalsIgnoreCase("tl")));

        mLanguageList.add(new Language(
                "Melayu",
                "马来语",
                "ms",
                currentLanguageFlag.equalsIgnoreCase("ms")));
        mLanguageList.add(new Language(
                "العربية",
                "阿拉伯语",
                "ar",
                currentLanguageFlag.equalsIgnoreCase("ar")));
        mLanguageList.add(new Language(
                "Hausa",
                "豪萨语",
                "ha",
                currentLanguageFlag.equalsIgnoreCase("ha")));

        mLanguageList.add(new Language(
                "Polski",
                "波兰语",
                "pl",
                currentLanguageFlag.equalsIgnoreCase("pl")));

        mLanguageList.add(new Language(
                "Magyar",
                "匈牙利语",
                "hu",
                currentLanguageFlag.equalsIgnoreCase("hu")));

        // This last entry carries the same en code as the English entry above.
        mLanguageList.add(new Language(
                "Others",
                "英语",
                "en",
                currentLanguageFlag.equalsIgnoreCase("en")));

        // Notifies the adapter once, after all entries are in place.
        mSettingLanguagePageListAdapter.refresh(mLanguageList);

    }
    public interface ClickListenerInterface{
        void cancel();
        /**
         * Receives the value of the row that was selected when confirm was tapped.
         */
        void sure(String icon_data);
    }
    public void setClickListener(ClickListenerInterface clickListenerInterface){
        this.clickListenerInterface=clickListenerInterface;
    }
    private ClickListenerInterface clickListenerInterface;

}

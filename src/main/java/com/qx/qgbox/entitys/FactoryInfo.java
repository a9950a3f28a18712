package com.qx.qgbox.entitys;

import org.json.JSONObject;

/**
 * The maker's card on the home screen (getConteneUrl, data[0]): name, contact, a short text, a
 * detail page URL and up to six picture URLs. Missing keys read as "".
 */
public class FactoryInfo {
    private String name;
    private String phone;
    private String content;
    private String detail;
    private String smallPic;
    private String pic;
    private String pic_second;
    private String pic_third;
    private String pic_fourth;
    private String pic_fifth;

    public FactoryInfo(JSONObject object) {
        name = object.optString("name");
        phone = object.optString("phone");
        content = object.optString("content");
        detail = object.optString("detail");
        smallPic = object.optString("smallPic");
        pic = object.optString("pic");
        pic_second = object.optString("pic_second");
        pic_third = object.optString("pic_third");
        pic_fourth = object.optString("pic_fourth");
        pic_fifth = object.optString("pic_fifth");
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getContent() {
        return content;
    }

    public String getDetail() {
        return detail;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public String getPic() {
        return pic;
    }

    public String getPic_second() {
        return pic_second;
    }

    public String getPic_third() {
        return pic_third;
    }

    public String getPic_fourth() {
        return pic_fourth;
    }

    public String getPic_fifth() {
        return pic_fifth;
    }
}

/*
 * Holds one notification record: a title and content in two language variants, a link, five
 * per-store boolean flags, a creation date and an integer id. Instances are built either from a
 * JSONObject, whose keys are the public string constants, or from the all-field constructor, and
 * the setters change fields afterwards. The class is Serializable, so stored or transferred
 * instances depend on the field set and the fixed serialVersionUID staying in step.
 */
package com.qx.qgbox.entitys;

import com.qx.qgbox.utils.CommonUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class NotifyMsg implements Serializable {

    /**
     * Key names read by the JSON constructor; renaming any of them changes which entry of the
     * incoming object fills the matching field.
     */
    public static final String TITLE = "notification_title";
    public static final String CONTENT = "notification_content";
    public static final String TITLE_EN = "notification_title_en";
    public static final String CONTENT_EN = "notification_content_en";
    public static final String URL = "url";
    public static final String IS_HUAWEI = "isExistHuawei";
    public static final String IS_GOOGLE_PLAY = "isExistGooglePlay";
    public static final String IS_VIVO = "isExistVivo";
    public static final String IS_OPPO = "isExistOppo";
    public static final String IS_XIAO_MI = "isExistXiaomi";
    public static final String CREATE_DATE = "create_date";
    public static final String ID = "id";

    /**
     * Fixed serialization version; changing it makes instances serialized before the change fail
     * to deserialize.
     */
    private static final long serialVersionUID = 3379248755698923360L;

    private String title;
    private String content;
    private String title_en;
    private String content_en;
    private String url;
    private boolean isHuawei;
    private boolean isGooglePlay;
    private boolean isVivo;
    private boolean isOppo;
    private boolean isXiaoMi;
    private Date date;
    private int _id;

    public NotifyMsg() {
    }

    /**
     * Missing keys never throw here: optString gives an empty string and optInt gives 0, so absent
     * texts become empty, absent flags become false and an absent id becomes 0.
     */
    public NotifyMsg(JSONObject json) {
        this.title = json.optString(TITLE);
        this.content = json.optString(CONTENT);
        this.title_en = json.optString(TITLE_EN);
        this.content_en = json.optString(CONTENT_EN);
        this.url = json.optString(URL);
        // A flag is true only for the integer 1; for example 1 gives true, while 0, 2 or a missing
        // key all give false.
        this.isHuawei = json.optInt(IS_HUAWEI) == 1;
        this.isGooglePlay = json.optInt(IS_GOOGLE_PLAY) == 1;
        this.isVivo = json.optInt(IS_VIVO) == 1;
        this.isOppo = json.optInt(IS_OPPO) == 1;
        this.isXiaoMi = json.optInt(IS_XIAO_MI) == 1;
        // The create_date text goes through CommonUtils.strToDateLong, so the stored Date is
        // whatever that helper returns for the string, including for an empty one.
        this.date = CommonUtils.strToDateLong(json.optString(CREATE_DATE));
        this._id = json.optInt(ID);
    }

    /**
     * Assigns every field exactly as given, with no checks, so null texts or a null date are kept
     * as they are.
     */
    public NotifyMsg(String title, String content, String title_en, String content_en, String url, boolean isHuawei, boolean isGooglePlay, boolean isVivo, boolean isOppo, boolean isXiaoMi, Date date, int _id) {
        this.title = title;
        this.content = content;
        this.title_en = title_en;
        this.content_en = content_en;
        this.url = url;
        this.isHuawei = isHuawei;
        this.isGooglePlay = isGooglePlay;
        this.isVivo = isVivo;
        this.isOppo = isOppo;
        this.isXiaoMi = isXiaoMi;
        this.date = date;
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    /**
     * The parameter is named message but the value is stored in content, the same field the
     * CONTENT key fills.
     */
    public void setContent(String message) {
        this.content = message;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getContent_en() {
        return content_en;
    }

    public void setContent_en(String content_en) {
        this.content_en = content_en;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHuawei() {
        return isHuawei;
    }

    public void setHuawei(boolean huawei) {
        isHuawei = huawei;
    }

    public boolean isGooglePlay() {
        return isGooglePlay;
    }

    public void setGooglePlay(boolean googlePlay) {
        isGooglePlay = googlePlay;
    }

    public boolean isVivo() {
        return isVivo;
    }

    public void setVivo(boolean vivo) {
        isVivo = vivo;
    }

    public boolean isOppo() {
        return isOppo;
    }

    public void setOppo(boolean oppo) {
        isOppo = oppo;
    }

    public boolean isXiaoMi() {
        return isXiaoMi;
    }

    public void setXiaoMi(boolean xiaoMi) {
        isXiaoMi = xiaoMi;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // Prints every field; the int id is wrapped in single quotes like the text fields.
        return "NotifyMsg{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", title_en='" + title_en + '\'' +
                ", content_en='" + content_en + '\'' +
                ", url='" + url + '\'' +
                ", isHuawei=" + isHuawei +
                ", isGooglePlay=" + isGooglePlay +
                ", isVivo=" + isVivo +
                ", isOppo=" + isOppo +
                ", isXiaoMi=" + isXiaoMi +
                ", date=" + date +
                ", _id='" + _id + '\'' +
                '}';
    }
}

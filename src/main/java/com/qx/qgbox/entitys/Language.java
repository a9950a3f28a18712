package com.qx.qgbox.entitys;

/**
 * One row of the language page: the name shown (in its own language), its Chinese name, the
 * locale tag ("zh_CN", "en", …; "" = follow the system) and whether it is the current choice.
 * The tag is what getDes hands on: the page passes it to LocaleUtils.setLanguageLocal, and
 * LocaleUtils.getLanguageLocal gives it back to mark the current row.
 */
public class Language {
    private String name;
    private String chineseName;
    private String des;
    private boolean select;

    public Language(String name, String chineseName, String des, boolean select) {
        this.name = name;
        this.chineseName = chineseName;
        this.des = des;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

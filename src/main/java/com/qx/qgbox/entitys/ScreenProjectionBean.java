/*
 * Holds the settings for one screen projection: the tool's resolution, its rotation, an int on/off
 * switch, a playing-game flag, a view name, four free-form strings and a flag for showing the
 * activation mode. Every field is read and written only through its own getter and setter, and
 * none of them checks its value. The three-argument constructor fills only the size and rotation.
 * Every other field keeps its Java default (0, false or null) until its setter runs.
 */
package com.qx.qgbox.entitys;

/**
 * 屏显相关参数
 */
public class ScreenProjectionBean {
    /**
     * 屏显工具分辨率的宽
     */
    private int screenProjectionWidth;
    /**
     * 屏显工具分辨率的高
     */
    private int screenProjectionHeight;
    /**
     * 屏显工具旋转角度
     */
    private int screenProjectionRotation;
    /**
     * 屏显开关
     */
    private int isOpenScreenProjection;
    /**
     * 是否正在进行游戏
     */
    private boolean isInPlayingGame;

    /**
     * 屏显视图名称
     */
    private String screenProjectionName;
    /**
     * These four strings have no format check and stay null until their setters are called.
     */
    private String screenAdapter;
    private String directionOrScreenProject;
    private String phoneMsg;
    private String currentPhoneRotation;

    //是否显示屏显激活的模式 true 显示，false 不显示
    private boolean isActivationModeShow = false;

    /**
     * Leaves the ints at 0, the booleans at false and every string null.
     */
    public ScreenProjectionBean() {
    }

    /**
     * Only the resolution and rotation are set here, so the switch stays 0. Values are stored as
     * given, so a zero or negative width or height is not rejected.
     */
    public ScreenProjectionBean(int screenProjectionWidth, int screenProjectionHeight, int screenProjectionRotation) {
        this.screenProjectionWidth = screenProjectionWidth;
        this.screenProjectionHeight = screenProjectionHeight;
        this.screenProjectionRotation = screenProjectionRotation;
    }

    public int getScreenProjectionWidth() {
        return screenProjectionWidth;
    }

    public void setScreenProjectionWidth(int screenProjectionWidth) {
        this.screenProjectionWidth = screenProjectionWidth;
    }

    public int getScreenProjectionHeight() {
        return screenProjectionHeight;
    }

    public void setScreenProjectionHeight(int screenProjectionHeight) {
        this.screenProjectionHeight = screenProjectionHeight;
    }

    public int getScreenProjectionRotation() {
        return screenProjectionRotation;
    }

    public void setScreenProjectionRotation(int screenProjectionRotation) {
        this.screenProjectionRotation = screenProjectionRotation;
    }

    /**
     * Despite the "is" prefix, this returns the raw int switch, so any value the setter stored
     * comes back unchanged, not just 0 or 1.
     */
    public int isOpenScreenProjection() {
        return isOpenScreenProjection;
    }

    /**
     * The setter drops the field's "is" prefix, so setOpenScreenProjection writes
     * isOpenScreenProjection.
     */
    public void setOpenScreenProjection(int openScreenProjection) {
        isOpenScreenProjection = openScreenProjection;
    }

    public boolean isInPlayingGame() {
        return isInPlayingGame;
    }

    public void setInPlayingGame(boolean inPlayingGame) {
        isInPlayingGame = inPlayingGame;
    }

    public String getScreenProjectionName() {
        return screenProjectionName;
    }

    public void setScreenProjectionName(String screenProjectionName) {
        this.screenProjectionName = screenProjectionName;
    }

    public String getScreenAdapter() {
        return screenAdapter;
    }

    public void setScreenAdapter(String screenAdapter) {
        this.screenAdapter = screenAdapter;
    }

    public String getDirectionOrScreenProject() {
        return directionOrScreenProject;
    }

    public void setDirectionOrScreenProject(String directionOrScreenProject) {
        this.directionOrScreenProject = directionOrScreenProject;
    }

    public String getPhoneMsg() {
        return phoneMsg;
    }

    public void setPhoneMsg(String phoneMsg) {
        this.phoneMsg = phoneMsg;
    }

    public String getCurrentPhoneRotation() {
        return currentPhoneRotation;
    }

    public void setCurrentPhoneRotation(String currentPhoneRotation) {
        this.currentPhoneRotation = currentPhoneRotation;
    }

    /**
     * Reads false until setActivationModeShow(true) is called, because the field's initializer
     * sets it to false.
     */
    public boolean isActivationModeShow() {
        return isActivationModeShow;
    }

    public void setActivationModeShow(boolean activationModeShow) {
        isActivationModeShow = activationModeShow;
    }
}

/*
 * Holds one record of slot settings in public mutable fields, with no behaviour of its own.
 * initDataSaverM builds a fixed table of 411 such records. Every int and String field starts at -1
 * or "-1", and the four direction key bytes start at 0.
 */
package com.qx.qgbox.gamemouse;

public class DataSaverM {
    public String ms;
    public int property;
    public String name;
    public int x;
    public int y;
    public int radius;
    public String joystick;
    public String rumble;
    public String whichmoto;
    public int turboCycle;
    public String flag;
    public int speed;
    public int delay;
    public int mFlag;
    public byte upKey;
    public byte downKey;
    public byte leftKey;
    public byte rightKey;
    public int bond_type;
    public String move_key_kode;

    public static DataSaverM[] initDataSaverM() {
        // The table size is fixed at 411 and every slot gets its own object, so callers can index
        // any slot from 0 to 410 without a null check.
        DataSaverM[] mDatas = new DataSaverM[411];
        for(int i = 0; i<mDatas.length; i++){
            mDatas[i] = new DataSaverM();
            mDatas[i].property = -1;
            mDatas[i].name = "-1";
            mDatas[i].x = -1;
            mDatas[i].y = -1;
            mDatas[i].joystick = "-1";
            mDatas[i].rumble = "-1";
            mDatas[i].whichmoto = "-1";
            mDatas[i].ms = "-1";
            mDatas[i].flag = "-1";
            mDatas[i].turboCycle = -1;
            mDatas[i].radius = -1;
            mDatas[i].speed = -1;
            mDatas[i].delay = -1;
            mDatas[i].mFlag = -1;
            mDatas[i].upKey = 0;
            mDatas[i].downKey = 0;
            mDatas[i].leftKey = 0;
            mDatas[i].rightKey = 0;
            mDatas[i].bond_type = -1;
            mDatas[i].move_key_kode = "-1";
        }
        return mDatas;
    }

    public DataSaverM() {
    }
}

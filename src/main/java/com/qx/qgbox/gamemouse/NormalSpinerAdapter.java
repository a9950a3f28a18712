package com.qx.qgbox.gamemouse;

import android.content.Context;

import com.qx.qgbox.entitys.NameList;

/**
 * The spinner popup's adapter: rows of NameList names, as AbstractSpinerAdapter draws them.
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<NameList> {

    public NormalSpinerAdapter(Context context) {
        super(context);
    }
}

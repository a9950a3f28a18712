package com.qx.qgbox.adapters;

import android.content.Context;

import com.qx.qgbox.entitys.FWInfo;

import java.util.ArrayList;

/**
 * The test firmware screen's list; the same rows as Fw763ListItemsAdapter.
 */
public class FwListItemsAdapter extends Fw763ListItemsAdapter {

    public FwListItemsAdapter(Context context, ArrayList<FWInfo> fwInfoList, ArrayList<Boolean> stateCheckedList) {
        super(context, fwInfoList, stateCheckedList);
    }
}

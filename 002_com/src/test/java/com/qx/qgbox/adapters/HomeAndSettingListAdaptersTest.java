package com.qx.qgbox.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.entitys.SyncPresetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The rules the home grids and the upload/receive lists rest on: the grids' last cell is the
 * "add" cell the click handlers open the app list from, and a row click toggles only that row's
 * selection, which is what the popups collect for upload or download.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSettingListAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static SunyesMaxGamePreset local(String appName) {
        return new SunyesMaxGamePreset(null, null, appName, "pkg." + appName, 1);
    }

    private String cellName(android.widget.BaseAdapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, new FrameLayout(context))
                .findViewById(R.id.tv_game_name)).getText().toString();
    }

    @Test
    public void gridsDrawTheirLastEntryAsTheAddCell() {
        String add = context.getString(R.string.add_app_item);

        ArrayList<OfficialGamePreset> official = new ArrayList<>();
        official.add(new OfficialGamePreset(null, null, null, 7, null, null, "Server Game", null, 0,
                null, null, 0, 0, 0, 1, null));
        official.add(new OfficialGamePreset(local("Local Game"), 1));
        official.add(new OfficialGamePreset(local("add entry"), 1));
        OfficialGameItemsAdapter officialAdapter = new OfficialGameItemsAdapter(context, new ArrayList<>());
        officialAdapter.refresh(official);
        assertEquals(3, officialAdapter.getCount());
        assertEquals("Server Game", cellName(officialAdapter, 0));
        assertEquals("Local Game", cellName(officialAdapter, 1));
        assertEquals(add, cellName(officialAdapter, 2));

        ArrayList<SunyesMaxGamePreset> presets = new ArrayList<>();
        presets.add(local("Racer"));
        presets.add(local("add entry"));
        SunyesMaxGameItemsAdapter sunyesAdapter = new SunyesMaxGameItemsAdapter(context, presets);
        assertEquals("Racer", cellName(sunyesAdapter, 0));
        assertEquals(add, cellName(sunyesAdapter, 1));
    }

    @Test
    public void rowClicksToggleOnlyTheirOwnSelection() {
        ArrayList<SunyesMaxGamePreset> presets = new ArrayList<>();
        presets.add(local("A"));
        presets.add(local("B"));
        SettingUploadConfigListAdapter upload = new SettingUploadConfigListAdapter(context);
        upload.refresh(presets);
        upload.setSelect(1);
        assertFalse(presets.get(0).isSelect());
        assertTrue(presets.get(1).isSelect());
        upload.setSelect(1);
        assertFalse(presets.get(1).isSelect());

        ArrayList<SyncPresetInfo> synced = new ArrayList<>();
        synced.add(new SyncPresetInfo());
        synced.add(new SyncPresetInfo());
        SettingReceiveConfigListAdapter receive = new SettingReceiveConfigListAdapter(context);
        receive.refresh(synced);
        receive.setSelect(0);
        receive.setSelect(1);
        assertTrue(synced.get(0).isSelect() && synced.get(1).isSelect());
        receive.setSelect(0);
        assertFalse(synced.get(0).isSelect());
        assertTrue(synced.get(1).isSelect());
    }
}

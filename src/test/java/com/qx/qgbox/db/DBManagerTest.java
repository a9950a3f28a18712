package com.qx.qgbox.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qx.qgbox.entitys.SunyesMaxGamePreset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Local presets survive a round trip through the database, kept apart by device type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBManagerTest {
    private DBManager db;

    @Before
    public void setUp() {
        db = new DBManager(RuntimeEnvironment.getApplication());
    }

    private static SunyesMaxGamePreset preset(String name, String path, int deviceType) {
        SunyesMaxGamePreset p = new SunyesMaxGamePreset(path, null, name, "pkg." + name, deviceType);
        p.setIconPath("/icons/" + name + ".png");
        p.setAddTime("2024-01-02 03:04:05");
        p.setMaxKey(20);
        p.setMaxMacro(4);
        p.setMaxMacroPoint(16);
        return p;
    }

    @Test
    public void storesPresetsPerDeviceType() {
        db.addSunyesMaxGamePreset(preset("PUBG", "/gp/a.txt", 1));
        db.addSunyesMaxGamePreset(preset("PUBG", "/gp/b.txt", 0));
        db.addSunyesMaxGamePreset(preset("CODM", "/gp/c.txt", 1));

        assertEquals(2, db.queryAll(1).size());
        assertEquals(1, db.queryAll(0).size());

        SunyesMaxGamePreset got = db.queryByGame("PUBG", 1);
        assertEquals("/gp/a.txt", got.getPresetPath());
        assertEquals("pkg.PUBG", got.getAppPackageName());
        assertEquals("/icons/PUBG.png", got.getIconPath());
        assertEquals(20, got.getMaxKey());
        assertEquals(16, got.getMaxMacroPoint());
        assertEquals("/gp/b.txt", db.queryByGame("PUBG", 0).getPresetPath());

        // Not found: queryByGame answers an empty preset (callers read it unchecked), queryById null.
        assertNull(db.queryByGame("CODM", 0).getPresetPath());
        assertNotNull(db.queryById(got.getSmgpId(), 1));
        assertNull(db.queryById(got.getSmgpId(), 0));
    }

    @Test
    public void editsAndDeletesById() {
        db.addSunyesMaxGamePreset(preset("PUBG", "/gp/a.txt", 1));
        int id = db.queryByGame("PUBG", 1).getSmgpId();

        db.updatePresetNameById("PUBG(1)", id);
        assertEquals("/gp/a.txt", db.queryByGame("PUBG(1)", 1).getPresetPath());

        db.updatePresetPathByById(id, "/gp/new.txt", 0); // other device type: untouched
        assertEquals("/gp/a.txt", db.queryById(id, 1).getPresetPath());
        db.updatePresetPathByById(id, "/gp/new.txt", 1);
        assertEquals("/gp/new.txt", db.queryById(id, 1).getPresetPath());

        // Binding another game keeps the preset file and limits.
        db.updateById(preset("CODM", null, 1), id);
        SunyesMaxGamePreset rebound = db.queryById(id, 1);
        assertEquals("CODM", rebound.getAppName());
        assertEquals("pkg.CODM", rebound.getAppPackageName());
        assertEquals("/gp/new.txt", rebound.getPresetPath());
        assertEquals(20, rebound.getMaxKey());

        db.delete(id);
        assertTrue(db.queryAll(1).isEmpty());
    }
}

package com.qx.qgbox.views;

/**
 * Pressure-gun (recoil detection) setup popup of the floating window.
 */
public class FloatPressureGunSetupPopup {
    public boolean auto_checked = false;
}

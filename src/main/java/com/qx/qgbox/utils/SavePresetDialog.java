/*
 * Declares an empty public class; its body defines no fields or methods.
 */
package com.qx.qgbox.utils;

public class SavePresetDialog {}

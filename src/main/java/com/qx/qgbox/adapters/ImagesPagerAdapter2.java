/*
 * Declares another empty public class with no fields or methods.
 */
package com.qx.qgbox.adapters;

public class ImagesPagerAdapter2
{
}

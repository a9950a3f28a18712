/*
 * Declares no fields, constructors or methods, so it carries no state.
 */
package com.qx.qgbox.entitys;

public class ImageCarousel2 {
}

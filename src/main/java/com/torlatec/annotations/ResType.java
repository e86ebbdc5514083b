/*
 * Lists the values a @ResInject field's type() can take; ViewUtils passes that value with the id
 * to ResLoader.loadRes.
 */
package com.torlatec.annotations;

/**
 * 资源类型 (the kinds of resource ResLoader.loadRes can read)
 */
public enum ResType {
    String, StringArray, Integer, IntArray, Drawable, Boolean, Color, ColorStateList,
    Dimension, DimensionPixelSize, DimensionPixelOffset, Text, TextArray, Movie, Animation, Xml
}

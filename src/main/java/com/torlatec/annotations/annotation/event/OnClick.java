/*
 * Read at runtime by ViewUtils, which attaches a click listener to each listed id found in the
 * activity's layout.
 */
package com.torlatec.annotations.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件注解: the method is called with the clicked View for each listed view id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnClick {
    int[] value();
}

/*
 * Read at runtime by ViewUtils; each listed id that resolves to a RadioGroup gets a listener,
 * while other views and missing ids are skipped.
 */
package com.torlatec.annotations.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RadioGroup选中变化注解: the method is called with (RadioGroup, int checkedId) for each listed group id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnRadioGroupCheckedChange {
    int[] value();
}

package com.torlatec.annotations.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解View
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewInject {
    /**
     * 当前View的ID
     * @return
     */
   int value();

    /**
     * 当前View的父ID
     * @return
     */
   int parentId() default 0;
}

/*
 * Runtime-retained field annotation pairing an int id with a ResType, the same pair
 * ResLoader.loadRes takes.
 */
package com.torlatec.annotations.annotation;

import com.torlatec.annotations.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ResInject {
    int id();
    ResType type();
}

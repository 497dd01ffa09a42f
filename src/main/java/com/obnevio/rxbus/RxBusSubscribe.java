package com.obnevio.rxbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument method of an object registered on {@link RxBus}: it receives every
 * event whose class fits its parameter. With sticky, it also receives at registration the latest
 * such event posted before it registered.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RxBusSubscribe {
    boolean sticky() default false;
}

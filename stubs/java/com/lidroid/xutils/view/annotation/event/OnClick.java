/*
 * Stand-in for xUtils 2's @OnClick (xUtils is not served by any registry):
 * marks a method taking (View) that ViewUtils.inject sets as the click
 * listener of the views with the given ids.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	int[] value();
}

/*
 * Marks a handler method; SuwenServlet maps POST path /Path value/Post value to it.
 */
package com.peldevan.suwen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface Post {
	String value() default "";
}

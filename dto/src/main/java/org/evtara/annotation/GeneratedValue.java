/*
 * Runtime field annotation that names a GenerationSource for the field's value, with an optional
 * sourceClass that defaults to Object.class.
 */
package org.evtara.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.evtara.enumeration.GenerationSource;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GeneratedValue {
	GenerationSource source();

	Class<?> sourceClass() default Object.class;
}

/*
 * Runtime-retained annotation naming the command under which CommandFactory registers a class;
 * subclasses inherit it.
 */
package com.fenmetro.net.commands;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface RegisterCommand
{
	String value();
}

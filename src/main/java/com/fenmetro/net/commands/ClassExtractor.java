/*
 * Finds the classes below a package that are the given type or a subtype, by loading each name
 * PackageUtil lists and testing it against that type.
 */
package com.fenmetro.net.commands;

import com.fenmetro.net.global.Global;
import com.fenmetro.net.main.PackageUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassExtractor {

	/**
	 * The classes under basePackage that extend superClass; null when the class list cannot be had.
	 */
	public static Class<?>[] GetClasses(String basePackage, Class<?> superClass) {
		List<String> classNames = PackageUtil.getClassName(basePackage);
		if (classNames == null) {
			return null;
		}
		List<Class<?>> classes = new ArrayList<>();
		for (String className : classNames) {
			try {
				// Class.forName runs each class's static initializers; a name that fails to load
				// is logged and skipped, so the result may be shorter than the name list.
				Class<?> clazz = Class.forName(className);
				if (superClass.isAssignableFrom(clazz)) {
					classes.add(clazz);
				}
			} catch (ClassNotFoundException e) {
				Global.logErrorMessage(e);
			}
		}
		return classes.toArray(new Class<?>[0]);
	}
}

/*
 * Turns a package name into a resource path and asks the context class loader for every class path
 * root that holds it. Class names are then collected from jar entries or by walking folders.
 */
package com.fenmetro.net.main;

import com.fenmetro.net.global.Global;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists the classes of a package and its sub-packages, from class folders and jars on the class path.
 */
public class PackageUtil {

	/**
	 * Fully qualified names; null when the class path cannot be read.
	 */
	public static List<String> getClassName(String packageName) {
		String path = packageName.replace('.', '/');
		List<String> classNames = new ArrayList<>();
		try {
			Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						// Requiring path + "/" keeps a sibling such as com/xy out of com/x while
						// sub-packages stay in; nested classes such as A$B.class are listed too.
						if (name.startsWith(path + "/") && name.endsWith(".class")) {
							classNames.add(toClassName(name));
						}
					}
				} else if ("file".equals(url.getProtocol())) {
					// The URL path is encoded, so it is decoded before it is used as a file name.
					addFromFolder(new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)), packageName, classNames);
				}
			}
		} catch (IOException e) {
			Global.logErrorMessage(e);
			// An I/O failure discards the names already gathered from earlier roots.
			return null;
		}
		return classNames;
	}

	private static void addFromFolder(File folder, String packageName, List<String> classNames) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Each sub-folder extends the package name, so folder util under com.x yields
				// names like com.x.util.A.
				addFromFolder(file, packageName + "." + file.getName(), classNames);
			} else if (file.getName().endsWith(".class")) {
				classNames.add(packageName + "." + file.getName().replace(".class", ""));
			}
		}
	}

	private static String toClassName(String entryName) {
		// com/x/A.class becomes com.x.A.
		return entryName.substring(0, entryName.length() - ".class".length()).replace('/', '.');
	}
}

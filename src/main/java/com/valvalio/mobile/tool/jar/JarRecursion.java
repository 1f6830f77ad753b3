package com.valvalio.mobile.tool.jar;

import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 遍历jar中的文件
 */
public class JarRecursion {

	private IJarOperation jarOper;

	public JarRecursion(IJarOperation jarOper) {
		this.jarOper = jarOper;
	}

	/**
	 * A file goes to fileDo when its folder, with a trailing "/" (empty at the root), passes
	 * dirFliter and its own name passes fileFliter.
	 */
	public void recursion(String jarPath) throws Exception {
		// Closed in finally even when an operation throws.
		JarFile jarFile = new JarFile(jarPath);
		try {
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				String name = entry.getName();
				// "a/b/C.class" gives "a/b/". For "C.class", lastIndexOf is -1, so the folder is
				// "".
				String dirName = name.substring(0, name.lastIndexOf('/') + 1);
				// dirFliter runs first; fileFliter is not called when the folder fails. fileFliter
				// gets the full entry name, folder included.
				if (jarOper.dirFliter(dirName) && jarOper.fileFliter(name)) {
					jarOper.fileDo(name);
				}
			}
		} finally {
			jarFile.close();
		}
	}
}

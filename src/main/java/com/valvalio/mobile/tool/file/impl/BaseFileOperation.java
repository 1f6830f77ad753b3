/*
 * Supplies empty directory hooks and a directory filter that accepts everything, leaving
 * subclasses to implement fileDo and fileFliter.
 */
package com.valvalio.mobile.tool.file.impl;

import com.valvalio.mobile.tool.file.IFileOperation;

import java.io.File;

public abstract class BaseFileOperation implements IFileOperation {

	public void dirDo(File file) throws Exception {

	}

	public void beforeDirDo(File file) throws Exception {

	}

	public boolean dirFliter(File dir, String name) {
		return true;
	}

}

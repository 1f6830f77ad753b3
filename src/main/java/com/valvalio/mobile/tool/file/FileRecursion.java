/*
 * Walks a file tree and hands entries to an IFileOperation callback, which also decides through
 * the shared fileFilter which entries are visited. recursion goes depth-first, calling beforeDirDo
 * on entering a directory and dirDo only after all its children. breadthFirstTraversal handles
 * every child of a directory before descending into its subdirectories in turn. An optional
 * comparator orders siblings.
 */
package com.valvalio.mobile.tool.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileRecursion {

	private IFileOperation fileOper;

	private Comparator<File> fileComparator;

	public FileRecursion(IFileOperation fileOper) {
		this.fileOper = fileOper;
	}

	public void recursion(String path) throws Exception {
		File file = new File(path);
		recursion(file);
	}

	void recursion(File file) throws Exception {
		if (file.isDirectory()) {
			fileOper.beforeDirDo(file); // 是否在读取该目录前处理
			// Rejected entries are dropped here, so an excluded directory is never entered.
			File[] childs = file.listFiles(fileFilter);
			if (fileComparator != null) {
				Arrays.sort(childs, fileComparator);
			}
			for (File child : childs) {
				recursion(child);
			}
			fileOper.dirDo(file);
		} else if (file.isFile()) {
			fileOper.fileDo(file);
		}
	}

	// 广度优先
	public void breadthFirstTraversal(File file) throws Exception {
		// The starting directory itself gets no dirDo call; only its descendants do.
		File[] childs = file.listFiles(fileFilter);
		if (fileComparator != null) {
			Arrays.sort(childs, fileComparator);
		}
		List<File> dirs = new ArrayList<File>();
		for (File child : childs) {
			if (child.isDirectory()) {
				fileOper.dirDo(child);
				dirs.add(child);
			} else {
				fileOper.fileDo(child);
			}
		}
		for (File dir : dirs) {
			breadthFirstTraversal(dir);
		}
	}

	public void setFileComparator(Comparator<File> fileComparator) {
		this.fileComparator = fileComparator;
	}

	FilenameFilter fileFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			File file = new File(dir, name);
			if (file.isFile()) {
				return fileOper.fileFliter(dir, name);
			} else {
				return fileOper.dirFliter(dir, name);
			}
		}
	};
}

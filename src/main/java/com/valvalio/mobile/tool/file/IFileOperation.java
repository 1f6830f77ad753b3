package com.valvalio.mobile.tool.file;

import java.io.File;

/**
 * Callbacks for FileRecursion, which decides the order in which they are called.
 */
public interface IFileOperation {

	/**
	 * 文件操作
	 * 
	 * @param file
	 *            文件/目录
	 * @throws Exception
	 */
	public void fileDo(File file) throws Exception;

	/**
	 * 目录操作
	 * 
	 * @param file
	 *            目录
	 * @throws Exception
	 */
	public void dirDo(File file) throws Exception;

	/**
	 * 读取目录之前的目录操作
	 * 
	 * @param file
	 * @throws Exception
	 */
	public void beforeDirDo(File file) throws Exception;

	/**
	 * 文件过滤操作，返回true则进行处理，返回false则不处理
	 * 
	 * @param dir
	 *            当前文件夹对象
	 * @param name
	 *            当前文件名称
	 * @return
	 */
	public boolean fileFliter(File dir, String name);

	/**
	 * 目录过滤操作，返回true则进行处理，返回false则不处理
	 * 
	 * @param dir
	 *            当前文件夹对象
	 * @param name
	 *            当前文件夹名称
	 * @return
	 */
	public boolean dirFliter(File dir, String name);
}

package com.valvalio.mobile.tool.jar;

/**
 * Jar-entry counterpart of IFileOperation, working on entry names rather than File objects.
 */
public interface IJarOperation {

	/**
	 * 文件操作
	 * 
	 * @param fileName
	 *            文件/目录
	 * @throws Exception
	 */
	public void fileDo(String fileName) throws Exception;

	/**
	 * 文件过滤操作，返回true则进行处理，返回false则不处理
	 * 
	 * @param name
	 *            当前文件名称
	 * @return
	 */
	public boolean fileFliter(String name);

	/**
	 * 目录过滤操作，返回true则进行处理，返回false则不处理
	 * 
	 * @param dirName
	 *            当前文件夹名称
	 * @return
	 */
	public boolean dirFliter(String dirName);

}

/*
 * Builds res.version.properties in the web root, mapping each resource file's path relative to the
 * web root to its MD5 digest. execute lists the top-level entries, dropping the properties file,
 * the encrypt folder, WEB-INF, META-INF and any names passed in, and walks each one with
 * fileOperation. createVersionFile then walks the encrypt folder with encryptFileOperation, which
 * accepts every name. Both walks add to the shared static Properties through md5File, and the map
 * is written only after both are done. When fileEncrypt is "true", .html files are skipped in the
 * first walk, so only their copies under encrypt are hashed.
 */
package com.valvalio.mobile.tool;

import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.tool.cipher.MD5;
import com.valvalio.mobile.tool.file.FileRecursion;
import com.valvalio.mobile.tool.file.impl.BaseFileOperation;
import com.valvalio.mobile.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.util.Properties;

/**
 * 版本控制工具类。
 * 记录资源文件的MD5值。
 *
 */
public class VersionTool {
    
    private static final String MD5_FILE_NAME = "res.version.properties";
    private static final String ENCRYPT_DIR = "encrypt";
    private static String[] DEFAULT_FILTER_FILES = new String[] {MD5_FILE_NAME, ENCRYPT_DIR,
        "WEB-INF", "META-INF"};
    private static String BASE_PATH;
    
    /**
     * Static and never cleared, so a second run in the same JVM keeps the entries from the first.
     */
    private static Properties pro = new Properties();
    private static String replace; 
    private static String isDebug;
    
    static {
        // Keeps the leading "/" except on Windows, where dropping it lets the path match file
        // names. For example, "/C:/app/" becomes "C:/app/".
        replace = getBasePath();
        
        // 如果是windows系统，则去掉最前面的/
        boolean isWin = System.getProperty("os.name").toLowerCase().indexOf("win") != -1;
        if (isWin) {
            replace = replace.substring(1);
        }
    }
    
    public static void execute(String[] paths) {
        if (paths != null) {
            // Grows on every call, just as in the encrypt tool.
            DEFAULT_FILTER_FILES = StringUtils.mergeStringArray(DEFAULT_FILTER_FILES, paths);
        }
        final String[] filterFiles = DEFAULT_FILTER_FILES;
        // Unlike the encrypt tool, top-level files are also kept unless their names are listed.
        String[] targetPaths = new File(getBasePath()).list(new FilenameFilter() {
            
            @Override
            public boolean accept(File file, String name) {
                for (String path : filterFiles) {
                    if (path.equals(name)) {
                        return false;
                    }
                }
                return true;
            }
        });
        
        try {
            createVersionFile(transPaths(targetPaths));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static String getBasePath() {
        if (BASE_PATH == null) {
            // Decoded from the URL, so a folder name with spaces or other characters is found.
            String classPath = URI.create(Thread.currentThread().getContextClassLoader().getResource("").toString()).getPath();
            BASE_PATH = classPath.replace("WEB-INF/classes/", "");
        }
        return BASE_PATH;
    }
    
    private static String[] transPaths(String[] resPaths) {
        String[] fullPaths = new String[resPaths.length];
        for (int i = 0, len = resPaths.length; i < len; i++) {
            fullPaths[i] = getBasePath() + resPaths[i];
        }
        return fullPaths;
    }
    
    /**
     * 创建一个版本文件，存储相对路径下的文件的MD5值。
     */
    public static void createVersionFile(String[] paths) throws Exception {
        BufferedWriter mbw = null;
        try {
            String md5Path = getBasePath() + MD5_FILE_NAME;
            File md5File = new File(md5Path);
            // Created up front. Its name is on the skip list, so the properties file is never
            // hashed itself.
            if (!md5File.exists()) {
                md5File.createNewFile();
            }
            
            FileRecursion fileRecursion = new FileRecursion(fileOperation);
            for (String path : paths) {
                fileRecursion.recursion(path);
            }
            
            // encrypt目录同样需要运算
            fileRecursion = new FileRecursion(encryptFileOperation);
            // The encrypt folder is hashed even though the first walk skips it by name.
            fileRecursion.recursion(getBasePath() + ENCRYPT_DIR);
            
            // The file is rewritten in full from the map, replacing what it held before.
            mbw = new BufferedWriter(new FileWriter(md5File));
            pro.store(mbw, "资源文件的版本控制");
            
        }
        finally {
            try {
                if (mbw != null) {
                    mbw.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * fileEncrypt is read once in the instance block. If the read fails, it stays null and .html
     * files are hashed like any other file.
     */
    static BaseFileOperation fileOperation = new BaseFileOperation() {
        
        // Folder names are matched exactly, so for example "cvs" is not skipped.
        private String[] dirFilters = {"CVS", ".svn"};
        private String[] suffixFilters = {".html"};
        private String fileEncrypt; 
        {
            try {
                fileEncrypt = MobileConfig.getValue("fileEncrypt", "false");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void fileDo(File file) throws Exception {
            md5File(file);
        }
        
        @Override
        public boolean fileFliter(File dir, String name) {
            // With debug on, every name offered to the filter is printed, whether or not it is
            // accepted.
            if ("true".equals(isDebug)) {
                System.out.println(dir + File.separator + name);
            }
            if ("true".equals(fileEncrypt)) {
                for (String filter : suffixFilters) {
                    if (name.endsWith(filter)) {
                        return false;
                    }
                }
            }
            
            // Names starting with a dot are never hashed in this walk.
            if (name.startsWith(".")) {
                return false;
            }
            return true;
        }
        
        @Override
        public boolean dirFliter(File dir, String name) {
            for (String filter : dirFilters) {
                if (name.equals(filter)) {
                    return false;
                }
            }
            return true;
        }
        
    };
    
    // encrypt文件处理。
    static BaseFileOperation encryptFileOperation = new BaseFileOperation() {
        @Override
        public void fileDo(File file) throws Exception {
            md5File(file);
        }
        
        @Override
        public boolean fileFliter(File dir, String name) {
            // Every file under encrypt is hashed, dot files included.
            return true;
        }
    };
    
    static void md5File(File file) throws Exception {
        // Every occurrence of the base path is removed. On Unix, "/srv/app/pages/a.html" minus
        // "/srv/app/" gives the key "pages/a.html".
        String keyPath = file.toString()
                .replace("\\", "/")
                .replace(replace, "");
        String md5 = MD5.hexDigestByFile(file);
        // A repeated key overwrites the earlier digest.
        pro.put(keyPath, md5);
    }
    
    /**
     * 程序入口。
     */
    public static void main(String[] args) {
        String[] paths = null;
        // Both arguments may be left out: no folders to skip, and no printing.
        if (args.length > 0) {
            // "|" is escaped for the regex, so "img|js" gives two folder names.
            paths = args[0].split("\\|");
        }
        isDebug = args.length > 1 ? args[1] : null;
        execute(paths);
    }
    
}

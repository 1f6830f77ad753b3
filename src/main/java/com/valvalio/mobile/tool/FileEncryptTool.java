/*
 * Encrypts web pages and server configuration files into a mirror tree under the "encrypt" folder
 * of the web root. execute lists the top level of the web root and keeps the .html files and the
 * folders not on the skip list. It turns those names into full paths and walks each one with a
 * FileRecursion built on the shared fileOperation. fileOperation picks names through fileFliter
 * and, in fileDo, reads each file as UTF-8, DES-encrypts the text and writes it under the encrypt
 * folder. main reads the extra skip folders and the debug flag.
 */
package com.valvalio.mobile.tool;

import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.servlet.ServletManager;
import com.valvalio.mobile.tool.cipher.DES;
import com.valvalio.mobile.tool.file.FileRecursion;
import com.valvalio.mobile.tool.file.impl.BaseFileOperation;
import com.valvalio.mobile.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.security.Key;

/**
 * 文件加密工具类。
 *
 */
public class FileEncryptTool {
    
    /**
     * Used both as the output folder and as a skipped top-level name, so output written by an
     * earlier run is not encrypted again.
     */
    private static final String ENCRYPT_DIR = "encrypt";
    private static final String[] ENCRYPT_FILTERS = new String[] {".html"};
    /**
     * Not final because execute appends the caller's folder names. Each call appends again, so
     * repeated calls in one JVM add duplicates.
     */
    private static String[] DEFAULT_FILTER_DIRS = new String[] {ENCRYPT_DIR, "WEB-INF",
        "META-INF"};
    private static final String[] CONFIG_FILE = {"server-page.xml", "server-data.xml",
        "server-config.xml"};
    private static String BASE_PATH;
    /**
     * Set when the class is initialized, so BASE_PATH is already cached before execute runs.
     */
    private static String replace = getBasePath();
    /**
     * Only main sets this. The value "true" makes fileDo print each source file path.
     */
    private static String isDebug;
    
    public static void execute(String[] paths) {
        if (paths != null) {
            DEFAULT_FILTER_DIRS = StringUtils.mergeStringArray(DEFAULT_FILTER_DIRS, paths);
        }
        // Copied into a final local so the anonymous filter below can capture it.
        final String[] filterFiles = DEFAULT_FILTER_DIRS;
        // list returns bare names from the top level only. If the base path cannot be listed it
        // returns null, and the exception that transPaths then raises is caught and printed below.
        String[] targetPaths = new File(getBasePath()).list(new FilenameFilter() {
            
            @Override
            public boolean accept(File file, String name) {
                // Rebuilds the entry from the folder and the name so it can be tested as a file or
                // a directory.
                file = new File(file, name);
                if (file.isFile()) {
                    for (String filter : ENCRYPT_FILTERS) {
                        if (name.endsWith(filter)) {
                            return true;
                        }
                    }
                    
                    // Other top-level files, including any config file placed directly in the web
                    // root, never reach the recursion.
                    return false;
                } else {
                    for (String path : filterFiles) {
                        if (path.equals(name)) {
                            return false;
                        }
                    }
                    return true;
                }
                
            }
        });
        
        try {
            fileEncrypt(transPaths(targetPaths));
        }
        catch (Exception e) {
            // Failures are only printed, and execute still returns normally.
            e.printStackTrace();
        }
    }
    
    public static String getBasePath() {
        if (BASE_PATH == null) {
            // The classes directory path, decoded from its URL, with "WEB-INF/classes/" removed is
            // the web root. For example, "/srv/app/WEB-INF/classes/" becomes "/srv/app/". It is
            // cached after the first call.
            String classPath = URI.create(Thread.currentThread().getContextClassLoader().getResource("").toString()).getPath();
            BASE_PATH = classPath.replace("WEB-INF/classes/", "");
        }
        return BASE_PATH;
    }
    
    /**
     * The base path ends in "/", so plain concatenation works. For example, "pages" becomes
     * "/srv/app/pages".
     */
    private static String[] transPaths(String[] resPaths) {
        String[] fullPaths = new String[resPaths.length];
        for (int i = 0, len = resPaths.length; i < len; i++) {
            fullPaths[i] = getBasePath() + resPaths[i];
        }
        return fullPaths;
    }
    
    /**
     * 文件加密。
     */
    public static void fileEncrypt(String[] paths) throws Exception {
        // A single FileRecursion serves all top-level paths, so the same fileOperation and its
        // cached key are reused.
        FileRecursion fileRecursion = new FileRecursion(fileOperation);
        for (String path : paths) {
            fileRecursion.recursion(path);
        }
        
    }
    
    /**
     * Created during class initialization. Its instance block reads the fileEncrypt setting once,
     * and if that read fails, fileEncrypt stays null, so only the CONFIG_FILE names pass
     * fileFliter.
     */
    static BaseFileOperation fileOperation = new BaseFileOperation() {
        
        // 需要加密的文件文件后缀。
        private String[] filters = ENCRYPT_FILTERS; 
        private String separator = "/";
        private Key resKey;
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
            // Converts backslashes and strips the base path without its first character. On
            // Windows the base path "/C:/app/" becomes "C:/app/", so "C:\app\pages\a.html" becomes
            // "pages/a.html". The target is then "/C:/app/encrypt/pages/a.html".
            String srcFilePath = file.toString()
                    .replace("\\", separator)
                    .replace(replace.substring(1), "");
            String tarFilePath = replace + ENCRYPT_DIR
                    + separator + srcFilePath;
            // Cuts at the last "/" so that the parent folders exist before the FileOutputStream
            // opens the target.
            String dirPath = tarFilePath.substring(0,
                    tarFilePath.lastIndexOf(separator));
            final File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            BufferedReader reader = null;
            OutputStreamWriter ops = null;
            try {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(file), "UTF-8"));
                if ("true".equals(isDebug)) {
                    System.out.println(file.getAbsolutePath());
                }
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[4096];
                int count;
                // The file is read whole, line terminators included, so the decrypted copy is the
                // file as it stands.
                while ((count = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, count);
                }
                
                String result = sb.toString();
                // The key is fetched from the security handle on the first file and reused for
                // every later file.
                if (resKey == null) {
                    resKey = DES.getKey(ServletManager.getSecurityHandle().getResKey());
                }
                
                FileOutputStream out = new FileOutputStream(tarFilePath);
                ops = new OutputStreamWriter(out, "UTF-8");
                
                // The whole file text is encrypted as one string.
                String encryptString = DES.encryptString(resKey, result);
                ops.write(encryptString);
                ops.close();
                
            } finally {
                if (reader != null) {
                    reader.close();
                }
                if (ops != null) {
                    ops.close();
                }
            }
            
        }
        
        @Override
        public boolean fileFliter(File dir, String name) {
            // .html files are chosen only when fileEncrypt is "true". The three config names match
            // exactly and are chosen whatever the setting.
            if ("true".equals(fileEncrypt)) {
                for (String filter : filters) {
                    if (name.endsWith(filter)) {
                        return true;
                    }
                }
            }
            
            for (String filter : CONFIG_FILE) {
                if (name.equals(filter)) {
                    return true;
                }
            }
            return false;
        }
    };
    
    /**
     * 程序入口。
     */
    public static void main(String[] args) {
        String[] paths = null;
        // Both arguments may be left out: no folders to skip, and no printing.
        if (args.length > 0) {
            // The separator is escaped because split takes a regular expression. For example,
            // "img|js" gives {"img", "js"}.
            paths = args[0].split("\\|");
        }
        isDebug = args.length > 1 ? args[1] : null;
        execute(paths);
    }
    
}

/*
 * Collects string constants shared across the mobile server code: charset names, a MIME type,
 * request and session keys, result codes, configuration file names and key names, grouped into
 * nested static classes. Every value is a literal except LINE_SEPARATOR, which is read when the
 * class loads. Several groups reuse field names or values, such as ATTR_NAME = "name", so callers
 * qualify them, e.g. PageConfig.ATTR_NAME.
 */
package com.valvalio.mobile.util;

/**
 * Literal static final Strings are constant expressions, so code using them keeps the value it was
 * built with; changing one means rebuilding those callers too.
 */
public class MobileConstant {

    /**
     * These charset names work with String.getBytes(String) and Charset.forName. UTF-8 and
     * ISO-8859-1 are guaranteed on every JVM, while GBK is not required by the platform.
     */
    public static final String GBK = "GBK";

    public static final String UTF_8 = "UTF-8";

    public static final String ISO_8859_1 = "ISO-8859-1";

    public static final String MINE_TYPE_HTML = "text/html";

    public static final String TRANSACTION_MODE_JNDI = "jndi";

    /**
     * Fixed at class load from the system property, e.g. "\n" on Linux and "\r\n" on Windows.
     */
    public static final String LINE_SEPARATOR = System.getProperties().getProperty("line.separator");

    public static final String IS_APP = "isApp";

    public static final String MOBILE = "Mobile";
    public static final String HEAD = "head";

    /**
     * ACTION shares the value "action" with PageConfig.PAGE_PATH and DataConfig.DATA_PATH, so the
     * string alone does not say which group it came from.
     */
    public static class Server {
        public static final String ACTION = "action";
        public static final String DATA = "data";
        public static final String KEY = "key";
        public static final String IS_CONTEXT = "isContext";
        public static final String IS_ENCODE = "isEncode";
        /**
         * These four values are upper case and spelled the same as their field names.
         */
        public static final String X_RECORDNUM = "X_RECORDNUM";
        public static final String X_RESULTCODE = "X_RESULTCODE";
        public static final String X_RESULTINFO = "X_RESULTINFO";
        public static final String X_RESULTCAUSE = "X_RESULTCAUSE";
        public static final String SSN_CACHE = "SSN_CACHE";
        public static final String SESSION_ID = "SESSION_ID";
        public static final String LATEST_TIME = "LATEST_TIME";

    }

    /**
     * Codes are strings, not numbers, so compare them with equals, e.g. "0".equals(code).
     */
    public static class Result {
        public static final String SUCCESS_CODE = "0";
        public static final String ERROR_CODE = "-1";
        public static final String SESSION_ERROR_CODE = "-100";
    }

    /**
     * Each config group names its own XML file; DataConfig has two.
     */
    public static class PageConfig {
        public static final String PAGE_CONFIG_FILE = "server-page.xml";
        public static final String PAGE_PATH = "action";
        public static final String ATTR_NAME = "name";
        public static final String ATTR_TEMPLATE = "template";
        public static final String ATTR_DATA = "data";
        public static final String ATTR_ENGINE = "engine";
    }

    public static class DataConfig {
        public static final String DATA_CONFIG_FILE = "server-data.xml";
        public static final String COMP_CONFIG_FILE = "server-data-comp.xml";
        public static final String DATA_PATH = "action";
        public static final String ATTR_NAME = "name";
        public static final String ATTR_CLASS = "class";
        public static final String ATTR_METHOD = "method";
        public static final String ATTR_VERIFY = "verify";
        public static final String ATTR_ERROR_METHOD = "errorMethod";
        public static final String ATTR_ENCRYPT = "encrypt";
    }

    public static class MobileConfig {
        public static final String MOBILE_CONFIG_FILE = "server-config.xml";
        public static final String CONFIG_PATH = "config";
        public static final String ATTR_NAME = "name";
        public static final String ATTR_VALUE = "value";
        public static final String ATTR_VISIBLE = "visible";

        /**
         * From here the values are camel-case keys matching their field names, e.g. PRODUCT_MODE
         * is "productMode".
         */
        public static final String RESOURCE_VERSION = "resourceVersion";
        public static final String CLIENT_VERSION = "clientVersion";
        public static final String IS_FORCE_UPDATE = "isForceUpdate";
        public static final String PRODUCT_MODE = "productMode";
        public static final String SESSION_TIMEOUT = "sessionTimeout";
        public static final String INDEX_PAGE = "indexPage";
        public static final String FILE_ENCRYPT = "fileEncrypt";
        public static final String IS_USE_TAG = "isUseTag";
        public static final String SERVLET_HANDLER = "servletHandler";
        public static final String CONTEXT_MANAGER = "contextManager";
        public static final String SESSION_MANAGER = "sessionManager";
        public static final String EXCEPTION_HANDLER = "exceptionHandler";
        public static final String SECURITY_HANDLER = "securityHandler";
        public static final String PRIVATE_KEY = "privateKey";
        public static final String PUBLIC_KEY = "publicKey";

        public static final String CACHE = "cache";
        public static final String CACHE_MEM = "mem";
        public static final String CACHE_JVM = "jvm";
        /**
         * KEY repeats the value "key" of Server.KEY, so the two are interchangeable as strings.
         */
        public static final String KEY = "key";

        public static final String ENCODE = "encode";
        /**
         * ENGINE has the same value as PageConfig.ATTR_ENGINE.
         */
        public static final String ENGINE = "engine";
        public static final String MUSTABLE = "mustable";
        public static final String BEETL = "beetl";
        public static final String VELOCITY = "velocity";

    }

    public static class MwjiConfig {
        public static final String MWJI_CONFIG_FILE = "mwji.properties";
        public static final String DEFAULT = "default";
        /**
         * HTTP_ADDR and HTTP_SVC begin with a dot so they can follow a prefix, e.g. DEFAULT +
         * HTTP_ADDR gives "default.http.addr". The hessian keys are complete without one.
         */
        public static final String HTTP_ADDR = ".http.addr";
        public static final String HTTP_SVC = ".http.svc";
        public static final String HESSIAN_ADDR = "hessian.addr";
        public static final String HESSIAN_SVC = "hessian.svc";
    }

    public static class AdapterConfig {
        public static final String PATH_ADAPTER = "adapter";
        public static final String PATH_NAME = "name";
        public static final String PATH_DESC = "desc";
        public static final String PATH_SWITCH = "switch";
        /**
         * PATH_DEFAULT repeats MwjiConfig.DEFAULT, and the request and response values hold two
         * slash-separated steps.
         */
        public static final String PATH_REQUEST = "request/field";
        public static final String PATH_RESPONSE = "response/field";
        public static final String PATH_DEFAULT = "default";
        public static final String ATTR_INPUT = "input";
        public static final String ATTR_OUTPUT = "output";
        public static final String ATTR_TYPE = "type";
    }

    /**
     * Security and Version point at the same class name, and in each group the action string
     * equals the method string.
     */
    public static class Security {
        public static final String RES_ACTION = "getResKey";
        public static final String RES_CLASS = "com.valvalio.mobile.frame.bean.IpuCommonBean";
        public static final String RES_METHOD = "getResKey";
    }

    public static class Version {
        public static final String VSRSION_ACTION = "getVersion";
        public static final String VSRSION_CLASS = "com.valvalio.mobile.frame.bean.IpuCommonBean";
        public static final String VSRSION_METHOD = "getVersion";
    }

    /**
     * Inside MobileConstant this nested class hides java.lang.ThreadLocal, so code here must write
     * the full name to use the real one. Its members are plain key strings equal to their field
     * names, not ThreadLocal objects.
     */
    public static class ThreadLocal {
        public static final String isReleaseConnWithSelect = "isReleaseConnWithSelect";
        public static final String contextThreadLocal = "contextThreadLocal";
        public static final String sessionIdThreadLocal = "sessionIdThreadLocal";
        public static final String secretKeyThreadLocal = "secretKeyThreadLocal";
        public static final String requestThreadLocal = "requestThreadLocal";
        public static final String responseThreadLocal = "responseThreadLocal";
        public static final String pageThreadLocal = "pageThreadLocal";
        public static final String dataThreadLocal = "dataThreadLocal";
    }

}

package com.valvalio.mobile.db.dao;

import com.valvalio.common.BaseException;
import com.valvalio.database.DBException;
import com.valvalio.mobile.util.ClassManager;
import com.valvalio.mobile.util.MobileRefleck;
import com.valvalio.mobile.util.MobileUtility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Dao工厂管理类,负责产生dao实例并缓存实例
 */
public class DaoManager {

    private DaoManager() {
    }

    /**
     * Shared by all callers and threads for the life of the class; entries are never removed.
     */
    private static Map<String, IBaseDao> daos = new ConcurrentHashMap<String, IBaseDao>(100000);

    /**
     * 查找获取Dao对象
     * 
     * @param clazz
     * @param connNames
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static final <Type extends IBaseDao> Type findDao(Class<Type> clazz, String... connNames)
            throws Exception {
        // The cache key is the class name followed directly by the connection names, so the same
        // class with different connection names yields separate instances.
        String key = (clazz.getName() + StringUtils.join(connNames));
        try {
            Type dao = (Type) daos.get(key);
            if (dao == null) {
                // MobileUtility.error throws, so such a class is refused; the catch below wraps
                // the error in BaseException.
                if (ClassManager.isExistField(clazz)) {
                    MobileUtility.error(clazz.getName() + "存在可修改全局变量,无法被实例化");
                }
                dao = MobileRefleck.newInstance(clazz, connNames);
                // A thread that lost the race takes the instance that was cached first.
                IBaseDao cached = daos.putIfAbsent(key, dao);
                if (cached != null) {
                    dao = (Type) cached;
                }
            }
            // init() runs on every lookup, including when the instance comes from the cache.
            dao.init();
            return dao;
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new DBException("daoinstance can not created[" + key + "]");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new DBException("daoinstance access exception[" + key + "]");
        } catch (Exception e) {
            e.printStackTrace();
            throw new BaseException(e);
        }
    }

}

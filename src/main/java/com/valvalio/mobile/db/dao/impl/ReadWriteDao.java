/*
 * Routes database work between two named connections. Reads such as counts, primary-key lookups,
 * list queries and the database clock go to the slave connection, while the base class's
 * connection hook returns the master. The constructor calls init, which checks and stores both
 * names. Each connection is looked up by name from the current context on every call, not held in
 * a field. Selects are marked to release their connection, and the destroy hook closes only the
 * slave connection, and only when the context holds one.
 */
package com.valvalio.mobile.db.dao.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.Pagination;
import com.valvalio.database.dbconn.DBConnection;
import com.valvalio.database.statement.Parameter;
import com.valvalio.mobile.frame.context.IContext;
import com.valvalio.mobile.frame.context.IContextData;
import com.valvalio.mobile.frame.context.impl.AbstractContextManager;

import java.sql.Timestamp;

/**
 * 读写分离数据访问类
 */
public class ReadWriteDao extends BaseDAO {

    /**
     * Name the context uses to find the master connection; it is also reported as this DAO's
     * connection name.
     */
    private String masterConnName;

    /**
     * Name the context uses to find the slave connection that every read method in this class
     * uses.
     */
    private String slaveConnName;

    /**
     * The two names reach init as a two-element varargs array, so a null or empty name makes
     * construction fail with IllegalArgumentException.
     */
    public ReadWriteDao(String masterConnName, String slaveConnName) throws Exception {
        init(masterConnName, slaveConnName);
    }

    @Override
    public boolean getReleaseConnWithSelect() {
        // 设置select操作也要释放连接
        return true;
    }

    @Override
    public void init(String... connNames) {
        // Exactly two names are needed, master first; for example init("a") or init("a", "b", "c")
        // throws before either field is touched.
        if (connNames == null || connNames.length != 2) {
            throw new IllegalArgumentException("主从数据库连接名异常!");
        }
        String masterConnName = connNames[0];
        String slaveConnName = connNames[1];
        if (null == masterConnName || masterConnName.length() <= 0) {
            throw new IllegalArgumentException("主数据库连接名不能为空!");
        }
        if (null == slaveConnName || slaveConnName.length() <= 0) {
            throw new IllegalArgumentException("从数据库连接名不能为空!");
        }

        // Both fields are assigned only after all checks pass, so a rejected call leaves the
        // earlier names in place.
        this.masterConnName = masterConnName;
        this.slaveConnName = slaveConnName;
    }

    /**
     * Callers asking for the connection name get the master name, even though the reads here use
     * the slave.
     */
    @Override
    protected String getConnName() {
        return this.masterConnName;
    }

    /**
     * 获取主库连接
     */
    @Override
    protected DBConnection getDataBaseConnection() throws Exception {
        // The master connection is fetched from the current context by name each time, so it
        // follows whatever context is active for the caller.
        IContext<IContextData> context = AbstractContextManager.getInstance().getContext();
        DBConnection conn = context.getDBConn(this.masterConnName);
        return conn;
    }

    /**
     * 获取从库连接,查询操作使用从库
     */
    protected DBConnection getSlaveDataBaseConnection() throws Exception {
        IContext<IContextData> context = AbstractContextManager.getInstance().getContext();
        DBConnection conn = context.getDBConn(this.slaveConnName);
        return conn;
    }

    /**
     * Looks the slave connection up first and closes it by name only when the context returned
     * one; the master connection is not closed here.
     */
    @Override
    protected void destroyDataBaseConnection() throws Exception {
        IContext<IContextData> context = AbstractContextManager.getInstance().getContext();
        DBConnection conn = context.getDBConn(this.slaveConnName);
        if (conn != null) {
            context.close(this.slaveConnName);
        }
    }

    @Override
    public String getSysDate() throws Exception {
        // The database date, time and timestamp are all read through the slave connection.
        String sysdate = getSysDate(getSlaveDataBaseConnection());
        return sysdate;
    }

    @Override
    public String getSysTime() throws Exception {
        String systime = getSysTime(getSlaveDataBaseConnection());
        return systime;
    }

    @Override
    public Timestamp getCurrentTime() throws Exception {
        Timestamp st = getCurrentTime(getSlaveDataBaseConnection());
        return st;
    }

    @Override
    public int getCount(String sql) throws Exception {
        // Each getCount overload passes the slave connection plus its own arguments to the base
        // overload of the same name.
        int count = getCount(getSlaveDataBaseConnection(), sql);
        return count;
    }

    @Override
    public int getCount(String sql, Parameter param) throws Exception {
        int count = getCount(getSlaveDataBaseConnection(), sql, param);
        return count;
    }

    @Override
    public int getCount(String sql, IData param) throws Exception {
        int count = getCount(getSlaveDataBaseConnection(), sql, param);
        return count;
    }

    @Override
    public IData queryByPK(String table_name, IData data) throws Exception {
        IData row = queryByPK(getSlaveDataBaseConnection(), table_name, data);
        return row;
    }

    @Override
    public IData queryByPK(String table_name, String[] keys, String[] values) throws Exception {
        IData row = queryByPK(getSlaveDataBaseConnection(), table_name, keys, values);
        return row;
    }

    @Override
    protected IData queryByPK(String table_name, IData data, String[] keys) throws Exception {
        IData row = queryByPK(getSlaveDataBaseConnection(), table_name, data, keys);
        return row;
    }

    @Override
    protected IDataset queryList(String sql, Parameter param, Pagination pagination)
            throws Exception {
        IDataset ds = queryList(getSlaveDataBaseConnection(), sql, param, pagination);
        return ds;
    }

    @Override
    protected IDataset queryList(String sql, Parameter param) throws Exception {
        // The overloads without a Pagination argument pass 1000 to the base query instead; how
        // that value is used is decided by the base class.
        IDataset ds = queryList(getSlaveDataBaseConnection(), sql, param, 1000);
        return ds;
    }

    @Override
    public IDataset queryList(String sql, IData param, Pagination pagination) throws Exception {
        IDataset ds = queryList(getSlaveDataBaseConnection(), sql, param, pagination);
        return ds;
    }

    @Override
    public IDataset queryList(String sql, IData param) throws Exception {
        IDataset ds = queryList(getSlaveDataBaseConnection(), sql, param, 1000);
        return ds;
    }
}

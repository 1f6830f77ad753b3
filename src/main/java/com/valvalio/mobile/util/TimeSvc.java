/*
 * Gives the current time as seen by the database server's clock. The first call to getNowTime
 * queries the database timestamp through getDBTime, reads the local clock with the same
 * millisecond pattern, and stores their difference in TIME_OFFSET via getTimeOffSet and
 * getTimeDiff. Later calls only add that cached offset to the local clock, and getSysDate formats
 * the result through date2Str.
 */
package com.valvalio.mobile.util;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.database.dbconn.ConnectionManagerFactory;
import com.valvalio.database.util.DaoHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * 对时间进行操作的专门类
 */
public abstract class TimeSvc extends DateUtils
{
    public static final String PATTERN_STAND = "yyyy-MM-dd HH:mm:ss";

    public static final String PATTERN_STAND_MS = "yyyy-MM-dd HH:mm:ss:SSS";

    /**
     * Milliseconds to add to the local clock to reach database time; -1 means it has not been
     * computed yet, and getNowTime fills it on first use.
     */
    private static long TIME_OFFSET = -1;

    /**
     * 将Date转换成用户指定格式的String
     * 
     * @param aDate
     *            Date
     * @param pattern
     *            String
     * @return String
     */
    protected static final String date2Str(Date aDate, String pattern)
    {
        // A null date gives null rather than an exception; a new formatter is built on every call,
        // so no formatter instance is shared between calls.
        return aDate == null ? null : new SimpleDateFormat(pattern).format(aDate);
    }

    /**
     * 从数据库中获取当前时间
     * 
     * @return String
     */
	private static String getDBTime() throws Exception
    {
        Connection conn = null;
        PreparedStatement statement = null;
        IDataset out = new DatasetList();

        try
        {
            ConnectionManagerFactory.getInstance();
            // The connection comes from the manager registered under the name "defaultName".
            conn = ConnectionManagerFactory.getConnectionManager().getConnection("defaultName");
            if (conn != null)
            {
                // The database time is rendered in the same layout as PATTERN_STAND_MS, with ff3
                // giving milliseconds, so getTimeDiff can parse it and the local time with one
                // pattern.
                String sql = "SELECT TO_CHAR(SYSTIMESTAMP,'YYYY-MM-DD HH24:MI:SS:ff3') OUTSTR FROM DUAL ";
                statement = conn.prepareStatement(sql);
                ResultSet rs = statement.executeQuery();
                while (rs.next())
                {
                    ResultSetMetaData rsmd = rs.getMetaData();
                    IData data = new DataMap();
                    for (int i = 1; i <= rsmd.getColumnCount(); i++)
                    {
                        // Column names are upper-cased, so the single column is stored under the
                        // key OUTSTR.
                        String name = rsmd.getColumnName(i).toUpperCase();
                        data.put(name, DaoHelper.getValueByResultSet(rs, rsmd.getColumnType(i), name));
                    }
                    out.add(data);
                }
            }
        }
        finally
        {
            // Closing the statement closes its result set; either may be missing when getting
            // them failed.
            if (statement != null)
            {
                statement.close();
            }
            if (conn != null)
            {
                conn.close();
            }
        }
        // Reads OUTSTR from the first row, with "" as the default if that key is absent.
        return ((IData) out.get(0)).getString("OUTSTR", "");
    }
    
    /**
     * 按指定格式获取本机当前时间
     * 
     * @param pattern
     * @return String
     */
    public static String getLocalTime(String pattern){

    	// Uses the machine's own clock, unadjusted by TIME_OFFSET.
    	SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    	Date date=new Date();
    	return sdf.format(date);
    }

    /*
     * 获得当前时间
     */
    private static Date getNowTime() throws Exception
    {
        // Only the first call queries the database; later calls reuse the stored offset.
        if (TIME_OFFSET == -1)
        {
            TIME_OFFSET = getTimeOffSet();
        }
        Calendar cal = Calendar.getInstance();
        long localMillis = cal.getTimeInMillis();
        // For example, an offset of 1500 ms turns a local 10:00:00.000 into 10:00:01.500.
        cal.setTimeInMillis(localMillis + TIME_OFFSET);
        return cal.getTime();
    }

    /**
     * 获取系统时间
     * 
     * @return String
     */
    public static String getSysDate() throws Exception
    {
        Date date = getNowTime();
        return date2Str(date, PATTERN_STAND);
    }

    /**
     * 获取系统时间
     * 
     * @param pattern
     * @return String
     */
    public static String getSysDate(String pattern) throws Exception
    {
        Date date = getNowTime();
        return date2Str(date, pattern);
    }

    /**
     * 计算两时间差 单位为毫秒
     * 
     * @param startTime
     * @param endTime
     * @param pattern
     * @return long
     */
    public static long getTimeDiff(String startTime, String endTime, String pattern)
    {
        // This stays -1 if either string fails to parse; the stack trace is printed and no
        // exception reaches the caller.
        long cost = -1;
        try
        {
            Date startDt = new SimpleDateFormat(pattern).parse(startTime);
            Date endDt = new SimpleDateFormat(pattern).parse(endTime);
            // The result is positive when endTime is later, e.g. 10:00:02.000 to 10:00:05.000
            // gives 3000.
            cost = endDt.getTime() - startDt.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return cost;
    }

    /*
     * 获取本机时间和数据库服务器的时间差，数据库服务器与本机时间不同时可以用来调节时间
     * 返回时间差
     */
    private static long getTimeOffSet() throws Exception
    {
        // The database is read first and the local clock afterwards, so the local reading is taken
        // after the query returns.
        String strDB = getDBTime();
        String strLocal = getLocalTime(PATTERN_STAND_MS);
        // Database minus local: a database 3000 ms ahead of this machine gives +3000.
        return getTimeDiff(strLocal, strDB, PATTERN_STAND_MS);
    }
}

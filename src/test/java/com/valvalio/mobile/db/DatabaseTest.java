/*
 * Database tests. TimeSvc.getSysDate is compared with the database clock. DaoManager.findDao is
 * checked to keep one DAO per class and connection name, to return a single DAO under concurrent
 * first use, and to refuse a DAO class that has an instance field.
 */
package com.valvalio.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valvalio.common.BaseException;
import com.valvalio.database.dbconn.ConnectionManagerFactory;
import com.valvalio.mobile.Threads;
import com.valvalio.mobile.db.dao.DaoManager;
import com.valvalio.mobile.db.dao.impl.AbstractDAO;
import com.valvalio.mobile.util.TimeSvc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class DatabaseTest {

	public static class StatelessDao extends AbstractDAO {
		/**
		 * Counts init calls across all instances, to show how often findDao ran init.
		 */
		private static final AtomicInteger INITS = new AtomicInteger();

		public StatelessDao(String connName) {
			this.connName = connName;
		}

		public void init() {
			INITS.incrementAndGet();
		}
	}

	public static class StatefulDao extends AbstractDAO {
		/**
		 * The instance field that makes findDao refuse this class.
		 */
		private String state;

		public void init() {
			state = "init";
		}
	}

	@Test
	public void sysDateIsTheDatabaseTime() throws Exception {
		String dbTime;
		try (Connection conn = ConnectionManagerFactory.getConnectionManager().getConnection("defaultName")) {
			ResultSet rs = conn.createStatement().executeQuery("SELECT TO_CHAR(SYSTIMESTAMP,'YYYY-MM-DD HH24:MI:SS') FROM DUAL");
			rs.next();
			dbTime = rs.getString(1);
		}
		SimpleDateFormat format = new SimpleDateFormat(TimeSvc.PATTERN_STAND);
		// Both times parse with one pattern, so the database text must match
		// TimeSvc.PATTERN_STAND. A gap of up to 2000 ms allows for rounding to seconds and for
		// query delay.
		long diff = format.parse(TimeSvc.getSysDate()).getTime() - format.parse(dbTime).getTime();
		assertTrue(diff + " ms", Math.abs(diff) <= 2000);
	}

	@Test
	public void findDaoKeepsOneDaoPerClassAndNames() throws Exception {
		int inits = StatelessDao.INITS.get();
		StatelessDao dao = DaoManager.findDao(StatelessDao.class, "defaultName");
		assertSame(dao, DaoManager.findDao(StatelessDao.class, "defaultName"));
		// The test expects init to have run twice over these two lookups, even though both return
		// the same DAO.
		assertEquals(inits + 2, StatelessDao.INITS.get());
		assertEquals("defaultName", dao.getConnName());
		StatelessDao other = DaoManager.findDao(StatelessDao.class, "other");
		assertNotSame(dao, other);
		assertEquals("other", other.getConnName());
	}

	@Test
	public void threadsFindingANewDaoAtOnceGetTheSameOne() throws Exception {
		for (int i = 0; i < 20; i++) {
			String connName = "race" + i;
			// Each round uses a fresh connection name, so the eight threads race to create it and
			// must all get the same DAO.
			assertEquals(connName, 1, Threads.distinctResults(() -> DaoManager.findDao(StatelessDao.class, connName)).size());
		}
	}

	@Test
	public void findDaoRefusesAClassWithAField() throws Exception {
		try {
			DaoManager.findDao(StatefulDao.class);
			fail();
		} catch (BaseException e) {
			// The refusal is expected as a BaseException whose message names the class.
			assertTrue(e.getMessage(), e.getMessage().contains(StatefulDao.class.getName() + "存在可修改全局变量"));
		}
	}
}

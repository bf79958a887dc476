/*
 * Runs SendMessage against a live database that has one box table per state: outbox, sent and
 * failed. Before each test all three tables are emptied. Rows then go in through doSend or the put
 * helper and come back through raw SQL or the SendMessage readers, so each assertion sees only
 * what that test wrote. Every helper query borrows a connection from the shared
 * DBConnectionManager and returns it, so the tests and SendMessage draw on one pool.
 */
package com.alnonor.business.sms.service;

import com.alnonor.business.sms.bean.SendingBean;
import com.alnonor.business.util.jdbc.connection.DBConnectionManager;
import com.alnonor.business.util.jdbc.helper.SQLHelper;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SendMessageTest {
    private final SendMessage sm = SendMessage.getInstance();
    private final DBConnectionManager dbcm = DBConnectionManager.getInstance();

    @Before
    public void clearBoxes() throws Exception {
        for (String box : new String[]{"sms_boxsending", "sms_boxsended", "sms_boxsendedfail"}) {
            exec("delete from " + box);
        }
    }

    /**
     * Runs one statement with bound parameters and returns the first column of every result row as
     * strings. For statements without a result set, such as insert or delete, the list is empty.
     */
    private List<String> exec(String sql, Object... params) throws Exception {
        Connection con = dbcm.getConnection(SendMessage.DEFAULT_DS);
        PreparedStatement pstmt = con.prepareStatement(sql);
        SQLHelper.setStatementParameters(pstmt, params);
        List<String> column = new ArrayList<String>();
        if (pstmt.execute()) {
            ResultSet rs = pstmt.getResultSet();
            while (rs.next()) column.add(rs.getString(1));
        }
        pstmt.close();
        dbcm.freeConnection(SendMessage.DEFAULT_DS, con);
        return column;
    }

    /**
     * The box name is concatenated because a table name cannot be a bound parameter; sendtime is
     * not written here.
     */
    private void put(String box, String appid, String receiver, String sender, String content, String inserttime) throws Exception {
        exec("insert into " + box + " (appid, receiver, sender, content, inserttime) values (?, ?, ?, ?, ?)",
                appid, receiver, sender, content, inserttime);
    }

    /**
     * Every bean built here carries appid CRM, the app the readers are later asked for.
     */
    private static SendingBean bean(String receiver, String sender, String content, String inserttime, String inserttimeEnd) {
        SendingBean b = new SendingBean();
        b.setAppid(SendMessage.APP_CRM);
        b.setReceiver(receiver);
        b.setSender(sender);
        b.setContent(content);
        b.setInserttime(inserttime);
        b.setInserttimeEnd(inserttimeEnd);
        return b;
    }

    private static List<String> contents(List<?> beans) {
        List<String> result = new ArrayList<String>();
        for (Object b : beans) result.add(((SendingBean) b).getContent());
        return result;
    }

    @Test
    public void doSendStoresEachBeanInTheOutbox() throws Exception {
        sm.doSend(Arrays.asList(bean("13800000001", "10086", "你好", "2026-01-01 10:00:00", null),
                bean("13800000002", "10086", "再见", "2026-01-01 11:00:00", "2026-01-02 00:00:00")));
        // Reading in id order shows that the beans were stored in list order with their five given
        // values.
        assertEquals(Arrays.asList("CRM|13800000001|10086|你好|2026-01-01 10:00:00",
                "CRM|13800000002|10086|再见|2026-01-01 11:00:00"),
                exec("select concat_ws('|', appid, receiver, sender, content, inserttime) from sms_boxsending order by id"));
    }

    @Test
    public void doSendFillsOnlyAnEmptySendtimeWithNow() throws Exception {
        SendingBean empty = bean("r", "s", "a", null, null);
        empty.setSendtime("");
        SendingBean given = bean("r", "s", "b", null, null);
        given.setSendtime("2026-01-02 03:04:05");
        sm.doSend(Arrays.asList(empty, given));
        List<String> sendtimes = exec("select sendtime from sms_boxsending order by id");
        // The first row's time must parse in yyyy-MM-dd HH:mm:ss form and lie within a minute of
        // now.
        long stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sendtimes.get(0)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - stored) < 60000);
        assertEquals("2026-01-02 03:04:05", sendtimes.get(1));
    }

    @Test
    public void doSendGivesTheConnectionBackWhenAnInsertFails() throws Exception {
        // con is taken and returned so that the assertion below can check that doSend's failed
        // insert gives it back to the pool.
        Connection con = dbcm.getConnection(SendMessage.DEFAULT_DS);
        dbcm.freeConnection(SendMessage.DEFAULT_DS, con);
        try {
            // An empty inserttime string is expected to make the insert fail with SQLException;
            // any other outcome fails the test.
            sm.doSend(Arrays.asList(bean("r", "s", "refused: empty inserttime", "", null)));
            fail();
        } catch (SQLException expected) {
        }
        assertSame(con, dbcm.getConnection(SendMessage.DEFAULT_DS));
        dbcm.freeConnection(SendMessage.DEFAULT_DS, con);
    }

    /** Rows in id order; only "hello a" and "hello b" match every criterion of the filter below. */
    private void putFilterRows() throws Exception {
        // After the first two rows, each row breaks exactly one criterion: c the receiver, d the
        // sender, e the content, f and g the time range, and h the appid.
        put("sms_boxsending", "CRM", "r1", "s1", "hello a", "2026-01-02 10:00:00");
        put("sms_boxsending", "CRM", "r1", "s1", "hello b", "2026-01-03 10:00:00");
        put("sms_boxsending", "CRM", "r2", "s1", "hello c", "2026-01-02 10:00:00");
        put("sms_boxsending", "CRM", "r1", "s2", "hello d", "2026-01-02 10:00:00");
        put("sms_boxsending", "CRM", "r1", "s1", "bye e", "2026-01-02 10:00:00");
        put("sms_boxsending", "CRM", "r1", "s1", "hello f", "2026-01-01 10:00:00");
        put("sms_boxsending", "CRM", "r1", "s1", "hello g", "2026-01-05 10:00:00");
        put("sms_boxsending", "EBID", "r1", "s1", "hello h", "2026-01-02 10:00:00");
    }

    private static final SendingBean FILTER = bean("r1", "s1", "ello", "2026-01-02 00:00:00", "2026-01-04 00:00:00");
    /**
     * Empty and blank strings count as no criterion, so this filter keeps every CRM row.
     */
    private static final SendingBean BLANK = bean("", " ", "", " ", null);

    @Test
    public void getSendingFiltersAndGivesTheNewestFirst() throws Exception {
        putFilterRows();
        assertEquals(Arrays.asList("hello b", "hello a"), contents(sm.getSending(FILTER, 1, 10, "sm", "CRM")));
        // Order follows insertion, newest first, not inserttime: f, stamped on the 1st, comes
        // before e, stamped on the 2nd.
        assertEquals(Arrays.asList("hello g", "hello f", "bye e", "hello d", "hello c", "hello b", "hello a"),
                contents(sm.getSending(BLANK, 1, 10, "sm", "CRM")));
    }

    @Test
    public void countSendingCountsWhatTheFilterMatches() throws Exception {
        putFilterRows();
        assertEquals(Long.valueOf(2), sm.countSending(FILTER, "sms_boxsending", "sm", "CRM"));
        // The count is seven, not eight, because hello h belongs to EBID.
        assertEquals(Long.valueOf(7), sm.countSending(BLANK, "sms_boxsending", "sm", "CRM"));
    }

    @Test
    public void getSendingGivesTheSecondPage() throws Exception {
        for (int i = 1; i <= 15; i++) put("sms_boxsending", "CRM", "r", "s", "m" + i, null);
        // The second argument is a start row counted from 1. Newest first, the rows run from m15
        // to m1, so rows 6 to 10 are m10 to m6.
        assertEquals(Arrays.asList("m10", "m9", "m8", "m7", "m6"), contents(sm.getSending(null, 6, 5, "sm", "CRM")));
    }

    @Test
    public void getSendedAndGetSendDefailReadOnlyTheirOwnBox() throws Exception {
        put("sms_boxsending", "CRM", "r", "s", "queued", null);
        put("sms_boxsended", "CRM", "r", "s", "sent", null);
        put("sms_boxsendedfail", "CRM", "r", "s", "failed", null);
        // Each reader sees only its own box, even though all three boxes hold a CRM row.
        assertEquals(Arrays.asList("sent"), contents(sm.getSended(null, 1, 10, "sm", "CRM")));
        assertEquals(Arrays.asList("failed"), contents(sm.getSendDefail(null, 1, 10, "sm", "CRM")));
    }
}

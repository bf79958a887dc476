/*
 * Pins two behaviours of SQLHelper. getInsertSql must turn a bean into a parameterised insert that
 * leaves out the excluded properties. Running main must add exactly one user_tab row, counted on
 * an sm connection before and after.
 */
package com.alnonor.business.util.jdbc.helper;

import com.alnonor.business.sms.bean.SendingBean;
import com.alnonor.business.util.jdbc.connection.DBConnectionManager;
import org.junit.Test;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class SQLHelperTest {
    @Test
    public void getInsertSqlLeavesOutExcludedFieldsWithOneMarkPerParam() {
        SendingBean bean = new SendingBean();
        bean.setAppid("CRM");
        bean.setSendtime("2026-01-01 00:00:00");
        // The exclusion list is comma-separated and may end with a comma.
        Map map = SQLHelper.getInsertSql(bean, "t", "inserttimeEnd,content,");
        assertEquals("insert into t (appid, inserttime, receiver, sender, sendtime) values(?, ?, ?, ?, ?)", map.get("sql"));
        // Unset properties still yield a null parameter, so the values list keeps one mark for
        // each named column.
        assertEquals(Arrays.asList("CRM", null, null, null, "2026-01-01 00:00:00"), map.get("params"));
    }

    @Test
    public void mainAddsOneRowToUserTab() throws Exception {
        DBConnectionManager dbcm = DBConnectionManager.getInstance();
        Connection con = dbcm.getConnection("sm");
        int before = SQLHelper.getCount("select count(*) from user_tab", con);
        SQLHelper.main(new String[0]);
        assertEquals(before + 1, SQLHelper.getCount("select count(*) from user_tab", con));
        dbcm.freeConnection("sm", con);
    }
}

/*
 * Checks on the sm data source that a connection given back with freeConnection is the very object
 * that the next getConnection for that name returns.
 */
package com.alnonor.business.util.jdbc.connection;

import org.junit.Test;

import java.sql.Connection;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class DBConnectionManagerTest {
    @Test
    public void freedConnectionIsHandedOutAgain() {
        DBConnectionManager dbcm = DBConnectionManager.getInstance();
        Connection con = dbcm.getConnection("sm");
        assertNotNull(con);
        dbcm.freeConnection("sm", con);
        assertSame(con, dbcm.getConnection("sm"));
    }
}

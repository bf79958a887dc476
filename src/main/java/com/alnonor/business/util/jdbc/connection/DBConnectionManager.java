/*
 * Hands out JDBC connections per data source name from one eagerly created instance, whose
 * settings are read once when the class initialises. getConnection reuses the oldest returned
 * connection for that name, or opens a new one from the name's url, user and password entries.
 * freeConnection puts a connection back on that name's list. Both methods lock the instance, which
 * guards the shared map and its lists. A caller must return a connection under the same name it
 * was taken with.
 */
package com.alnonor.business.util.jdbc.connection;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

/**
 * <p>Description:按数据源名称管理的数据库连接池,单例模式。设置来自classpath中的db.properties:
 * &lt;name&gt;.url、&lt;name&gt;.user、&lt;name&gt;.password</p>
 */
public class DBConnectionManager {
    private static final DBConnectionManager instance = new DBConnectionManager();
    private final Properties props = new Properties();
    //每个数据源的空闲连接
    private final Map<String, LinkedList<Connection>> freeConnections = new HashMap<String, LinkedList<Connection>>();

    private DBConnectionManager() {
        try {
            InputStream in = DBConnectionManager.class.getResourceAsStream("/db.properties");
            // An IOException is only printed, so the instance is still created and later
            // connection attempts use whatever settings were loaded.
            props.load(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static DBConnectionManager getInstance() {
        return instance;
    }
    /**
     * 取得数据源的一个空闲连接,没有空闲连接时按设置新建一个
     * @param name 数据源名称
     * @return 连接,失败时为null
     */
    public synchronized Connection getConnection(String name) {
        LinkedList<Connection> free = freeConnections.get(name);
        if (free != null && !free.isEmpty()) {
            return free.removeFirst();
        }
        try {
            return DriverManager.getConnection(props.getProperty(name + ".url"),
                    props.getProperty(name + ".user"), props.getProperty(name + ".password"));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 将连接还给数据源,留给下一个调用者
     */
    public synchronized void freeConnection(String name, Connection con) {
        LinkedList<Connection> free = freeConnections.get(name);
        if (free == null) {
            free = new LinkedList<Connection>();
            freeConnections.put(name, free);
        }
        free.add(con);
    }
}

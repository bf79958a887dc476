package com.alnonor.business.util.jdbc.helper;

import com.alnonor.business.sms.bean.SendingBean;
import com.alnonor.business.util.jdbc.connection.DBConnectionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title: the SQL helper class
 * </p>
 * <p>
 * Description: insert, get count and separate page data
 * </p>
 */

public class SQLHelper {
	/**
	 * 
	 * @param bean
	 *            java bean object
	 * @param table
	 *            target table name
	 * @param exclude
	 *            comma separated field names to leave out, may be null
	 * @return the map : {String sql, ArrayList params} String sql : insert sql
	 *         ArrayList params : value in object
	 */
	public static Map getInsertSql(Object bean, String table,String exclude) {
		String sql = "insert into " + table + " (";
		String values = "";

		ArrayList params = new ArrayList();
		Map map = new HashMap();
		Class beanClass = bean.getClass();
		// Every declared field of the bean's own class becomes a column. Inherited fields are not
		// included, and each field needs a public get-method named after it.
		Field[] fields = beanClass.getDeclaredFields();
		String[] excludes = null;
		if(exclude!=null){
			excludes   =  exclude.split(",");
		}
		
		try {
			for (int i = 0; i < fields.length; i++) {
				String fieldname = fields[i].getName();
				
				// ignore the fields listed in the exclude array
				if(!isExcludeField(fieldname,excludes)){
					// params.isEmpty() tells whether this is the first column, so that no leading
					// comma is written. It stays true until the first value is added.
					if (params.isEmpty())sql += fieldname ;else sql += ", " + fieldname;
					
					// read the value through the bean's getter
					String methodname = getMethodName(fieldname, "get");
					Method method = beanClass.getMethod(methodname);
					Object fieldvalue = method.invoke(bean);
					if (params.isEmpty())values +="?"; else values += ", ?";
					params.add(fieldvalue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sql += ") values(" + values + ")";
		map.put("sql", sql);
		map.put("params", params);
		return map;
	}
	
	private static boolean isExcludeField(String name,String[] exclude){
		boolean flag = false;
			if(name!=null && exclude !=null){
				for(int i =0;i<exclude.length;i++){
					if(name.equals(exclude[i]))
						flag = true;
				}
			}
			return flag;
	}
	private static String getMethodName(String fieldname, String type) {
		// Capitalises only the first letter, e.g. "sendtime" becomes "getSendtime". An empty name
		// would throw.
		char first = fieldname.charAt(0);
		char upper = Character.toUpperCase(first);
		String methodname = type + upper + fieldname.substring(1);
		return methodname;
	}
	public static void setStatementParameters(PreparedStatement pst,
			Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			Object obj = params[i];
			if (obj == null) {
				// Nulls are bound as CHAR regardless of the real column type.
				pst.setNull(i + 1, Types.CHAR);
				continue;
			}
			if (obj instanceof Date) {
				pst.setDate(i + 1, (Date) obj);
				continue;
			}
			if (obj instanceof Timestamp) {
				pst.setTimestamp(i + 1, (Timestamp) obj);
				continue;
			}
			pst.setObject(i + 1, obj);
		}
	}

	/**
	 * 获取分页数据集合
	 * @param sql 指定的查询sql
	 * @param startNo 开始查询的起始条数
	 * @param maxCount 最多取多少条
	 * @param conn 数据库连接
	 * @return
	 */
	public static ResultSet getData(String sql, int startNo, int maxCount, Connection conn) {
		return getData(sql, new Object[0], startNo, maxCount, conn);
	}

	/**
	 * 获取分页数据集合，sql中的?按顺序由params填充
	 * @param sql 指定的查询sql
	 * @param params 查询参数
	 * @param startNo 开始查询的起始条数
	 * @param maxCount 最多取多少条
	 * @param conn 数据库连接
	 * @return the rows, or null when the query fails; the caller closes the result set and its
	 *         statement
	 */
	public static ResultSet getData(String sql, Object[] params, int startNo, int maxCount, Connection conn) {
		ResultSet rs = null;
		try {
			// The scrollable cursor is required by the first/relative calls below.
			PreparedStatement pstat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			setStatementParameters(pstat, params);
			// maxRows caps the total rows read from the start of the result, so it reaches the
			// last row wanted, startNo - 1 + maxCount.
			pstat.setMaxRows(startNo - 1 + maxCount);
			rs = pstat.executeQuery();
			// first() then relative(startNo-2) places the cursor just before row startNo, so the
			// caller's first next() lands on it. For example, startNo 1 gives relative(-1), back
			// to before the first row. startNo is therefore 1-based.
			rs.first();
			rs.relative(startNo-2);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rs;
	}
	/**
	 * 获取满足条件的查询总数
	 * @param sql 查询的语句
	 * @param conn 查询的连接
	 * @return
	 */
	public static int getCount(String sql,Connection conn){
		return getCount(sql, new Object[0], conn);
	}

	/**
	 * 获取满足条件的查询总数，sql中的?按顺序由params填充
	 * @param sql 查询的语句
	 * @param params 查询参数
	 * @param conn 查询的连接
	 * @return
	 */
	public static int getCount(String sql,Object[] params,Connection conn){
		int result=0;
		try {
			// The first column of the first row is taken as the count.
			PreparedStatement pstat = conn.prepareStatement(sql);
			setStatementParameters(pstat, params);
			ResultSet rs=pstat.executeQuery();
			if (rs.next()) {
				result=rs.getInt(1);
			}
			rs.close();
			pstat.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * To get the insert sql and corresponding value 
	 * @param args
	 * @throws SQLException
	 */
	public static void main(String[] args) throws SQLException {
		SendingBean user = new SendingBean();
		Map map = SQLHelper.getInsertSql(user, "user_tab", null);
		String sql = (String) map.get("sql");
		ArrayList params = (ArrayList) map.get("params");
		Connection conn = DBConnectionManager.getInstance().getConnection("sm");
		PreparedStatement pstmt = conn.prepareStatement(sql);
		SQLHelper.setStatementParameters(pstmt, params.toArray());
		pstmt.execute();
		pstmt.close();
		conn.close();
	}
}

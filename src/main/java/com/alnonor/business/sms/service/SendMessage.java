package com.alnonor.business.sms.service;

import com.alnonor.business.sms.bean.SendingBean;
import com.alnonor.business.util.jdbc.connection.DBConnectionManager;
import com.alnonor.business.util.jdbc.helper.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>Description:手机短信发送的Service,单例模式</p>
 */
public class SendMessage {
    public static final String APP_CRM = "CRM";
    public static final String APP_EBID = "EBID";
    //最大重发次数
    public static final int RETRYTIMES = 3;
    //短信发送默认使用的数据源名称
    public static final  String DEFAULT_DS= "sm";

    /**
     * Lazily created on first call. The null check is repeated inside the lock, so two threads
     * arriving together share one instance.
     */
    private static volatile SendMessage instance=null;
    public static SendMessage getInstance(){
        if(instance==null){
            synchronized(SendMessage.class){
                if(instance==null)instance=new SendMessage();
            }
        }
        return instance;
    }
    /**
     * 发送短信的方法，将短信内容放入发件箱
     * @param sendingBeanList
     * @throws SQLException 
     */
    public void doSend(List<SendingBean>sendingBeanList) throws SQLException{
    	// Sends through the DEFAULT_DS data source.
    	doSend(sendingBeanList,DEFAULT_DS);
    }
    public void doSend(List<SendingBean>sendingBeanList,String dsName) throws SQLException{
   
    	DBConnectionManager dbcm=DBConnectionManager.getInstance();
    	Connection con=dbcm.getConnection(dsName);
    	PreparedStatement pstmt=null;
    	// inserttimeEnd is a query-only upper bound and has no column in sms_boxsending, so it is
    	// left out of the generated insert. The trailing comma is harmless because split drops
    	// trailing empty strings.
    	String exclude="inserttimeEnd,";
    	for(SendingBean sendingBean:sendingBeanList){
    		// An empty sendtime becomes now, written to the bean before its insert is built.
    		String sendtime=sendingBean.getSendtime();
    		if(sendtime==null||sendtime.equals("")){
				SimpleDateFormat dateFm=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sendtime=dateFm.format(new Date());
				sendingBean.setSendtime(sendtime);
    		}
    		Map map=SQLHelper.getInsertSql(sendingBean,"sms_boxsending",exclude);
    		String sql=(String)map.get("sql");
    		ArrayList params=(ArrayList)map.get("params");
    		// A new statement is prepared for each bean and closed once its insert has run.
    		try{
    			pstmt=con.prepareStatement(sql);
    			SQLHelper.setStatementParameters(pstmt,params.toArray());
    			// Each bean is inserted on its own. If a later insert throws, the earlier rows
    			// stay and the connection goes back to the pool before the error is passed on.
    			pstmt.execute();
    		}catch(SQLException e){
    			dbcm.freeConnection(dsName,con);
    			throw e;
    		}finally{
    			if(pstmt!=null)pstmt.close();
    		}
    	}
    	// Reached only when every insert succeeds. An empty list simply borrows the connection and
    	// returns it.
    	dbcm.freeConnection(dsName,con);
    }
    /**
     * 按条件查询发件箱的短信
     * @param bean，需要查询的条件，receiver、sender全字段匹配，content模糊匹配，inserttime、inserttimeEnd为时间范围，形式如下：yyyy-MM-dd HH:mm:ss
     * @param startNo,从第几条记录开始获取
     * @param maxCount,获取多少条数据
     * @param dsName,数据源名称
     * @return 从中获得的SendingBean的集合
     */
    public List<SendingBean> getSending(SendingBean bean,int startNo,int maxCount,String dsName,String appid){
    	return querySending(bean,startNo,maxCount,"sms_boxsending",dsName,appid);
    }
    /**
     * 按照条件获取发件箱中已发送的短信
     * @param bean,需要查询的条件，receiver、sender全字段匹配，content模糊匹配，inserttime、inserttimeEnd为时间范围，形式如下：yyyy-MM-dd HH:mm:ss
     * @param startNo,从第几条记录开始获取
     * @param maxCount,获取多少条数据
     * @param dsName,数据源名称
     * @param appid,应用名称
     * @return
     */
    public List getSended(SendingBean bean, int startNo, int maxCount, String dsName, String appid){
    	return querySending(bean,startNo,maxCount,"sms_boxsended",dsName,appid);
    }
    /**
     * 按照条件获取发件箱中发送失败的短信
     * @param bean,需要查询的条件，receiver、sender全字段匹配，content模糊匹配，inserttime、inserttimeEnd为时间范围，形式如下：yyyy-MM-dd HH:mm:ss
     * @param startNo,从第几条记录开始获取
     * @param maxCount,获取多少条数据
     * @param dsName,数据源名称
     * @param appid,应用名称
     * @return
     */
    public List getSendDefail(SendingBean bean, int startNo, int maxCount, String dsName, String appid){
    	return querySending(bean,startNo,maxCount,"sms_boxsendedfail",dsName,appid);
    }
    /**
     * 按照条件获取数据
     * @param bean
     * @param tableName 发件箱、已发、失败箱信息的表名
     * @param startNo,从第几条记录开始获取
     * @param maxCount,获取多少条数据
     * @param dsName,数据源名称
     * @param appid,应用名称
     * @return
     */
    private List<SendingBean> querySending(SendingBean bean,int startNo,int maxCount,String tableName,String dsName,String appid){
    	// Always filters on appid. A null appid binds as SQL NULL, and "appid = NULL" matches no
    	// row.
    	List<SendingBean>result=new ArrayList<SendingBean>();
    	List<Object>params=new ArrayList<Object>();
    	// The table name is concatenated, not bound, so callers must pass one of the fixed box
    	// table names.
    	StringBuffer sb=new StringBuffer("select appid,content,inserttime,receiver,sender,sendtime from ");
    	sb.append(tableName).append(" where appid=?");
    	params.add(appid);
    	if(bean!=null){
    		// Blank or whitespace-only criteria are skipped. Non-blank values are bound as given,
    		// without trimming.
    		if(bean.getReceiver()!=null&&!bean.getReceiver().trim().equals("")){
    			sb.append(" and receiver=?");
    			params.add(bean.getReceiver());
    		}
    		if(bean.getSender()!=null&&!bean.getSender().trim().equals("")){
    			sb.append(" and sender=?");
    			params.add(bean.getSender());
    		}
    		if(bean.getContent()!=null&&!bean.getContent().trim().equals("")){
    			sb.append(" and content like ?");
    			// Content matches anywhere, e.g. "abc" becomes "%abc%". Any % or _ typed by the
    			// user still acts as a wildcard.
    			params.add("%"+bean.getContent()+"%");
    		}
    		if(bean.getInserttime()!=null&&!bean.getInserttime().trim().equals("")){
    			sb.append(" and inserttime >= ?");
    			params.add(bean.getInserttime());
    		}
    		if(bean.getInserttimeEnd()!=null&&!bean.getInserttimeEnd().trim().equals("")){
    			sb.append(" and inserttime <= ?");
    			params.add(bean.getInserttimeEnd());
    		}
    	}
    	// Newest rows come first, assuming id grows with insertion. startNo and maxCount page over
    	// this order.
    	sb.append(" order by id desc ");
    	DBConnectionManager dbcm=DBConnectionManager.getInstance();
    	Connection con=dbcm.getConnection(dsName);
    	ResultSet rs=SQLHelper.getData(sb.toString(),params.toArray(),startNo,maxCount,con);
    	try {
			// rs is null when getData failed; its error is printed there and no rows are given.
			while(rs!=null&&rs.next()){
				SendingBean b=new SendingBean();
				b.setAppid(rs.getString("appid"));
				b.setContent(rs.getString("content"));
				b.setInserttime(rs.getString("inserttime"));
				b.setReceiver(rs.getString("receiver"));
				b.setSender(rs.getString("sender"));
				b.setSendtime(rs.getString("sendtime"));
				result.add(b);
			}
			if(rs!=null){
				rs.close();
				// getData leaves its statement open for the rows to be read, so it is closed here.
				rs.getStatement().close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	// The connection goes back to the pool only after the rows are read.
    	dbcm.freeConnection(dsName,con);
    	return result;
    }
    /**
     * Builds the same filter as querySending without the ordering, so the count matches the rows
     * that paging walks. tableName is concatenated the same way.
     */
    public Long countSending(SendingBean bean,String tableName,String dsName,String appid){
    	List<Object>params=new ArrayList<Object>();
    	StringBuffer sb=new StringBuffer("select count(*) from ");
    	sb.append(tableName).append(" where appid=?");
    	params.add(appid);
    	if(bean!=null){
    		if(bean.getReceiver()!=null&&!bean.getReceiver().trim().equals("")){
    			sb.append(" and receiver=?");
    			params.add(bean.getReceiver());
    		}
    		if(bean.getSender()!=null&&!bean.getSender().trim().equals("")){
    			sb.append(" and sender=?");
    			params.add(bean.getSender());
    		}
    		if(bean.getContent()!=null&&!bean.getContent().trim().equals("")){
    			sb.append(" and content like ?");
    			params.add("%"+bean.getContent()+"%");
    		}
    		if(bean.getInserttime()!=null&&!bean.getInserttime().trim().equals("")){
    			sb.append(" and inserttime >= ?");
    			params.add(bean.getInserttime());
    		}
    		if(bean.getInserttimeEnd()!=null&&!bean.getInserttimeEnd().trim().equals("")){
    			sb.append(" and inserttime <= ?");
    			params.add(bean.getInserttimeEnd());
    		}
    	}
    	DBConnectionManager dbcm=DBConnectionManager.getInstance();
    	Connection con=dbcm.getConnection(dsName);
    	int count=SQLHelper.getCount(sb.toString(),params.toArray(),con);
    	dbcm.freeConnection(dsName,con);
    	// The count is 0 both when no rows match and when the query fails.
    	return new Long(count);
    }
}

/*
 * Static helpers that handle JDBC connection, statement and result-set housekeeping so that
 * callers don't have to deal with SQLException themselves. The close methods, rollback,
 * setAutoCommit and isClosed log any failure at fatal level and swallow it. The two execute
 * helpers and commit let the exception reach the caller. The compound close methods release the
 * result set, then the statement, then the connection, and each step checks for null, so partly
 * opened resources can be released from a finally block.
 */
package com.sysavio.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBUtils {

	private static final Log log = LogFactory.getLog(DBUtils.class);
	
	/**
	 * Reports true when the driver says the connection is closed. It also reports true when the
	 * check itself throws with a message containing "close" in any letter case. Any other failure
	 * is logged and reported as open (false).
	 */
	public static boolean isClosed(Connection conn) {
		boolean isClosed = false;
		try {
			isClosed = conn.isClosed();
		} catch (Exception sqlEx) {
            if (sqlEx.getMessage().toUpperCase().contains("CLOSE")) {
                isClosed = true;
            } else {
                isClosed = false;
                log.fatal("Error while checking close status for connection:", sqlEx);
            }
        }
		return isClosed;
	}
	
	public static void setAutoCommit(Connection con, boolean autocommitFlag) {
		if (con != null) {
			try {
				con.setAutoCommit(autocommitFlag);				
			} catch (SQLException sqlEx) {
			      log.fatal("Error while setting auto commit for connection", sqlEx);				
			}
		}
	}
	
	/**
	 * Closing is tried once, and a failure is logged rather than rethrown, so a finally block that
	 * calls this still completes.
	 */
	public static void close(Connection con){			
		if(con != null){
			try {
				con.close();
				con = null;
			} catch (SQLException sqlEx) {
			      log.fatal("Error while closing connection", sqlEx);				
			}
		}
	}
 
	/**
	 * Order matters here: the result set and statement are released before the connection that
	 * owns them.
	 */
	public static void close( Connection con, ResultSet rs, PreparedStatement stmnt) {
		close(rs, stmnt);
		close(con);
	}
	
	public static void close( Statement stmnt) {
		if (stmnt != null) {
			try {
				stmnt.close();				
			} catch (SQLException sqlEx) {
			      log.fatal("Error while closing statement", sqlEx);				
			}
		}
	}
 
	public static void close( ResultSet rs, Statement stmnt) {
		if (rs != null) {
			try {
				rs.close();				
			} catch (SQLException sqlEx) {
			      log.fatal("Error while closing result set", sqlEx);				
			}
		}
		close(stmnt);
	}

	/**
	 * Runs one SQL string without parameters. The statement is closed in finally even when
	 * execution throws, and the SQLException still propagates afterwards.
	 */
	public static void executeUpdateStatement(Connection conn, String updateStatement) throws SQLException {
		Statement stmt = null;
		
		try {
			stmt = conn.createStatement();		
			stmt.executeUpdate(updateStatement);
		} finally {
			close(stmt);
		}
	}
	
	/**
	 * Works like executeUpdateStatement but prepares the string as a call, so the statement is
	 * closed whether execute succeeds or throws.
	 */
	public static void executeCallableStatement(Connection conn, String sqlStatement) throws SQLException {
		CallableStatement callableStatement = null;
		try {
			callableStatement = conn.prepareCall(sqlStatement);
			callableStatement.execute();
		} finally {
			close(callableStatement);
		}
	}
	
    /**
     * A null connection is ignored, and failures are logged and swallowed, so a caller already in
     * an error path keeps its original exception.
     */
    public static void rollback( Connection conn) {
        try {
        	if (conn != null) {
            	conn.rollback();        		
        	}
        } catch (SQLException sqlEx) {
            log.fatal("Error while rollback:", sqlEx);
        }
    }
    
    /**
     * Unlike rollback, a failed commit is logged and then rethrown, so the caller learns that the
     * transaction did not complete.
     */
    public static void commit(Connection conn) throws SQLException {
        try {
        	conn.commit();        		
        } 
        catch (SQLException sqlEx) {
            log.fatal("Error while rollback:", sqlEx);
            throw sqlEx;
        }
    }

}

package org.mitre.implus;

import java.sql.*;
import java.util.HashMap;

/**
 * A pooled connection: delegates to the driver's connection; close() hands it back to the pool.
 */
public class JDCConnection implements Connection {
	private final Connection conn;
	private final JDCConnectionPool pool;
	private boolean inUse = false;
	private final HashMap<String, PreparedStatement> statements = new HashMap<String, PreparedStatement>();

	public JDCConnection(Connection conn, JDCConnectionPool pool) {
		this.conn = conn;
		this.pool = pool;
	}

	public synchronized boolean lease() {
		if (inUse)
			return false;
		inUse = true;
		return true;
	}

	public synchronized void expireLease() {
		inUse = false;
	}

	public Connection getConnection() {
		return conn;
	}

	public PreparedStatement getPreparedStatement(String sql, boolean rePrepare) throws SQLException {
		PreparedStatement ps = statements.get(sql);
		if (ps == null || rePrepare || ps.isClosed()) {
			ps = conn.prepareStatement(sql);
			statements.put(sql, ps);
		}
		return ps;
	}

	public void close() throws SQLException {
		pool.returnConnection(this);
	}

	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}

	public void abort(java.util.concurrent.Executor a0) throws SQLException { conn.abort(a0); }
	public void clearWarnings() throws SQLException { conn.clearWarnings(); }
	public void commit() throws SQLException { conn.commit(); }
	public Array createArrayOf(String a0, Object[] a1) throws SQLException { return conn.createArrayOf(a0, a1); }
	public Blob createBlob() throws SQLException { return conn.createBlob(); }
	public Clob createClob() throws SQLException { return conn.createClob(); }
	public NClob createNClob() throws SQLException { return conn.createNClob(); }
	public SQLXML createSQLXML() throws SQLException { return conn.createSQLXML(); }
	public Statement createStatement() throws SQLException { return conn.createStatement(); }
	public Statement createStatement(int a0, int a1) throws SQLException { return conn.createStatement(a0, a1); }
	public Statement createStatement(int a0, int a1, int a2) throws SQLException { return conn.createStatement(a0, a1, a2); }
	public Struct createStruct(String a0, Object[] a1) throws SQLException { return conn.createStruct(a0, a1); }
	public boolean getAutoCommit() throws SQLException { return conn.getAutoCommit(); }
	public String getCatalog() throws SQLException { return conn.getCatalog(); }
	public java.util.Properties getClientInfo() throws SQLException { return conn.getClientInfo(); }
	public String getClientInfo(String a0) throws SQLException { return conn.getClientInfo(a0); }
	public int getHoldability() throws SQLException { return conn.getHoldability(); }
	public DatabaseMetaData getMetaData() throws SQLException { return conn.getMetaData(); }
	public int getNetworkTimeout() throws SQLException { return conn.getNetworkTimeout(); }
	public String getSchema() throws SQLException { return conn.getSchema(); }
	public int getTransactionIsolation() throws SQLException { return conn.getTransactionIsolation(); }
	public java.util.Map<String, Class<?>> getTypeMap() throws SQLException { return conn.getTypeMap(); }
	public SQLWarning getWarnings() throws SQLException { return conn.getWarnings(); }
	public boolean isReadOnly() throws SQLException { return conn.isReadOnly(); }
	public boolean isValid(int a0) throws SQLException { return conn.isValid(a0); }
	public boolean isWrapperFor(Class<?> a0) throws SQLException { return conn.isWrapperFor(a0); }
	public String nativeSQL(String a0) throws SQLException { return conn.nativeSQL(a0); }
	public CallableStatement prepareCall(String a0) throws SQLException { return conn.prepareCall(a0); }
	public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException { return conn.prepareCall(a0, a1, a2); }
	public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException { return conn.prepareCall(a0, a1, a2, a3); }
	public PreparedStatement prepareStatement(String a0) throws SQLException { return conn.prepareStatement(a0); }
	public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException { return conn.prepareStatement(a0, a1); }
	public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException { return conn.prepareStatement(a0, a1); }
	public PreparedStatement prepareStatement(String a0, int a1) throws SQLException { return conn.prepareStatement(a0, a1); }
	public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException { return conn.prepareStatement(a0, a1, a2); }
	public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException { return conn.prepareStatement(a0, a1, a2, a3); }
	public void releaseSavepoint(Savepoint a0) throws SQLException { conn.releaseSavepoint(a0); }
	public void rollback() throws SQLException { conn.rollback(); }
	public void rollback(Savepoint a0) throws SQLException { conn.rollback(a0); }
	public void setAutoCommit(boolean a0) throws SQLException { conn.setAutoCommit(a0); }
	public void setCatalog(String a0) throws SQLException { conn.setCatalog(a0); }
	public void setClientInfo(java.util.Properties a0) throws SQLClientInfoException { conn.setClientInfo(a0); }
	public void setClientInfo(String a0, String a1) throws SQLClientInfoException { conn.setClientInfo(a0, a1); }
	public void setHoldability(int a0) throws SQLException { conn.setHoldability(a0); }
	public void setNetworkTimeout(java.util.concurrent.Executor a0, int a1) throws SQLException { conn.setNetworkTimeout(a0, a1); }
	public void setReadOnly(boolean a0) throws SQLException { conn.setReadOnly(a0); }
	public Savepoint setSavepoint() throws SQLException { return conn.setSavepoint(); }
	public Savepoint setSavepoint(String a0) throws SQLException { return conn.setSavepoint(a0); }
	public void setSchema(String a0) throws SQLException { conn.setSchema(a0); }
	public void setTransactionIsolation(int a0) throws SQLException { conn.setTransactionIsolation(a0); }
	public void setTypeMap(java.util.Map<String, Class<?>> a0) throws SQLException { conn.setTypeMap(a0); }
	public <T> T unwrap(Class<T> a0) throws SQLException { return conn.unwrap(a0); }
}

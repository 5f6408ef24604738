package org.mitre.implus;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * DB's pool: grows on demand, hands out a free connection and takes it back.
 */
public class JDCConnectionPool {
	private final ArrayList<JDCConnection> connections = new ArrayList<JDCConnection>();
	private final String url, user, password;

	public JDCConnectionPool(String url, String user, String password, String driver) {
		this.url = url;
		this.user = user;
		this.password = password;
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			System.err.println("JDCConnectionPool: no driver " + driver);
		}
	}

	public synchronized JDCConnection getConnection() throws SQLException {
		for (JDCConnection c : connections) {
			if (c.lease())
				return c;
		}
		Connection conn = DriverManager.getConnection(url, user, password);
		JDCConnection c = new JDCConnection(conn, this);
		c.lease();
		connections.add(c);
		return c;
	}

	public synchronized void returnConnection(JDCConnection conn) {
		conn.expireLease();
	}

	/** A statement for sql on conn, kept per connection unless rePrepare asks for a new one. */
	public PreparedStatement getPreparedStatement(Connection conn, String sql, boolean rePrepare) throws SQLException {
		return ((JDCConnection) conn).getPreparedStatement(sql, rePrepare);
	}

	/** Closes every connection. */
	public synchronized void exit() {
		for (JDCConnection c : connections) {
			try {
				c.getConnection().close();
			} catch (SQLException e) {
				System.err.println("JDCConnectionPool: " + e);
			}
		}
		connections.clear();
	}
}

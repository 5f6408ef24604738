/*
 * Builds a digest surrogate by rerunning a relational object's stored SQL and summarizing the rows
 * into a PLUSDigest that takes over the object's id, name and other fields. The object must be a
 * PLUSRelational whose query returns at least three columns. The pooled connection is returned in
 * the finally block.
 */
package org.mitre.implus.surrogate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.mitre.e549.digests.Digest;
import org.mitre.e549.digests.Surrogates;
import org.mitre.implus.DB;
import org.mitre.implus.PLUSException;
import org.mitre.implus.extensions.GenericDigestDistanceFunction;
import org.mitre.implus.plusobject.PLUSDigest;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSRelational;
import org.mitre.implus.user.User;

/**
 * The surrogate of a PLUSTable: a PLUSDigest (with the table's id) of the rows of the
 * table's SQL, clustered by Surrogates.createSurrogate with GenericDigestDistanceFunction at
 * privacy 0.8; columns 1 and 3, which that function compares, are the quasi identifiers.
 */
public class DigestSurrogateFunction extends SurrogateGeneratingFunction {
	public PLUSObject generateSurrogate(PLUSObject object, User user) throws PLUSException, SQLException {
		Connection c = DB.conn.getJDBCConnection();
		try {
			String sql = ((PLUSRelational) object).getResultOfSQL();
			Statement stmt = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet data = stmt.executeQuery(sql);
			Set<String> quasiIds = new HashSet<String>();
			// The set holds column names, not positions, and column 3 must exist in the query's
			// result.
			quasiIds.add(data.getMetaData().getColumnName(1));
			quasiIds.add(data.getMetaData().getColumnName(3));
			Digest digest = Surrogates.createSurrogate(data, new GenericDigestDistanceFunction(), 0.8, quasiIds);
			stmt.close();

			PLUSDigest d = new PLUSDigest(object.getName(), digest);
			// copy overwrites every base field, subtype and surrogate detail included, so the
			// digest subtype and the detail are set after it.
			d.copy(object);
			d.setObjectSubtype("digest");
			SurrogateQuality quality = new SurrogateQuality();
			// The cluster count from digest.size() tells the user how coarse the summary is.
			quality.put("completeness", "rows summarized as " + digest.size() + " clusters");
			d.setSurrogateDetail(new SurrogateDetail(quality, new SignPost("Data owner", "Ask the owner for the rows")));
			return d;
		} finally {
			DB.conn.returnConnection(c);
		}
	}
}

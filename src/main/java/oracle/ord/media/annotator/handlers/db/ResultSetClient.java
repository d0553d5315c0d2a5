package oracle.ord.media.annotator.handlers.db;

import java.sql.ResultSet;

/**
 * Receives the result set of each query that JDBCAdapter runs for it.
 */
public interface ResultSetClient
{
    public void useResultSet(ResultSet rs);
}

// Stand-in for the host program's framework (package dec, in no registry): the database access of
// the server mode, a JDBC connection opened from the settings dbUrl, dbUser and dbPassword.
package dec;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public abstract class DECDbAccessRoot
{
  public long _decId;
  protected Connection _conn;

  public void connectDB2(long decId, int option)
  {
    _decId = decId;
    try
    {
      _conn = DriverManager.getConnection(Params.getProperty("dbUrl", null),
        Params.getProperty("dbUser", ""), Params.getProperty("dbPassword", ""));
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public void trace(String what, long ms)
  {
    if ("D".equals(Params.getProperty("trace", "N")))
    {
      System.err.println(what + " " + ms + " ms");
    }
  }

  public void close()
  {
    try
    {
      if (_conn != null)
      {
        _conn.close();
      }
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }
}

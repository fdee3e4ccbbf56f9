package seltevo.billing.server.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Stand-in for the billing server's SetupData: key=value settings read from a file on the
 * class path, and a small pool of connections to the database that they name.
 */
public class SetupData
{
private Properties values = new Properties();
private LinkedList<Connection> pool = new LinkedList<Connection>();
private String name;

public SetupData(String name)
  {
  this.name = name;
  try(InputStream in = SetupData.class.getClassLoader().getResourceAsStream(name))
    {
    values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
  catch(Exception ex)
    {
    throw new IllegalStateException("Can't read setup " + name, ex);
    }
  }

public void setName(String name)
  {
  this.name = name;
  }

public Object getValue(String key, Object defaultValue)
  {
  Object value = values.getProperty(key);
  return (value == null) ? defaultValue : value;
  }

public String getStringValue(String key, String defaultValue)
  {
  return values.getProperty(key, defaultValue);
  }

public synchronized Connection getDBConnectionFromPool()
  {
  try
    {
    while(!pool.isEmpty())
      {
      Connection con = pool.removeFirst();
      if(con.isValid(2))
        return con;
      }
    return DriverManager.getConnection(values.getProperty("db.url"),
      values.getProperty("db.user"), values.getProperty("db.pswd"));
    }
  catch(SQLException ex)
    {
    throw new IllegalStateException(name + ": no database connection", ex);
    }
  }

public synchronized void returnConToPool(Connection con)
  {
  if(con != null)
    pool.addLast(con);
  }
}

/*
 * Gives every test class one running server and one direct JDBC connection, both held in static
 * fields, plus helpers that send GET requests, run SQL and search answers. A subclass passes its
 * mid to the constructor. setUp then opens a new cookie session, reinstalls the module and
 * recreates the contract before each test. load and sell wrap the two admin actions the tests use
 * most.
 */
package seltevo.billing.server.trayinfo;

import seltevo.billing.server.Server;
import seltevo.billing.server.util.SetupData;

import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the stand-in server once on a free port; before each test the module table of mid is
 * made anew and the contract T-<mid> (password secret, balance 150.50) exists.
 */
public abstract class ServerTestBase
{
/**
 * These are static, so later test classes in the same JVM reuse this server instead of starting
 * another.
 */
static String url;
/**
 * This connection reads the same setup file as the server, so test SQL sees the server's tables.
 */
static Connection con;
protected final int mid;
/**
 * The contract row is recreated in every setUp, so its id is read again each time.
 */
protected int cid;
/**
 * The client keeps cookies, so a subscriber login lasts across the calls of one test.
 */
protected HttpClient client;

protected ServerTestBase(int mid)
  {
  this.mid = mid;
  }

@BeforeClass
public static void startServer() throws Exception
  {
  // @BeforeClass runs once per test class; the null check starts the server only the first time.
  if(url == null)
    {
    org.eclipse.jetty.server.Server server = Server.start(0);
    // Port 0 takes any free port, so the actual port is read back from the first connector.
    url = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/";
    con = new SetupData("data.data").getDBConnectionFromPool();
    }
  }

@Before
public void setUp() throws Exception
  {
  client = newSession();
  // Dropping the table first makes install start empty; the uninstall answer is not asserted, so
  // this step passes whether or not a table existed.
  call("executer", "action", "uninstall");
  assertHas(call("executer", "action", "install"), "status=\"ok\"");
  // Deleting before inserting leaves exactly one T-<mid> row for the id lookup below.
  sql("DELETE FROM contract WHERE title='T-" + mid + "'");
  sql("INSERT INTO contract (title, pswd, balance) VALUES ('T-" + mid + "', 'secret', 150.5)");
  try(Statement st = con.createStatement())
    {
    ResultSet rs = st.executeQuery("SELECT id FROM contract WHERE title='T-" + mid + "'");
    rs.next();
    cid = rs.getInt(1);
    }
  }

protected HttpClient newSession()
  {
  // A fresh CookieManager means a separate session, used for a second client or one that is not
  // logged in.
  return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  }

/**
 * GET servlet?name=value...&mid=<mid> in the session of client (a mid given first wins); the
 * answer's text
 */
protected String call(HttpClient session, String servlet, Object... params) throws Exception
  {
  // params must alternate name and value.
  StringBuffer query = new StringBuffer(url).append(servlet).append("?");
  for(int i = 0; i < params.length; i += 2)
    query.append(params[i]).append("=").
      append(URLEncoder.encode(String.valueOf(params[i + 1]), StandardCharsets.UTF_8)).append("&");
  query.append("mid=").append(mid);
  HttpRequest request = HttpRequest.newBuilder(URI.create(query.toString())).build();
  return session.send(request, HttpResponse.BodyHandlers.ofString()).body();
  }

protected String call(String servlet, Object... params) throws Exception
  {
  return call(client, servlet, params);
  }

protected String load(String logins) throws Exception
  {
  return call("executer", "action", "LoadTILogins", "logins", logins);
  }

protected String sell(String logins, String date1, String date2) throws Exception
  {
  // The days value is fixed at 30, which is the act_days the tests check.
  return call("executer", "action", "ActivateTILogins", "logins", logins,
    "date1", date1, "date2", date2, "days", 30);
  }

protected void sql(String query) throws Exception
  {
  try(Statement st = con.createStatement())
    {
    st.executeUpdate(query);
    }
  }

/**
 * Rows are counted by walking the result set, so this works for SHOW TABLES as well as SELECT.
 */
protected int count(String query) throws Exception
  {
  try(Statement st = con.createStatement())
    {
    ResultSet rs = st.executeQuery(query);
    int count = 0;
    while(rs.next())
      count++;
    return count;
    }
  }

/**
 * Each part is a plain substring, so attribute order and escaping must match the served XML
 * exactly.
 */
protected static void assertHas(String answer, String... parts)
  {
  for(String part : parts)
    assertTrue(part + " in " + answer, answer.contains(part));
  }
}

/*
 * Drives the module's admin actions over HTTP and checks both the XML answers and the rows left in
 * trayinfo_login_901. Each test starts from the table and contract T-901 that ServerTestBase sets
 * up. It loads logins through LoadTILogins, then exercises selling, listing, editing or the
 * contract hooks. Effects are confirmed by querying the database directly over the shared
 * connection.
 */
package seltevo.billing.server.trayinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The admin's jobs through /executer.
 */
public class AdminJobsTest extends ServerTestBase
{
/**
 * The table name must match the mid 901 passed to the base constructor; each test class uses its
 * own mid, so their tables stay apart.
 */
private static final String TABLE = "trayinfo_login_901";

public AdminJobsTest()
  {
  super(901);
  }

@Test
public void installCreatesAndUninstallDropsTheTable() throws Exception
  {
  // setUp has already run install, so the table exists here; SHOW TABLES LIKE yields one row per
  // matching table.
  assertEquals(1, count("SHOW TABLES LIKE '" + TABLE + "'"));
  assertHas(call("executer", "action", "uninstall"), "status=\"ok\"");
  assertEquals(0, count("SHOW TABLES LIKE '" + TABLE + "'"));
  }

@Test
public void loadInsertsGoodLinesAndReportsBadAndDuplicateOnes() throws Exception
  {
  // Of the four lines, two are good, "bad line" has no tab-separated pair, and the last repeats
  // login 100, which gives 2 loaded and 2 errors. The answer is matched as XML text, so => appears
  // escaped as =&gt;.
  assertHas(load("100\tp100\n101\tp101\nbad line\n100\tdup"), "Неверная строка: bad line",
    "Не удалось загрузить: 100\tdup", "Успешно загружено =&gt; 2", "Ошибочных строк =&gt; 2");
  // A loaded login is expected to start at status 0 and to keep the password from the second
  // column.
  assertEquals(1, count("SELECT * FROM " + TABLE + " WHERE login=100 AND pswd='p100' AND status=0"));
  // Only the two good lines become rows; the repeated 100 adds no second row.
  assertEquals(2, count("SELECT * FROM " + TABLE));
  }

@Test
public void sellActivatesNumericLoginsStillLoaded() throws Exception
  {
  load("100\tp100\n101\tp101\n102\tp102");
  // The entries are split by a comma and a newline; 101x is not a number and is not sold, so the
  // count is 2.
  assertHas(sell("100, 101x\n102", "01.01.2026", "31.12.2030"), "Активировано логинов: 2");
  // Sold logins get status 1, the period stored as SQL dates, and act_days from the 30 days that
  // sell sends.
  assertEquals(2, count("SELECT * FROM " + TABLE + " WHERE status=1 AND date1='2026-01-01'"
    + " AND date2='2030-12-31' AND act_days=30"));
  // 101 stays loaded at status 0.
  assertEquals(1, count("SELECT * FROM " + TABLE + " WHERE login=101 AND status=0"));
  // a login already sold is not counted again
  assertHas(sell("100", "01.01.2026", "31.12.2030"), "Активировано логинов: 0");
  }

@Test
public void listShowsPagesFilterAndStatus() throws Exception
  {
  StringBuffer logins = new StringBuffer();
  // This makes 31 logins, 100 to 130. The assertions below expect page 1 to end at 129 and page 2
  // to hold 130, which is 30 rows per page.
  for(int login = 100; login <= 130; login++)
    logins.append(login).append("\tp\n");
  load(logins.toString());
  sell("100", "01.01.2026", "31.12.2030");
  // Status 2 with cid binds 101 to contract T-901 directly, so the list shows the contract title
  // for it.
  sql("UPDATE " + TABLE + " SET status=2, cid=" + cid + " WHERE login=101");
  String page1 = call("executer", "action", "GetTILogins", "page", 1);
  // 100 is sold and shows its period with "активен" (active), 101 shows its contract, and the
  // others show "загружен" (loaded).
  assertHas(page1, "pages=\"2\"", "f2=\"01.01.2026 - 31.12.2030\" f3=\"активен\"",
    "f3=\"договор T-901\"", "f1=\"129\"", "f3=\"загружен\"");
  assertFalse(page1.contains("f1=\"130\""));
  assertHas(call("executer", "action", "GetTILogins", "page", 2), "f1=\"130\"");
  // The login parameter narrows the list to that one login.
  String filtered = call("executer", "action", "GetTILogins", "login", 101);
  assertHas(filtered, "f1=\"101\"");
  assertFalse(filtered.contains("f1=\"100\""));
  }

@Test
public void editCreatesUpdatesGetsAndDeletesLogins() throws Exception
  {
  load("100\tp100");
  // With only 100 loaded, the expected free login is 101.
  assertHas(call("executer", "action", "EditTILogins", "command", "freelogin"), "value=\"101\"");
  // No login is sent with id new; the test expects the row to take the free login 101 and the next
  // auto id, 2.
  call("executer", "action", "EditTILogins", "command", "edit", "id", "new", "password", "p101");
  assertEquals(1, count("SELECT * FROM " + TABLE + " WHERE id=2 AND login=101 AND pswd='p101'"));
  // Editing an existing id replaces its password, status, period and act_days; get returns the
  // dates in dd.MM.yyyy again.
  call("executer", "action", "EditTILogins", "command", "edit", "id", 2, "password", "q101",
    "status", 1, "date1", "01.01.2026", "date2", "31.12.2030", "act_days", 5);
  assertHas(call("executer", "action", "EditTILogins", "command", "get", "id", 2), "login=\"101\"",
    "pswd=\"q101\"", "status=\"1\"", "date1=\"01.01.2026\"", "date2=\"31.12.2030\"", "act_days=\"5\"");
  // Deleting id 2 must leave the row of 100 in place.
  call("executer", "action", "EditTILogins", "command", "delete", "id", 2);
  assertEquals(0, count("SELECT * FROM " + TABLE + " WHERE id=2"));
  assertEquals(1, count("SELECT * FROM " + TABLE));
  }

@Test
public void contractHooksSerializeCloseAndDeleteItsLogins() throws Exception
  {
  load("100\tp100\n101\tp101");
  // Only 100 is bound to the contract; 101 stays loaded so the hooks can be seen to leave it
  // alone.
  sql("UPDATE " + TABLE + " SET status=2, cid=" + cid + " WHERE login=100");
  String serialized = call("executer", "action", "serializeContract", "cid", cid);
  assertHas(serialized, "login=\"100\"");
  assertFalse(serialized.contains("login=\"101\""));
  // The close date is sent as dd.MM.yyyy and is expected as date2 of the contract's logins.
  call("executer", "action", "closeContract", "cid", cid, "date", "31.12.2026");
  assertEquals(1, count("SELECT * FROM " + TABLE + " WHERE login=100 AND date2='2026-12-31'"));
  // Deleting the contract removes only its logins; the unbound 101 remains.
  call("executer", "action", "deleteContract", "cid", cid);
  assertEquals(0, count("SELECT * FROM " + TABLE + " WHERE login=100"));
  assertEquals(1, count("SELECT * FROM " + TABLE));
  }
}

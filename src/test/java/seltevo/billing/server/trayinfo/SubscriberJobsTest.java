/*
 * Exercises the subscriber side through /webexecuter: the contract login, the TrayInfo action that
 * lists logins and binds them to the logged-in contract, the menu, and the module's own login for
 * a login number. Calls share the test's cookie session, so a contract login made in one call
 * holds for the next. newSession stands in for a separate client with no login.
 */
package seltevo.billing.server.trayinfo;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpClient;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/**
 * The subscriber's jobs through /webexecuter, the session kept between calls.
 */
public class SubscriberJobsTest extends ServerTestBase
{
private static final String TABLE = "trayinfo_login_902";

public SubscriberJobsTest()
  {
  super(902);
  }

private String trayInfo(Object... params) throws Exception
  {
  // Puts action=TrayInfo in front of the given name and value pairs.
  Object[] all = new Object[params.length + 2];
  all[0] = "action";
  all[1] = "TrayInfo";
  System.arraycopy(params, 0, all, 2, params.length);
  return call("webexecuter", all);
  }

/**
 * loads 100..103, sells 100 and 102 for now and 103 for 2020, logs the contract in and
 * activates 100 on it
 */
private void activateOnContract() throws Exception
  {
  load("100\tp100\n101\tp101\n102\tp102\n103\tp103");
  // 100 and 102 get a period that runs to 2099; 103's period ended in 2020.
  sell("100, 102", "01.01.2026", "31.12.2099");
  sell("103", "01.01.2020", "31.12.2020");
  // setUp created contract T-902 with password secret; this login stores its clientid in the
  // session.
  assertHas(call("webexecuter", "action", "login", "user", "T-902", "pswd", "secret"), "status=\"ok\"");
  assertHas(trayInfo("login", 100, "pswd", "p100"), "status=\"ok\"");
  }

@Test
public void contractLoginListsItsLogins() throws Exception
  {
  assertHas(call("webexecuter", "action", "login", "user", "T-902", "pswd", "secret"), "status=\"ok\"");
  // With no login parameters, TrayInfo only lists; nothing is bound yet, so the element is empty
  // with hasActive false.
  assertHas(trayInfo(), "status=\"ok\"", "<logins hasActive=\"false\"/>");
  }

@Test
public void menuShowsTheTrayInfoItem() throws Exception
  {
  // menu is answered without a login.
  assertHas(call("webexecuter", "action", "menu"), "action=\"trayinfo\"", "id=\"TrayInfo\"",
    "title=\"Активация логина TrayInfo\"");
  }

@Test
public void activateBindsSoldLoginToTheContract() throws Exception
  {
  activateOnContract();
  // Binding moves 100 from status 1 to status 2 and records the contract id.
  assertEquals(1, count("SELECT * FROM " + TABLE + " WHERE login=100 AND status=2 AND cid=" + cid));
  // The expected period runs from today to today plus 30 days, using the local calendar and the 30
  // days given at sale.
  SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
  Calendar date = Calendar.getInstance();
  String today = format.format(date.getTime());
  date.add(Calendar.DATE, 30);
  assertHas(trayInfo(), "hasActive=\"true\"",
    "date1=\"" + today + "\" date2=\"" + format.format(date.getTime()) + "\" login=\"100\"");
  }

@Test
public void activateRefusesBadLoginsAndStillLists() throws Exception
  {
  activateOnContract();
  // Each refusal still returns the list, so login 100 appears; here 102 gets a wrong password.
  assertHas(trayInfo("login", 102, "pswd", "bad"), "status=\"error\"", "Пароль не верен!", "login=\"100\"");
  // 101 was loaded but never sold.
  assertHas(trayInfo("login", 101, "pswd", "p101"), "Этот логин еще не продан!", "login=\"100\"");
  // 100 is already bound.
  assertHas(trayInfo("login", 100, "pswd", "p100"), "Логин уже использован!", "login=\"100\"");
  // 103's period ended in 2020.
  assertHas(trayInfo("login", 103, "pswd", "p103"), "Карту нельзя активировать сейчас!", "login=\"100\"");
  // After the four refusals only 100 has status 2.
  assertEquals(1, count("SELECT * FROM " + TABLE + " WHERE status=2"));
  // A new session has no clientid.
  assertHas(call(newSession(), "webexecuter", "action", "TrayInfo"), "status=\"error\"", "Not logged in!");
  }

@Test
public void moduleAuthLogsInWithActivatedLogin() throws Exception
  {
  activateOnContract();
  HttpClient tray = newSession();
  // midAuth sends the login number and its password to the module's auth instead of checking a
  // contract.
  assertHas(call(tray, "webexecuter", "action", "login", "user", 100, "pswd", "p100", "midAuth", 902),
    "status=\"ok\"");
  // The same session now lists 100, so the module's auth is expected to leave the contract in the
  // session.
  assertHas(call(tray, "webexecuter", "action", "TrayInfo"), "login=\"100\"");
  }

@Test
public void moduleAuthRefusesWrongPasswordAndExpiredLogin() throws Exception
  {
  activateOnContract();
  assertHas(call(newSession(), "webexecuter", "action", "login", "user", 100, "pswd", "bad",
    "midAuth", 902), "status=\"error\"");
  // Moving act_date back 31 days puts it past the 30 allowed, so even the right password is
  // refused.
  sql("UPDATE " + TABLE + " SET act_date=act_date - INTERVAL 31 DAY WHERE login=100");
  HttpClient tray = newSession();
  assertHas(call(tray, "webexecuter", "action", "login", "user", 100, "pswd", "p100", "midAuth", 902),
    "status=\"error\"");
  // The failed login must not leave this session logged in.
  assertHas(call(tray, "webexecuter", "action", "TrayInfo"), "Not logged in!");
  }
}

/*
 * Checks the balance answer for a login bound to contract T-903: first the formatted sum, then
 * each refusal.
 */
package seltevo.billing.server.trayinfo;

import org.junit.Test;

/**
 * The tray program's job: the contract balance from /balance.
 */
public class BalanceTest extends ServerTestBase
{
public BalanceTest()
  {
  super(903);
  }

@Test
public void balanceOfActivatedLogin() throws Exception
  {
  load("100\tp100");
  // act_date of now with 30 days makes the login currently active.
  sql("UPDATE trayinfo_login_903 SET status=2, cid=" + cid + ", act_date=NOW(), act_days=30");
  sql("UPDATE contract SET balance=1234567.5 WHERE id=" + cid);
  // 1234567.5 is expected as 1 234 567.50, in groups of three split by spaces, with two decimals.
  assertHas(call("balance", "login", 100, "pswd", "p100"), "status=\"ok\"", "summa=\"1 234 567.50\"");
  }

@Test
public void balanceRefusesBadLoginsAndMissingParameters() throws Exception
  {
  load("100\tp100");
  // Activated 31 days ago with only 30 days allowed, the login is refused with the same text as a
  // wrong password.
  sql("UPDATE trayinfo_login_903 SET status=2, cid=" + cid + ", act_date=NOW() - INTERVAL 31 DAY, act_days=30");
  assertHas(call("balance", "login", 100, "pswd", "p100"), "Invalid contract or password!");
  sql("UPDATE trayinfo_login_903 SET act_date=NOW()");
  assertHas(call("balance", "login", 100, "pswd", "bad"), "status=\"error\"", "Invalid contract or password!");
  assertHas(call("balance", "login", 100), "Not all parametrs was recived!");
  // mid=x is the mid read here, and since it is not a number it is reported as a missing
  // parameter.
  assertHas(call("balance", "login", 100, "pswd", "p100", "mid", "x"), "Not all parametrs was recived!");
  }
}

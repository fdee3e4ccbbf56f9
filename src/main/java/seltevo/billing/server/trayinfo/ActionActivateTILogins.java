/*
 * Activates loaded TrayInfo logins in the table for module mid. It reads an activation period and
 * a day count, gathers the numeric tokens of the logins parameter into an IN list, and moves the
 * matching rows from LOAD to ACTIVE with one UPDATE. The number of updated rows goes into a text
 * report, which is written as a "log" element under rootNode; query, ps, mid and rootNode are
 * inherited, since they are not declared here.
 */
package seltevo.billing.server.trayinfo;

import seltevo.billing.server.util.TimeUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionActivateTILogins extends ActionBase
{
public ActionActivateTILogins()
  {
  }

public void doAction() throws SQLException
  {
  Date date1 = getDateParameter("date1", null);
  Date date2 = getDateParameter("date2", null);
  int days = getIntParameter("days", 0);
  String logins = getParameter("logins");
  StringBuffer report = new StringBuffer("Активация логинов TrayInfo...$$");
  int cnt;
  // With no logins parameter no UPDATE runs, and the log holds only the report header.
  if(logins != null)
    {
    // в список IN попадают только числовые логины
    StringBuffer loginList = new StringBuffer();
    // Commas, spaces, tabs and line breaks all split tokens, so "101, 102\n abc" gives 101, 102
    // and abc, and the list becomes "101,102".
    StringTokenizer loginTokens = new StringTokenizer(logins, ", \t\r\n");
    while(loginTokens.hasMoreTokens())
      {
      String token = loginTokens.nextToken();
      if(token.matches("-?\\d+"))
        {
        if(loginList.length() > 0)
          loginList.append(",");
        loginList.append(token);
        }
      }
    // With no numeric token the list is NULL, which matches no row, so cnt is 0.
    if(loginList.length() == 0)
      loginList.append("NULL");
    query = new StringBuffer().append("UPDATE trayinfo_login_").append(mid).
      append(" SET status=?, date1=?, date2=?, act_days=?").
      append(" WHERE login IN ( ").append(loginList).
      append(" ) AND status=?").toString();
    ps = getPreparedStatement(query);
    int pos = 0;
    ps.setInt(++pos, TIUtils.ACTIVE);
    ps.setDate(++pos, TimeUtils.convertDateToSQL(date1));
    ps.setDate(++pos, TimeUtils.convertDateToSQL(date2));
    ps.setInt(++pos, days);
    // The extra status condition changes only rows still in LOAD, so logins that are already
    // active keep their dates and are not counted.
    ps.setInt(++pos, TIUtils.LOAD);
    cnt = ps.executeUpdate();
    report.append(new StringBuffer().
      append("Активировано логинов: ").append(cnt).toString());
    }

  // создать элементы xml-ответа
  Element log = createElement(rootNode, "log");
  createTextNode(log, report.toString());
  }
}

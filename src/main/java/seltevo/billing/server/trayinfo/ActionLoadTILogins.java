/*
 * Bulk-inserts login and password pairs into the table for module mid. The logins parameter is
 * split into lines, and each line must hold exactly two tab-separated fields. Each valid line is
 * inserted through one prepared statement that is reused for every line. Failed or malformed lines
 * are listed in the report together with the success and error counts, and the report is written
 * as a "log" element.
 */
package seltevo.billing.server.trayinfo;

import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionLoadTILogins extends ActionBase
{
public ActionLoadTILogins()
  {
  }

public void doAction() throws SQLException
  {
  String logins = getParameter("logins");
  // StringTokenizer skips empty tokens, so blank lines are neither inserted nor counted as errors.
  StringTokenizer st = new StringTokenizer(logins, "\n");
  StringBuffer report = new StringBuffer("Загрузка логинов..$$");
  int ok_cnt = 0;
  int err_cnt = 0;
  query = new StringBuffer().append("INSERT INTO trayinfo_login_").
    append(mid).append(" ( login, pswd ) VALUES ( ?, ? )").toString();
  ps = getPreparedStatement(query);
  while(st.hasMoreTokens())
    {
    String line = st.nextToken().trim();
    StringTokenizer login_passw = new StringTokenizer(line, "\t");
    // "1001<tab>secret" is inserted, while "1001 secret" is a single token and is reported as a
    // bad line. Adjacent tabs collapse, so "1001<tab><tab>secret" still counts as two fields.
    if(login_passw.countTokens()==2)
      {
      // A failing insert, for example a duplicate of the UNIQUE login column, is counted, and the
      // loop goes on to the next line.
      try {
          String login = login_passw.nextToken();
          String passw = login_passw.nextToken();
          ps.setString(1, login);
          ps.setString(2, passw);
          ps.executeUpdate();
          ok_cnt++;
          }
      catch(SQLException ex)
        {
        report.append("Не удалось загрузить: ");
        report.append(line);
        report.append("$$");
        err_cnt++;
        }
      }
    else
      {
      report.append("Неверная строка: ");
      report.append(line);
      report.append("$");
      err_cnt++;
      }
    }
  report.append("$Успешно загружено => ");
  report.append(ok_cnt);
  report.append("$Ошибочных строк => ");
  report.append(err_cnt);
  Element log = createElement(rootNode, "log");
  createTextNode(log, report.toString());
  }
}

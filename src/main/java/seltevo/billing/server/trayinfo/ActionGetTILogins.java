/*
 * Lists TrayInfo logins one page at a time as a "table" element. getFilter builds an optional SQL
 * condition; TIUtils uses it to count the pages and to fetch the rows of the requested page; each
 * row becomes a "row" element with attributes f0 to f3. LOAD and ACTIVE statuses map to fixed
 * text, and CONTRACT maps to text that includes the contract title from ContractUtils.
 */
package seltevo.billing.server.trayinfo;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.contract.bean.ContractUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGetTILogins extends seltevo.billing.server.ActionBase
{
public ActionGetTILogins()
  {
  }

public void doAction() throws SQLException
  {
  TIUtils tiu = new TIUtils(con, mid);
  // создать элементы xml-ответа
  Element table = createElement(rootNode, "table");
  Element data = createElement(table, "data");
  // получить данные о логинах
  int show_on_page = 30;
  String filter = getFilter();
  int page = getIntParameter("page", 1);
  int pages = tiu.getPageCount(filter, show_on_page);
  table.setAttribute("pages", String.valueOf(pages));
  ResultSet rs = tiu.getTILogins(filter, true, page, show_on_page);
  ContractUtils cu = new ContractUtils(con);
  while(rs.next())
    {
    Element row = createElement(data, "row");
    // f0 - id
    row.setAttribute("f0", rs.getString("id"));
    // f1 - login
    row.setAttribute("f1", rs.getString("login"));
    // f2 - период активации
    row.setAttribute("f2",period(rs.getDate("date1"),rs.getDate("date2")));
    // f3 - статус
    String statusString = null;
    int status = rs.getInt("status");
    // A status that matches none of the three cases leaves statusString null.
    switch(status)
      {
      case TIUtils.LOAD :
          statusString = "загружен"; break;
      case TIUtils.ACTIVE :
          statusString = "активен"; break;
      case TIUtils.CONTRACT :
          // The cid column is read only for rows in CONTRACT status.
          statusString = new StringBuffer().append("договор ").
            append(cu.getContractTitle(rs.getInt("cid"), false)).toString();
            break;
      }
    row.setAttribute("f3", statusString);
    }
  rs.getStatement().close();
  }

/**
 * Joins " login=N" and " type=T" with AND and returns null when neither is set. For example, login
 * "57" and type 2 give " login=57 AND  type=2". The login is parsed as an int, so a non-numeric
 * value becomes login=-1, and a type is added only when it is greater than 0.
 */
private String getFilter()
  {
  StringBuffer filter = new StringBuffer();
  // логин
  String login = getParameter("login");
  if(login != null && login.length() > 0)
    {
    filter.append(" login=");
    filter.append(CommonUtils.parseIntString(login, -1));
    }
  // тип
  int type = getIntParameter("type", -1);
  if(type > 0)
    {
    if(filter.length() != 0)
      filter.append(" AND ");
    filter.append(" type=");
    filter.append(type);
    }
  // check for empty filter
  return (filter.length() == 0) ? null : filter.toString();
  }
}

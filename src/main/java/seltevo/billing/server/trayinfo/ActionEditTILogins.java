/*
 * Runs single-login commands for module mid through TIUtils. "edit" creates a login (id "new") or
 * updates an existing one, "delete" removes one, "get" copies one row's columns into attributes of
 * a "login" element, and "freelogin" reports the value of getFreeLogin. With no command, or with
 * an unknown one, nothing happens.
 */
package seltevo.billing.server.trayinfo;

import seltevo.billing.common.CommonUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.w3c.dom.Element;

public class ActionEditTILogins extends seltevo.billing.server.ActionBase
{
public ActionEditTILogins()
  {
  }

public void doAction() throws SQLException
  {
  TIUtils tiu = new TIUtils(con, mid);
  String command = getParameter("command");
  String id = getParameter("id");
  // An id that is not a number, such as "new", becomes -1, so every intId > 0 check below rejects
  // it.
  int intId = CommonUtils.parseIntString(id, -1);
  // параметры
  if(command != null)
    {
    // If status is missing, an update sets it to LOAD.
    int status = getIntParameter("status", TIUtils.LOAD);
    Date date1 = getDateParameter("date1");
    Date date2 = getDateParameter("date2");
    String pswd = getParameter("password");
    int act_days = getIntParameter("act_days", 0);
    if(command.equals("edit"))
      {
      // An edit without both id and password is ignored and returns no message.
      if((id != null)&&(pswd!=null))
        {
        if(id.equals("new"))
          tiu.createTILogin(pswd, date1, date2, act_days);
        else
          if(intId > 0)
            tiu.updateTILogin(intId, date1, date2, pswd, act_days, status);
        }
      }
    else
      if(command.equals("delete"))
        {
        if(intId>0)
          {
          tiu.deleteTILogin(intId);
          }
        }
      else
        if(command.equals("get"))
          {
          if(intId>0)
            {
            // The element is created before the lookup, so an id with no row still yields an empty
            // "login" element.
            Element login = createElement(rootNode, "login");
            // The condition is built from the parsed int, so only digits reach the SQL text.
            ResultSet rs = tiu.selectSomthFromTILogins("*", " id=" + intId, null);
            if(rs.next())
              {
              login.setAttribute("login", rs.getString("login"));
              login.setAttribute("pswd",rs.getString("pswd"));
              login.setAttribute("date1",formatDate(rs.getDate("date1")));
              login.setAttribute("date2",formatDate(rs.getDate("date2")));
              login.setAttribute("status",rs.getString("status"));
              login.setAttribute("act_days",rs.getString("act_days"));
              }
            rs.getStatement().close();
            }
          }
        else
          if(command.equals("freelogin"))
            {
            Element login = createElement(rootNode, "login");
            login.setAttribute("value", String.valueOf(tiu.getFreeLogin()));
            }
    }
  }
}

package seltevo.billing.server;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.util.TimeUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * Stand-in for the billing server's ActionBase: the host fills the fields, then calls doAction,
 * which answers into rootNode.
 */
public abstract class ActionBase
{
protected Connection con;
protected int mid;
protected HttpServletRequest request;
protected Element rootNode;
protected String query;
protected PreparedStatement ps;

public abstract void doAction() throws Exception;

protected String getParameter(String name)
  {
  return request.getParameter(name);
  }

protected int getIntParameter(String name, int defaultValue)
  {
  return CommonUtils.parseIntString(getParameter(name), defaultValue);
  }

protected Date getDateParameter(String name)
  {
  return getDateParameter(name, null);
  }

/**
 * дата из параметра в виде dd.MM.yyyy, или defaultValue
 */
protected Date getDateParameter(String name, Date defaultValue)
  {
  String value = getParameter(name);
  try
    {
    return (value == null) ? defaultValue : new SimpleDateFormat("dd.MM.yyyy").parse(value);
    }
  catch(ParseException ex)
    {
    return defaultValue;
    }
  }

protected PreparedStatement getPreparedStatement(String query) throws SQLException
  {
  return con.prepareStatement(query);
  }

protected Element createElement(Element parent, String name)
  {
  Element element = parent.getOwnerDocument().createElement(name);
  parent.appendChild(element);
  return element;
  }

protected void createTextNode(Element parent, String text)
  {
  parent.appendChild(parent.getOwnerDocument().createTextNode(text));
  }

protected String formatDate(Date date)
  {
  return TimeUtils.format(date, "dd.MM.yyyy");
  }

/**
 * период в виде "dd.MM.yyyy - dd.MM.yyyy", открытая сторона пуста
 */
protected String period(Date date1, Date date2)
  {
  return new StringBuffer().append(formatDate(date1)).append(" - ").append(formatDate(date2)).toString();
  }

protected void setErrorStatus(String message)
  {
  CommonExecuter.setErrorStatus(rootNode, message);
  }
}

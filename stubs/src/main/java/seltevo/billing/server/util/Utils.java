package seltevo.billing.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

/**
 * Stand-in for the billing server's Utils: only what the TrayInfo module calls.
 */
public class Utils
{
public static DocumentBuilder getDocumentBuilder()
  {
  try
    {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }
  catch(ParserConfigurationException ex)
    {
    throw new IllegalStateException(ex);
    }
  }

/**
 * добавляет в tables элемент table с именем таблицы и строки row, где field=value
 * (и условие filter, если задано), колонки - атрибуты строки
 */
public static void addItemsFromRS(Connection con, Element tables, String table, String field,
  String value, String filter) throws SQLException
  {
  PreparedStatement ps = con.prepareStatement(new StringBuffer().append("SELECT * FROM ").
    append(table).append(where(field, filter)).toString());
  ps.setString(1, value);
  ResultSet rs = ps.executeQuery();
  ResultSetMetaData md = rs.getMetaData();
  Element tableEl = tables.getOwnerDocument().createElement("table");
  tableEl.setAttribute("name", table);
  tables.appendChild(tableEl);
  while(rs.next())
    {
    Element row = tables.getOwnerDocument().createElement("row");
    for(int i = 1; i <= md.getColumnCount(); i++)
      {
      String columnValue = rs.getString(i);
      row.setAttribute(md.getColumnLabel(i), (columnValue == null) ? "" : columnValue);
      }
    tableEl.appendChild(row);
    }
  ps.close();
  }

/**
 * удаляет из таблицы строки, где field=value (и условие filter, если задано)
 */
public static void deleteRowsFromTable(Connection con, String table, String field,
  String value, String filter) throws SQLException
  {
  PreparedStatement ps = con.prepareStatement(new StringBuffer().append("DELETE FROM ").
    append(table).append(where(field, filter)).toString());
  ps.setString(1, value);
  ps.executeUpdate();
  ps.close();
  }

private static String where(String field, String filter)
  {
  StringBuffer where = new StringBuffer().append(" WHERE ").append(field).append("=?");
  if(filter != null)
    where.append(" AND ").append(filter);
  return where.toString();
  }
}

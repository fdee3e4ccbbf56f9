package seltevo.billing.server.trayinfo;

import seltevo.billing.server.ModuleBase;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;

/**
 * Each module instance mid has its own table, trayinfo_login_<mid>; for example mid 5 uses
 * trayinfo_login_5.
 */
public class Module extends ModuleBase
{
  // constructor
  public Module()
  {
  }

  public String[] getPackages()
  {
  String[] array = { "seltevo.billing.server.trayinfo." };
  return array;
  }

  /**
   * создать таблицу логинов TrayInfo
   *
   * @param con соединение с базой данных
   * @param mid идентификатор модуля
   */
  public void install(Connection con, int mid)
    throws SQLException
  {
  Statement st = con.createStatement();
  // IF NOT EXISTS lets install run again on an existing table. login is numeric and unique, so
  // loading the same login twice fails. status, cid and act_days are NOT NULL with no default.
  query = new StringBuffer().append("CREATE TABLE IF NOT EXISTS trayinfo_login_").append(mid).append(" (").
    append(" id int(11) NOT NULL auto_increment, ").
    append(" login int(11) NOT NULL UNIQUE,").
    append(" pswd char(100) NOT NULL default '',").
    append(" status int NOT NULL, ").
    append(" date1 date default NULL,").
    append(" date2 date default NULL,").
    append(" cid int NOT NULL, ").
    append(" act_date date default NULL,").
    append(" act_days int NOT NULL,").
    append(" PRIMARY KEY  (id)").append(") ENGINE=MyISAM").toString();
  st.executeUpdate(query);
  st.close();
  }

  /**
   * сериализация договора для модуля
   *
   * @param cid идентификатор договора
   * @param mid идентификатор модуля
   * @param tables элемент, в который добавляются строки таблицы
   */
  public void serializeContract(int cid, int mid, Element tables)
    throws SQLException
  {
    // Only rows whose cid matches the contract are added.
    Utils.addItemsFromRS(con, tables, new StringBuffer().append("trayinfo_login_").append(mid).toString(), "cid", String.valueOf(cid), null);
  }

  /**
   * удалить таблицу логинов TrayInfo
   *
   * @param con соединение с базой данных
   * @param mid идентификатор модуля
   */
  public void uninstall(Connection con, int mid)
  throws SQLException
  {
    query = new StringBuffer().
      append("DROP TABLE IF EXISTS trayinfo_login_").
      append(mid).toString();
    // IF EXISTS lets uninstall run when the table is already gone.
    PreparedStatement ps = con.prepareStatement(query);
    ps.executeUpdate();
    ps.close();
  }

  /*
   * удалить все логины договора
   */
  @Override
  public void deleteContract(int cid, int mid) throws SQLException {
    Utils.deleteRowsFromTable(con, new StringBuffer().append("trayinfo_login_").append(mid).toString(), "cid", String.valueOf(cid), null);
  }

  /*
   * закрыть все логины договора
   */
  @Override
  public void closeContract(int cid, int mid, java.sql.Date date) throws SQLException
    {
    // Every login of the contract gets date2 set to the closing date; status and other columns
    // stay unchanged.
    query = new StringBuffer().
      append("UPDATE trayinfo_login_").append(mid).
      append(" SET date2=? WHERE cid=?").toString();
    PreparedStatement ps = con.prepareStatement(query);
    ps.setDate(1, date);
    ps.setInt(2, cid);
    ps.executeUpdate();
    ps.close();
    }
}

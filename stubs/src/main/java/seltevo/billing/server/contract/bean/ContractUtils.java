package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Stand-in for the billing server's ContractUtils: contract title and balance from the
 * stand-in's own contract table.
 */
public class ContractUtils
{
private Connection con;

public ContractUtils(Connection con)
  {
  this.con = con;
  }

/**
 * название договора, или null, если договора нет; the stand-in keeps only the title, so full
 * adds nothing
 */
public String getContractTitle(int cid, boolean full)
  {
  return select("title", cid);
  }

/**
 * баланс договора; the stand-in keeps one current balance, whatever the date
 */
public float getBalance(Calendar date, int cid)
  {
  String balance = select("balance", cid);
  return (balance == null) ? 0 : Float.parseFloat(balance);
  }

private String select(String column, int cid)
  {
  try(PreparedStatement ps = con.prepareStatement("SELECT " + column + " FROM contract WHERE id=?"))
    {
    ps.setInt(1, cid);
    ResultSet rs = ps.executeQuery();
    return rs.next() ? rs.getString(1) : null;
    }
  catch(SQLException ex)
    {
    throw new RuntimeException(ex);
    }
  }
}

package seltevo.billing.server;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Stand-in for the billing server's ModuleBase: what the host calls on a module. The host sets
 * con before the contract hooks.
 */
public abstract class ModuleBase
{
protected Connection con;
protected String query;

public abstract String[] getPackages();

public abstract void install(Connection con, int mid) throws SQLException;

public abstract void uninstall(Connection con, int mid) throws SQLException;

public abstract void serializeContract(int cid, int mid, Element tables) throws SQLException;

public abstract void deleteContract(int cid, int mid) throws SQLException;

public abstract void closeContract(int cid, int mid, java.sql.Date date) throws SQLException;
}

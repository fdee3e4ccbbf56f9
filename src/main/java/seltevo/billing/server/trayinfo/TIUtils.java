/*
 * Reads and changes rows of a per-module login table for TrayInfo cards; the table name is built
 * from the module id in the constructor and used by every query. Administrative methods list,
 * page, create, update and delete rows, and activateTILogin binds an activatable login to a
 * contract. getContract, hasActiveLogin and getActivatedLogins then read only logins in the bound
 * status, which stay valid while act_days is 0 or the days since act_date do not exceed it. Each
 * try block here catches every exception, prints it and falls back to a null, -1, false, empty or
 * default result instead of throwing.
 */
package seltevo.billing.server.trayinfo;

import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.util.TimeUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class TIUtils {

	/**
	 * Values of the status column: activation refuses LOAD logins, allows ACTIVE ones, and sets
	 * CONTRACT to mark a login bound to a contract, the only status the contract lookups accept.
	 */
	public static final int LOAD		= 0;
	public static final int ACTIVE		= 1;
	public static final int CONTRACT	= 2;	

	private Connection _con;
	private String _tableName;

	public TIUtils( Connection _con, int mid	 ) {
	
		this._con = _con;
		// Each module id gets its own table, e.g. mid 5 gives trayinfo_login_5.
		this._tableName = "trayinfo_login_" + mid;
	}
	
	/**
	 * Builds SELECT whatSelect FROM table [WHERE filter] ORDER BY login [limit] by plain
	 * concatenation, so whatSelect, filter and limit must be ready SQL fragments. Returns null if
	 * the query fails; on success the caller owns the open Statement and must close it through
	 * rs.getStatement().
	 */
	public ResultSet selectSomthFromTILogins( String whatSelect, String filter, String limit ) {

		ResultSet result = null;

		try {

			StringBuffer query = new StringBuffer( "SELECT " );
			
			query.append( whatSelect );
			query.append( " FROM " );
			query.append( _tableName );
			
			if( filter != null ) {
			
				query.append( " WHERE " );
				query.append( filter );
			}
			
			// The limit text is appended right after the ordering, so it must start with a space,
			// as getTILogins provides.
			query.append( " ORDER BY login " );
			
			if( limit != null ) {
			
				query.append( limit );
			}
			
			result = _con.createStatement().executeQuery( query.toString() );
		}
		catch( Exception ex ) {
		
			ex.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Counts matching rows and rounds up to whole pages: 25 rows at 10 per page give 3, 20 rows
	 * give 2, and 0 rows give 0. If the query fails or showOnPage is 0, the exception is caught
	 * and the default 1 is returned.
	 */
	public int getPageCount( String filter, int showOnPage ) {

		int result = 1;
		
		String whatSelect = "COUNT(id)";
		
		ResultSet rs = selectSomthFromTILogins( whatSelect, filter, null );

		try {
		
			if( rs.next() ) {
			
				int cnt = rs.getInt( 1 );
				result = (cnt % showOnPage == 0) ? cnt / showOnPage : cnt / showOnPage + 1;
			}
			
			rs.getStatement().close();
		}
		catch( Exception ex ) {
		
			ex.printStackTrace();
		}
	
		return result;
	}
	
	public ResultSet getTILogins( String filter, boolean pageMode, int page, int show_on_page ) {
	
		ResultSet result = null;
		
		String limit = null;

		// Pages are 1-based; page 3 with 20 per page gives " LIMIT 40 ,20", which skips 40 rows
		// and returns 20 in the offset,count form.
		if( pageMode ) {
		
			limit = new StringBuffer().append( " LIMIT " ).
									   append( (page - 1) * show_on_page ).
									   append( " ," ).append( show_on_page ).toString();
		}
		
		result = selectSomthFromTILogins( "*", filter, limit );
		
		return result;
	}

	/**
	 * The new login number comes from a separate MAX(login)+1 query run before the insert; status
	 * is not set, so the row takes the column's default.
	 */
	public void createTILogin( String pswd, Date date1, Date date2, int actDays ) {
	
		String query = new StringBuffer().append( "INSERT INTO " ).append( _tableName ).
						append( " ( login, pswd, date1, date2, act_days ) VALUES (?, ?, ?, ?, ?)" ).toString();
		try {
		
			PreparedStatement ps = _con.prepareStatement( query );
			
			ps.setInt( 1, getFreeLogin() );
			ps.setString( 2, pswd );
			ps.setDate( 3, TimeUtils.convertDateToSQL( date1 ) );
			ps.setDate( 4, TimeUtils.convertDateToSQL( date2 ) );
			ps.setInt( 5, actDays );
			
			ps.executeUpdate();
			ps.close();
		}
		catch( Exception ex ) {
		
			ex.printStackTrace();
		}
	}

	public void updateTILogin( int id, Date date1, Date date2, String pswd, int actDays, int status ) {
	
		String query = new StringBuffer().append( "UPDATE " ).append( _tableName ).
									append( " SET pswd=?, date1=?, date2=?, act_days=?, status=? WHERE id=?" ).toString();
		try {
		
			int pos = 1;
			
			PreparedStatement ps = _con.prepareStatement( query );
			
			// The pos counter follows the placeholder order of the SET list, with id last for the
			// WHERE clause.
			ps.setString( pos++, pswd );
			ps.setDate( pos++, TimeUtils.convertDateToSQL( date1 ) );
			ps.setDate( pos++, TimeUtils.convertDateToSQL( date2 ) );
			ps.setInt( pos++, actDays );
			ps.setInt( pos++, status );
			ps.setInt( pos++, id );
			
			ps.executeUpdate();
			ps.close();
		}
		catch( Exception ex ) {
		
			ex.printStackTrace();
		}
	}
	
	public void deleteTILogin( int id ) {
	
		String query = new StringBuffer().append( "DELETE FROM " ).append( _tableName ).append( " WHERE id=?" ).toString();
		
		try {
		
			PreparedStatement ps = _con.prepareStatement( query );
			ps.setInt( 1, id );
			
			ps.executeUpdate();
			ps.close();
		}
		catch( Exception ex ) {
		
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the highest login plus one, or -1 if the query throws. On an empty table MAX is
	 * NULL, which getInt reads as 0, so the first login is 0.
	 */
	public int getFreeLogin() {
	
		int result = -1;
		
		String query = new StringBuffer().append( "SELECT MAX(login) + 1 FROM " ).append( _tableName ).toString();
		
		try {
		
			ResultSet rs = _con.createStatement().executeQuery( query );
			
			if( rs.next() ) {
			
				result = rs.getInt(1);
			}
			
			rs.getStatement().close();
		}
		catch( Exception ex ) {
		
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns null on success, otherwise a user-facing message. Checks run in order: the login
	 * must exist, the password must match exactly, the status must be neither LOAD nor CONTRACT,
	 * and now must lie between date1 and date2.
	 */
	public String activateTILogin( int login, String pswd, int cid ) { 

		String error = null;
		
		String query = new StringBuffer().append( "SELECT * FROM " ).append( _tableName ).append( " WHERE login=?" ).toString();
		
		try {
		
			PreparedStatement ps = _con.prepareStatement( query );
			ps.setInt( 1, login );
			ResultSet rs = ps.executeQuery();
			
			if( !rs.next() ) {
			
				error = new StringBuffer().append( "Логин " ).append( login ).append( " не найден!" ).toString();
			}
			else if( !rs.getString( "pswd" ).equals( pswd ) ) {
			
				error = "Пароль не верен!";
			}
			else {
			
				int status = rs.getInt( "status" );
				
				if( status == LOAD ) {
				
					error = "Этот логин еще не продан!";
				}
				else if( status == CONTRACT ) {

					error = "Логин уже использован!";
				}
				else {
					
					Date date1 = rs.getDate("date1");
					Date date2 = rs.getDate("date2");
					
					Date now   = new Date();
					
					// A null bound leaves that side open; a card whose date1 is in the future or
					// whose date2 is in the past is refused.
					if( (date1 != null && date1.after( now )) || (date2 != null && date2.before( now)) ) {
						
						error = "Карту нельзя активировать сейчас!";
					}
					else {
						
						int id = rs.getInt("id");

						// status 2 marks the login as activated and bound to the contract; a login that
						// another request has set to 2 meanwhile is not updated again.
						query = new StringBuffer().append( "UPDATE " ).append( _tableName ).
										append( " SET status=?, cid=?, act_date=NOW() WHERE id=? AND status<>?" ).toString();

						// id has already been read into a local, which matters because closing the
						// statement also closes rs.
						ps.close();
						ps = _con.prepareStatement( query );
						ps.setInt( 1, CONTRACT );
						ps.setInt( 2, cid );
						ps.setInt( 3, id );
						ps.setInt( 4, CONTRACT );

						// Zero updated rows means the status<>CONTRACT guard failed, so the login
						// is reported as used.
						if( ps.executeUpdate() == 0 ) {

							error = "Логин уже использован!";
						}
					}
				}
			}
			
			ps.close();
		}
		catch( Exception ex ) {
			
			// Any exception, including a database failure, is returned as a server error message
			// carrying the exception text.
			error = new StringBuffer().append( "Ошибка на сервере: " ).append( ex.getLocalizedMessage() ).toString();
			ex.printStackTrace();
		}

		return error;
	}
	
	/**
	 * Returns one Vector per bound login of the contract, ordered by activation date, each holding
	 * three strings: login, activation date as dd.MM.yyyy, and end date.
	 */
	public Vector getActivatedLogins( int cid ) {

		Vector result = new Vector();
				
		String query = new StringBuffer().append( "SELECT login, act_date, act_days FROM " ).
						append( _tableName ).
						append( " WHERE cid=? AND status=? ORDER BY act_date" ).toString();
		
		try {
		
			PreparedStatement ps = _con.prepareStatement( query );
			ps.setInt( 1, cid );
			ps.setInt( 2, CONTRACT );
			
			ResultSet rs = ps.executeQuery();
			

			while( rs.next() ) {
			
				Vector row = new Vector();
				Date actDate = rs.getDate(2);
				
				row.add( rs.getString(1) );
				row.add( TimeUtils.format( actDate, "dd.MM.yyyy" ) );

				String toDateStr = "неограничено";
				
				int act_days = rs.getInt(3);
				
				// act_days of 0 or less, or a missing act_date, keeps the unlimited text;
				// otherwise the end date is act_date plus act_days, e.g. 5 days from the 28th of a
				// 30-day month gives the 3rd of the next month.
				if( act_days > 0 && actDate != null ) {
				
					GregorianCalendar toDate = new GregorianCalendar();
					toDate.setTime( actDate );

					toDate.add( Calendar.DATE, act_days );
					toDateStr = TimeUtils.format( toDate, "dd.MM.yyyy" );
				}							

				row.add( toDateStr );
				
				result.add( row );
			}
			
			ps.close();
		}
		catch( Exception ex ) {
		
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns the contract balance at the current moment with two decimals, or null when the login
	 * and password do not resolve to a currently valid contract.
	 */
	public String getBalance( String login, String pswd ) {
	
		String result = null;
		
		Integer cid = getContract( login, pswd );
	
		if( cid != null ) {
	
			Calendar now = new GregorianCalendar();
			
			ContractUtils cu = new ContractUtils( _con );
			
			float balance = cu.getBalance( now, cid );
			
			// Digit groups are separated by spaces: 1234567.5 gives "1 234 567.50".
			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			dfs.setGroupingSeparator( ' ' );
			DecimalFormat df = new DecimalFormat( "###,###,###,###,##0.00", dfs );
				
			result = df.format( balance );
		}
		
		return result;
	}
	
	/**
	 * Finds the contract of a bound login whose password matches and whose term has not run out:
	 * act_days 0 means no limit, otherwise the MySQL TO_DAYS difference must not exceed act_days,
	 * so 10 days after activation with act_days 10 still matches and day 11 does not. Returns null
	 * when nothing matches or the query fails.
	 */
	public Integer getContract( String login, String pswd ) {
	
		Integer result = null;
		
		try {
		
			String query = new StringBuffer().append( "SELECT cid FROM " ).
										append( _tableName ).
										append( " WHERE status=? AND ( ( act_days=0 ) OR " ).
										append( "( TO_DAYS( NOW() ) - TO_DAYS( act_date ) <= act_days ) ) " ).
										append( " AND login=? AND pswd=?" ).toString();
										
			PreparedStatement ps = _con.prepareStatement( query );
			ps.setInt( 1, CONTRACT );
			ps.setString( 2, login );
			ps.setString( 3, pswd );
			
			ResultSet rs = ps.executeQuery();
			
			if( rs.next() ) {
			
				result = new Integer( rs.getInt(1) );
			}
			
			ps.close();
		}
		catch( Exception ex ) {
		
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Applies the same validity rule as getContract but by contract id, returning true if at least
	 * one row qualifies.
	 */
	public boolean hasActiveLogin( int cid ) {
	
		boolean result = false;
		
		try {
		
			String query = new StringBuffer().append( "SELECT cid FROM " ).
										append( _tableName ).
										append( " WHERE status=? AND ( ( act_days=0 ) OR " ).
										append( "( TO_DAYS( NOW() ) - TO_DAYS( act_date ) <= act_days ) ) " ).
										append( " AND cid=?" ).toString();
										
			PreparedStatement ps = _con.prepareStatement( query );
			ps.setInt( 1, CONTRACT );
			ps.setInt( 2, cid );
			
			ResultSet rs = ps.executeQuery();
			
			result = rs.next();
			ps.close();
		}
		catch( Exception ex ) {
		
			ex.printStackTrace();
		}
		
		return result;
	}
}

/*
 * Handles a TrayInfo web request for the client in the request attribute clid: it optionally
 * activates a card from the login and pswd parameters, then lists that client's activated logins
 * under a logins element and flags whether any is still valid.
 */
package seltevo.billing.server.trayinfo;

import java.sql.SQLException;
import java.util.Vector;

import org.w3c.dom.Element;

public class WebAction_TrayInfo extends ActionBase {

	public void doAction() throws SQLException {
	
		int login = getIntParameter( "login", -1 );
		String pswd = getParameter( "pswd" );
		
		int clid = (Integer)request.getAttribute("clid");
		
		TIUtils tiu = new TIUtils( con, mid );
		
		Element loginsEl = createElement( rootNode, "logins" );
		
		// getIntParameter gives -1 when login is absent, so activation runs only when both
		// parameters are present; the list is built even after a failed activation.
		if( login >= 0 && pswd != null ) {

			String activateResult = null;
		
			if( (activateResult = tiu.activateTILogin( login, pswd, clid )) != null ) {
			
				setErrorStatus( activateResult );
			}
		}
		
		Vector logins = tiu.getActivatedLogins( clid );
		
		int size = logins.size();
		
		for( int i = 0; i < size; i++ ) {
		
			Vector loginItem = (Vector)logins.get(i);
			
			Element loginEl = createElement( loginsEl, "login" );
			loginEl.setAttribute( "login", (String)loginItem.get(0) );
			loginEl.setAttribute( "date1", (String)loginItem.get(1) );
			loginEl.setAttribute( "date2", (String)loginItem.get(2) );
		}
		
		loginsEl.setAttribute( "hasActive", String.valueOf( tiu.hasActiveLogin( clid ) ) );
	}
}

/*
 * Adds one TrayInfo menu item whose label comes from the module setting web.menuItem1, with a
 * default text.
 */
package seltevo.billing.server.trayinfo;

import seltevo.billing.server.WebMenuBase;

public class WebMenu extends WebMenuBase {
	
	protected void addItems() {
		
		String menuItem1 = moduleSetup.
									getStringValue( "web.menuItem1", "Активация логина TrayInfo" );
		
		addItem("TrayInfo", menuItem1, "trayinfo");
	}
}

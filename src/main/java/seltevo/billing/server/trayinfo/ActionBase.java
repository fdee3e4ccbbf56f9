/*
 * Empty abstract base for the TrayInfo actions, extending the server-wide ActionBase.
 */
package seltevo.billing.server.trayinfo;

public abstract class ActionBase extends seltevo.billing.server.ActionBase {

}

package seltevo.billing.server;

import seltevo.billing.server.util.SetupData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing server's WebMenuBase: the host sets moduleSetup, calls addItems and
 * shows the items collected.
 */
public abstract class WebMenuBase
{
protected SetupData moduleSetup;
List<String[]> items = new ArrayList<String[]>();

protected abstract void addItems();

/**
 * пункт меню: идентификатор, надпись, действие
 */
protected void addItem(String id, String title, String action)
  {
  items.add(new String[] { id, title, action });
  }
}

package seltevo.billing.server.trayinfo;

import java.util.Calendar;

/**
 * Holds a login with its activation date and day count; -1 marks an unset login.
 */
public class TILogin
  {
  // login value
  private int _login = -1;
  // Calendar for activation date
  private Calendar _actDate;
  // activation days
  private int _actDays;
  }

package seltevo.billing.server.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the billing server's TimeUtils: only what the TrayInfo module calls.
 */
public class TimeUtils
{
public static java.sql.Date convertDateToSQL(Date date)
  {
  return (date == null) ? null : new java.sql.Date(date.getTime());
  }

/**
 * дата по шаблону, пустая строка для null
 */
public static String format(Date date, String pattern)
  {
  return (date == null) ? "" : new SimpleDateFormat(pattern).format(date);
  }

public static String format(Calendar calendar, String pattern)
  {
  return (calendar == null) ? "" : format(calendar.getTime(), pattern);
  }
}

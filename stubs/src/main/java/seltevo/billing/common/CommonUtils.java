package seltevo.billing.common;

/**
 * Stand-in for the billing server's CommonUtils: only what the TrayInfo module calls.
 */
public class CommonUtils
{
/**
 * число из строки, или defaultValue, если строка пуста или не число
 */
public static int parseIntString(String value, int defaultValue)
  {
  try
    {
    return Integer.parseInt(value.trim());
    }
  catch(RuntimeException ex)
    {
    return defaultValue;
    }
  }
}

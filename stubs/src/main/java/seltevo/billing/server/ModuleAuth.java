package seltevo.billing.server;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the billing server's ModuleAuth: a module's own subscriber login. The request
 * carries the attributes userName, userPswd and con; 0 means the login succeeded.
 */
public interface ModuleAuth
{
public int auth(HttpServletRequest request, String adminHash);
}

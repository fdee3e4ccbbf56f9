/*
 * Authenticates a client by TrayInfo login and password. The name and password come from request
 * attributes, the module id from the midAuth parameter, and the connection from the "con"
 * attribute. It returns 0 when TIUtils finds a contract for the pair, and 1 otherwise.
 */
package seltevo.billing.server.trayinfo;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.contract.bean.ContractUtils;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ModuleAuth implements seltevo.billing.server.ModuleAuth
  {
public int auth(HttpServletRequest request, String adminHash)
  {
  int error_code = 1;
  String login = (String)request.getAttribute("userName");
  String pswd = (String)request.getAttribute("userPswd");
  int mid = CommonUtils.parseIntString(request.getParameter("midAuth"), -1);
  // con берется из объекта запроса
  Connection con = (Connection)request.getAttribute("con");
  if(login != null && pswd != null && mid > 0)
    {
    // получить номер договора
    TIUtils tiu = new TIUtils(con, mid);
    // A null cid means that no login in the module matches the password.
    Integer cid = tiu.getContract(login, pswd);
    if(cid != null)
      {
      // вернуть код успешной аутентификации
      error_code = 0;
      // сформировать данные сессии
      HttpSession ses = request.getSession(true);
      // On success the session stores the contract id as clientid and the contract title as
      // userName.
      ses.setAttribute("clientid", cid);
      ses.setAttribute("userName", new ContractUtils(con).getContractTitle(cid, false));
      }
    }
  return error_code;
  }
  }

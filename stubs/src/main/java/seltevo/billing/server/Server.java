package seltevo.billing.server;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.trayinfo.BalanceSender;
import seltevo.billing.server.trayinfo.Module;
import seltevo.billing.server.trayinfo.WebMenu;
import seltevo.billing.server.util.SetupData;
import seltevo.billing.server.util.Utils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the billing server that loads the TrayInfo module: embedded Jetty on localhost
 * with /executer (admin), /webexecuter (subscriber) and /balance (the module's BalanceSender).
 */
public class Server
{
static SetupData setup = new SetupData("data.data");

public static void main(String[] args) throws Exception
  {
  start(CommonUtils.parseIntString(setup.getStringValue("port", null), 8080)).join();
  }

/**
 * запускает сервер на localhost; port 0 - любой свободный
 */
public static org.eclipse.jetty.server.Server start(int port) throws Exception
  {
  org.eclipse.jetty.server.Server server = new org.eclipse.jetty.server.Server();
  ServerConnector connector = new ServerConnector(server);
  connector.setHost("localhost");
  connector.setPort(port);
  server.addConnector(connector);
  ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
  context.addServlet(new ServletHolder(new Executer()), "/executer");
  context.addServlet(new ServletHolder(new WebExecuter()), "/webexecuter");
  context.addServlet(new ServletHolder(new BalanceSender()), "/balance");
  server.setHandler(context);
  server.start();
  return server;
  }

/**
 * ответ <data status="ok">, в который execute пишет; исключение дает status="error"
 */
abstract static class XMLExecuter extends CommonExecuter
  {
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
    Document doc = Utils.getDocumentBuilder().newDocument();
    Element rootNode = doc.createElement("data");
    rootNode.setAttribute("status", "ok");
    doc.appendChild(rootNode);
    Connection con = setup.getDBConnectionFromPool();
    try
      {
      execute(req, rootNode, con);
      }
    catch(Exception ex)
      {
      setErrorStatus(rootNode, ex.toString());
      }
    finally
      {
      setup.returnConToPool(con);
      }
    resp.setContentType("text/xml; charset=UTF-8");
    try
      {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.transform(new DOMSource(doc), new StreamResult(resp.getOutputStream()));
      }
    catch(Exception ex)
      {
      throw new IOException(ex);
      }
    }

  abstract void execute(HttpServletRequest req, Element rootNode, Connection con) throws Exception;

  /**
   * выполняет действие модуля className над rootNode
   */
  void runAction(String className, HttpServletRequest req, Element rootNode, Connection con)
    throws Exception
    {
    ActionBase action = (ActionBase)Class.forName(className).getDeclaredConstructor().newInstance();
    action.con = con;
    action.mid = CommonUtils.parseIntString(req.getParameter("mid"), -1);
    action.request = req;
    action.rootNode = rootNode;
    try
      {
      action.doAction();
      }
    finally
      {
      // оператор действия закрывает сервер
      if(action.ps != null)
        action.ps.close();
      }
    }
  }

/**
 * /executer: установка модуля, обработка договоров и действия Action*
 */
static class Executer extends XMLExecuter
  {
  void execute(HttpServletRequest req, Element rootNode, Connection con) throws Exception
    {
    ModuleBase module = new Module();
    module.con = con;
    String action = String.valueOf(req.getParameter("action"));
    int mid = CommonUtils.parseIntString(req.getParameter("mid"), -1);
    int cid = CommonUtils.parseIntString(req.getParameter("cid"), -1);
    if(action.equals("install"))
      module.install(con, mid);
    else if(action.equals("uninstall"))
      module.uninstall(con, mid);
    else if(action.equals("serializeContract"))
      module.serializeContract(cid, mid, rootNode);
    else if(action.equals("deleteContract"))
      module.deleteContract(cid, mid);
    else if(action.equals("closeContract"))
      module.closeContract(cid, mid, new java.sql.Date(
        new SimpleDateFormat("dd.MM.yyyy").parse(req.getParameter("date")).getTime()));
    else
      runAction(module.getPackages()[0] + "Action" + action, req, rootNode, con);
    }
  }

/**
 * /webexecuter: вход абонента, меню и действия WebAction_*
 */
static class WebExecuter extends XMLExecuter
  {
  void execute(HttpServletRequest req, Element rootNode, Connection con) throws Exception
    {
    String action = String.valueOf(req.getParameter("action"));
    HttpSession ses = req.getSession(true);
    if(action.equals("login"))
      login(req, rootNode, con, ses);
    else if(action.equals("menu"))
      {
      WebMenuBase menu = new WebMenu();
      menu.moduleSetup = setup;
      menu.addItems();
      for(String[] item : menu.items)
        {
        Element itemEl = rootNode.getOwnerDocument().createElement("item");
        itemEl.setAttribute("id", item[0]);
        itemEl.setAttribute("title", item[1]);
        itemEl.setAttribute("action", item[2]);
        rootNode.appendChild(itemEl);
        }
      }
    else if(ses.getAttribute("clientid") == null)
      setErrorStatus(rootNode, "Not logged in!");
    else
      {
      req.setAttribute("clid", ses.getAttribute("clientid"));
      runAction(new Module().getPackages()[0] + "WebAction_" + action, req, rootNode, con);
      }
    }

  /**
   * вход по договору или, с midAuth, через ModuleAuth модуля
   */
  private void login(HttpServletRequest req, Element rootNode, Connection con, HttpSession ses)
    throws Exception
    {
    String user = req.getParameter("user");
    String pswd = req.getParameter("pswd");
    if(req.getParameter("midAuth") != null)
      {
      req.setAttribute("userName", user);
      req.setAttribute("userPswd", pswd);
      req.setAttribute("con", con);
      ModuleAuth auth = new seltevo.billing.server.trayinfo.ModuleAuth();
      if(auth.auth(req, null) != 0)
        setErrorStatus(rootNode, "Invalid login or password!");
      return;
      }
    PreparedStatement ps = con.prepareStatement("SELECT id FROM contract WHERE title=? AND pswd=?");
    ps.setString(1, user);
    ps.setString(2, pswd);
    ResultSet rs = ps.executeQuery();
    if(rs.next())
      {
      ses.setAttribute("clientid", rs.getInt(1));
      ses.setAttribute("userName", user);
      }
    else
      setErrorStatus(rootNode, "Invalid login or password!");
    ps.close();
    }
  }
}

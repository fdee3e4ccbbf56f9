package seltevo.billing.server;

import javax.servlet.http.HttpServlet;

import org.w3c.dom.Element;

/**
 * Stand-in for the billing server's CommonExecuter: the servlet base of the answers in XML.
 */
public abstract class CommonExecuter extends HttpServlet
{
/**
 * статус error и сообщение в корневом элементе ответа
 */
public static void setErrorStatus(Element rootNode, String message)
  {
  rootNode.setAttribute("status", "error");
  rootNode.setAttribute("message", String.valueOf(message));
  }
}

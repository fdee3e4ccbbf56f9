/*
 * Servlet that answers a balance request with XML. Using the login, pswd and mid parameters, it
 * asks TIUtils for the balance and puts it in a "summa" attribute of the "data" root, or calls
 * setErrorStatus. Settings come from the SetupData created in init. Each request borrows a pooled
 * connection and returns it in finally. The document is serialized into a StringWriter first and
 * then copied to the response writer.
 */
package seltevo.billing.server.trayinfo;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.CommonExecuter;
import seltevo.billing.server.util.SetupData;
import seltevo.billing.server.util.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BalanceSender extends CommonExecuter {
	private SetupData _setup;
        public BalanceSender(){
                
        }

	/**
	 * service depends on _setup, so this must run before any request is handled.
	 */
	public void init(ServletConfig servletConfig) throws ServletException{
		_setup = new SetupData("data.data");
		_setup.setName("BalanceSender");
	}
	protected void service(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
            Document doc = Utils.getDocumentBuilder().newDocument();
            Element rootNode = doc.createElement("data");
            rootNode.setAttribute("status", "ok");
            doc.appendChild(rootNode);
            StringWriter sw = new StringWriter();

            // One charset, windows-1251 unless configured, drives both the Content-Type header and
            // the encoding of the serialized XML.
            String charsetXML = (String)_setup.getValue("charset.xml","windows-1251");

            Connection con = _setup.getDBConnectionFromPool();
            try{
                String login = req.getParameter("login");
                String pswd = req.getParameter("pswd");
                // A missing or non-numeric mid becomes -1 and fails the mid > 0 check, which leads
                // to the missing-parameters error.
                int mid = CommonUtils.parseIntString(req.getParameter("mid"), -1);
                if(login!= null && pswd != null && mid>0){

                    TIUtils tiUtil = new TIUtils(con,mid);
                    String balance = tiUtil.getBalance(login, pswd);
                    // A null balance is taken to mean that no login matches the password.
                    if(balance != null){
                        rootNode.setAttribute("summa", balance);
                    }else{
                        setErrorStatus(rootNode, "Invalid contract or password!");
                    }
                }else{
                    setErrorStatus(rootNode, "Not all parametrs was recived!");
                }
            resp.setContentType("text/xml; charset=" + charsetXML);
            OutputFormat format = new OutputFormat(doc);
            format.setMediaType("text/xml");
            format.setEncoding(charsetXML);
            format.setIndenting(true);
            XMLSerializer serializer = new XMLSerializer(sw, format);
            serializer.asDOMSerializer ();
            serializer.serialize(doc.getDocumentElement());
            }catch(IOException ex){
                setErrorStatus(rootNode, ex.getLocalizedMessage());
            }
            finally{
                // The connection goes back to the pool even when the balance lookup throws.
                _setup.returnConToPool(con);
            }
            // The writer is taken after the content type, so it uses charsetXML.
            PrintWriter out = resp.getWriter();
            out.write(sw.toString());
    }
	protected boolean checkUser(HttpServletRequest request, Element rootNode, Connection con){
            return false;
            
        }

	
}

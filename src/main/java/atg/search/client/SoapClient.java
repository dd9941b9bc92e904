package atg.search.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Base of the SOAP clients of the search web services: holds the server's host and port and
 * posts one SOAP 1.1 call at a time to a service at http://host:port/service.
 */
public class SoapClient {

    String host;
    int port;

    /**
     * @return the host name of the server
     */
    public String getHost() {
        return host;
    }

    /**
     * @param pHost the host name of the server
     */
    public void setHost(String pHost) {
        host = pHost;
    }

    /**
     * @return the port of the server
     */
    public int getPort() {
        return port;
    }

    /**
     * @param pPort the port of the server
     */
    public void setPort(int pPort) {
        port = pPort;
    }

    /**
     * Posts a call to a service and returns the text of the reply's return element.
     *
     * @param pService the service, such as bpi or rsjobs
     * @param pMethod  the operation's name
     * @param pParams  each parameter's name followed by its value; a Map value is sent as one
     *                 property element per entry
     * @return the text of the return element, unchanged
     * @throws RemoteException for a SOAP fault (its fault string as the message), a failed
     *                         connection or any other reply than HTTP 200
     */
    protected String call(String pService, String pMethod, Object... pParams) throws RemoteException {
        StringBuffer request = new StringBuffer("<soapenv:Envelope xmlns:soapenv="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><" + pMethod + ">");
        // pParams must hold name and value pairs; an odd length throws
        // ArrayIndexOutOfBoundsException before anything is sent.
        for (int i = 0; i < pParams.length; i += 2) {
            // For a Map value the parameter's own name is dropped and each entry becomes a
            // property element keyed by name; for example {kind=old} gives <property
            // name="kind">old</property>.
            if (pParams[i + 1] instanceof Map) {
                Iterator entries = ((Map) pParams[i + 1]).entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    request.append("<property name=\"" + escape(entry.getKey()) + "\">"
                            + escape(entry.getValue()) + "</property>");
                }
            } else {
                // Values pass through escape, so ann & bob is sent as ann &amp; bob; element names
                // are written as given.
                request.append("<" + pParams[i] + ">" + escape(pParams[i + 1]) + "</" + pParams[i] + ">");
            }
        }
        request.append("</" + pMethod + "></soapenv:Body></soapenv:Envelope>");

        String url = "http://" + host + ":" + port + "/" + pService;
        int code;
        String fault;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + pMethod + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();

            code = connection.getResponseCode();
            if (code == 200) {
                // Only HTTP 200 reads the body as a reply. A reply without a return element makes
                // text throw, and the catch below turns that into a RemoteException.
                return text(connection.getInputStream(), "return");
            }
            InputStream error = connection.getErrorStream();
            // For any other code the error body's faultstring becomes the message, as in
            // IndexServer's 500 replies; without an error stream, the message names the code and
            // the URL instead.
            fault = error == null ? null : text(error, "faultstring");
        } catch (Exception e) {
            // Connection failures arrive here with the IOException as the cause, for example a
            // refused connection when nothing listens on the port.
            throw new RemoteException("Cannot call " + pMethod + " at " + url, e);
        }
        throw new RemoteException(fault != null ? fault : "HTTP " + code + " from " + url);
    }

    /**
     * Reads a reply and returns the text of its first element of the given name.
     */
    static String text(InputStream pReply, String pName) throws Exception {
        try {
            // item(0) is null when no element has that name, so getTextContent then throws
            // NullPointerException; the stream is closed in either case.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pReply)
                    .getElementsByTagName(pName).item(0).getTextContent();
        } finally {
            pReply.close();
        }
    }

    /**
     * Escapes a value for XML text or an attribute.
     */
    static String escape(Object pValue) {
        // & is replaced first, so that the ampersands of the entities added afterwards are not
        // escaped again; a null value becomes the text null.
        return String.valueOf(pValue).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }
}

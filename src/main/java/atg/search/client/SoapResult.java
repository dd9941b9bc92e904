/*
 * Turns a result reply into status flags and text. Each constructor fixes the xml string and then
 * calls extractData, which parses it and fills status, method, service, message and data from the
 * result tag and from its child elements. isError, isOK and isBusy compare status with the three
 * status strings, getException joins message and data, and getIntData reads data as a number. Tags
 * are read in a fixed order, so later ones overwrite earlier message and status values.
 */
package atg.search.client;

import atg.search.bpi.BatchPushIndexerException;

import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SoapResult implements Serializable {
    public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/Search/Index/src/bpi/atg/search/client/SoapResult.java#2 $$Change: 651448 $";

    /**
     * Numeric codes for the int constructor; only 0 and 2 are checked there, so 1 or any other
     * value such as 5 yields an ok status.
     */
    public static int DEFAULT_ERROR = 0;
    public static int DEFAULT_OK = 1;
    public static int DEFAULT_BUSY = 2;

    // possible values of the 'status' attribute in the result tag
    // from Refine
    static String STATUS_OK = "ok";
    static String STATUS_ERROR = "error";
    static String STATUS_BUSY = "busy";

    /**
     * Until extractData sets it, status stays empty, which isError reports as an error; message
     * and data stay empty when their tags are absent.
     */
    String xml = null;
    String status = "";
    String method = "";
    String message = "";
    String data = "";
    String service = "";

    public SoapResult(int pStatus) throws BatchPushIndexerException {
        String status = STATUS_OK;
        if (pStatus == DEFAULT_ERROR) {
            status = STATUS_ERROR;
        } else if (pStatus == DEFAULT_BUSY) {
            status = STATUS_BUSY;
        }
        xml = "<result status=\"" + status + "\"></result>";

        extractData();

    }

    /**
     * A null, empty or plain success reply becomes a synthetic ok result; without this,
     * "<success></success>" would parse with no text and no status, so isError would return true.
     */
    public SoapResult(String unZippedSoapResult) throws BatchPushIndexerException {
        if (unZippedSoapResult == null || unZippedSoapResult.length() <= 0 || "Success".equals(unZippedSoapResult)
                || "success".equals(unZippedSoapResult) || "<success></success>".equals(unZippedSoapResult))

        {
            xml = "<result status=\"" + STATUS_OK + "\"></result>";
        } else {
            xml = unZippedSoapResult;
        }

        extractData();
    }

    /**
     * For message "fail" and data "42" the text is "fail: 42"; with neither tag present it is just
     * ": ".
     */
    public BatchPushIndexerException  getException() {

        return new BatchPushIndexerException(this.message + ": " + this.data);
    }

    public void extractData() throws BatchPushIndexerException {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // external entities resolve to nothing
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Text that is not XML fails here and is rethrown, wrapped, by the catch below.
            Document document = builder.parse(new InputSource(new StringReader(xml)));

            NodeList nl;

            // get status
            nl = document.getElementsByTagName("result");
            // Only the first result element is read, and each of its status, method and service
            // attributes is copied only when present.
            if (nl.getLength() > 0 && nl.item(0).hasAttributes()) {
                NamedNodeMap resAttr = nl.item(0).getAttributes();
                Node nAttr = resAttr.getNamedItem("status");
                if (nAttr != null) {
                    setStatus(nAttr.getNodeValue());
                }
                nAttr = resAttr.getNamedItem("method");
                if (nAttr != null) {
                    setMethod(nAttr.getNodeValue());
                }
                nAttr = resAttr.getNamedItem("service");
                if (nAttr != null) {
                    setService(nAttr.getNodeValue());
                }
            }

            // get error and message
            nl = document.getElementsByTagName("error");
            // An error element overrides the status attribute: <result
            // status="ok"><error>x</error></result> ends with status error and message x. Only the
            // first child's value is taken, so text that begins with a nested element is read as
            // null.
            if (nl.getLength() > 0) {
                Node nVal = nl.item(0);
                if (nVal.hasChildNodes())
                    setError(nVal.getFirstChild().getNodeValue());

            }

            nl = document.getElementsByTagName("msg");
            if (nl.getLength() > 0) {
                Node nVal = nl.item(0);
                if (nVal.hasChildNodes())
                    setMessage(nVal.getFirstChild().getNodeValue());
            }

            // get data
            nl = document.getElementsByTagName("data");
            if (nl.getLength() > 0) {
                Node nVal = nl.item(0);
                if (nVal.hasChildNodes())
                    setData(nVal.getFirstChild().getNodeValue());
            }

            // info is read after msg, so when both exist the info text is the message that
            // remains.
            nl = document.getElementsByTagName("info");
            if (nl.getLength() > 0) {
                Node nVal = nl.item(0);
                if (nVal.hasChildNodes()) {
                    setMessage(nVal.getFirstChild().getNodeValue());
                }
            }

            // success is read last, so it overrides an earlier error element and sets the status
            // back to ok.
            nl = document.getElementsByTagName("success");
            if (nl.getLength() > 0) {
                Node nVal = nl.item(0);
                if (nVal.hasChildNodes()) {
                    setSuccess(nVal.getFirstChild().getNodeValue());
                }
            }
        } catch (Exception e) {
            throw new BatchPushIndexerException ("Cannot procces result xml", e);
        }

    }

    /**
     * A null or empty status counts as an error, so a reply with no status attribute and no error
     * or success text is treated as failed.
     */
    public boolean isError() {
        if (status != null && status.length() > 0) {
            if (STATUS_ERROR.equals(status))
                return true;
            return false;
        }
        return true;
    }

    public boolean isOK() {

        return STATUS_OK.equals(status);
    }

    public boolean isBusy() {
        return STATUS_BUSY.equals(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return this.data;
    }

    public String getMessage() {
        return this.message;
    }

    public void setError(String error) {
        this.message = error;
        this.status = STATUS_ERROR;
    }

    public void setSuccess(String success) {
        this.message = success;
        this.status = STATUS_OK;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getService() {
        return this.service;
    }

    /**
     * Returns -1 when data is null or empty; other non-numeric text such as "abc" makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getIntData() {
        if (data == null || "".equals(data)) {
            return -1;
        }

        return Integer.parseInt(data);
    }

    public String getXml() {
        return this.xml;
    }

}

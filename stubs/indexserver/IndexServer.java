/*
 * A stand-in for the search engine's indexing web service, for the tests and tries of this
 * library. It keeps jobs, documents, refine configurations and taxonomies in memory and answers
 * the SOAP calls of the services bpi and rsjobs as the clients in atg.search.client make them.
 * Start: java stubs/indexserver/IndexServer.java PORT
 */
package indexserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IndexServer implements HttpHandler {

    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /** A refused operation: answered as an error result naming what it concerns. */
    static class Refused extends Exception {
        String data;

        Refused(String pMessage, Object pData) {
            super(pMessage);
            data = String.valueOf(pData);
        }
    }

    static class Job {
        String status = "RUNNING";
        String template;
    }

    static class Document {
        String documentType, res, timestamp, title, summary, collection;
        Map<String, String> meta = new HashMap<String, String>();
        Map<String, String> text = new HashMap<String, String>();
    }

    Map<Integer, Job> jobs = new HashMap<Integer, Job>();
    Map<String, Document> documents = new HashMap<String, Document>();
    Set<String> refineConfigs = new HashSet<String>();
    Map<String, String> taxonomies = new HashMap<String, String>();

    /**
     * Starts the stand-in on a port of this machine.
     *
     * @param pPort the port, 0 for any free one
     * @return the running server
     */
    public static HttpServer start(int pPort) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(pPort), 0);
        server.createContext("/", new IndexServer());
        server.start();
        return server;
    }

    /**
     * Starts the stand-in on the port given as the one argument.
     */
    public static void main(String[] pArgs) throws IOException {
        System.out.println("index server stand-in on port " + start(Integer.parseInt(pArgs[0])).getAddress().getPort());
    }

    /**
     * Answers one SOAP call: a result for a call it could read, else a fault.
     */
    public void handle(HttpExchange pExchange) throws IOException {
        String service = pExchange.getRequestURI().getPath().substring(1);
        String method = null;
        Map<String, String> params = new LinkedHashMap<String, String>();
        Map<String, String> properties = new LinkedHashMap<String, String>();
        int code = 200;
        String reply, answer;
        try {
            Element body = (Element) parse(pExchange).getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            Element call = children(body).get(0);
            method = call.getLocalName();
            for (Element param : children(call)) {
                if ("property".equals(param.getLocalName())) {
                    properties.put(param.getAttribute("name"), param.getTextContent());
                } else {
                    params.put(param.getLocalName(), param.getTextContent());
                }
            }
            if ("rsjobs".equals(service) && "getRSJobXml".equals(method)) {
                Job job = jobs.get(Integer.valueOf(params.get("jobId")));
                if (job == null) {
                    throw new IllegalArgumentException("no such job: " + params.get("jobId"));
                }
                answer = job.status;
                reply = "<rsJob><RSDeploymentJob><rjJobStatusString>" + job.status
                        + "</rjJobStatusString></RSDeploymentJob></rsJob>";
            } else if ("bpi".equals(service)) {
                try {
                    String data = bpi(method, params, properties);
                    answer = "ok " + data;
                    reply = "<result status=\"ok\" method=\"" + method + "\">"
                            + (data == null ? "" : "<data>" + data + "</data>") + "</result>";
                } catch (Refused e) {
                    answer = "error " + e.getMessage() + ": " + e.data;
                    reply = "<result status=\"error\" method=\"" + method + "\"><msg>" + escape(e.getMessage())
                            + "</msg><data>" + escape(e.data) + "</data></result>";
                }
            } else {
                throw new IllegalArgumentException("unknown service or method: " + service + " " + method);
            }
            reply = "<" + method + "Response><return>" + escape(reply) + "</return></" + method + "Response>";
        } catch (Exception e) {
            code = 500;
            answer = "fault " + e.getMessage();
            reply = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(e.getMessage())
                    + "</faultstring></soapenv:Fault>";
        }
        System.out.println((service + " " + method + " " + params + (properties.isEmpty() ? "" : " " + properties)
                + " -> " + answer).replace('\n', ' '));
        byte[] bytes = ("<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\"><soapenv:Body>" + reply
                + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
        pExchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        pExchange.sendResponseHeaders(code, bytes.length);
        pExchange.getResponseBody().write(bytes);
        pExchange.close();
    }

    /**
     * Carries out one operation of the service bpi.
     *
     * @return the result's data: a job id, a count of documents changed, or null
     * @throws Refused when the job, document, element or name concerned is not there
     */
    String bpi(String pMethod, Map<String, String> pParams, Map<String, String> pProperties) throws Refused {
        String jobId = pParams.get("jobId"), path = pParams.get("path"), name = pParams.get("name");
        String value = pParams.get("value"), collection = pParams.get("collection");
        Document document;
        switch (pMethod) {
        case "startBPIJob":
            jobs.put(jobs.size() + 1, new Job());
            return String.valueOf(jobs.size());
        case "setBPITemplate":
            running(jobId).template = name;
            return jobId;
        case "endBPIJob":
            running(jobId).status = "COMPLETE";
            return jobId;
        case "cancelBPIJob":
            running(jobId).status = "CANCELLED";
            return jobId;
        case "refineConfigLoad":
            running(jobId);
            refineConfigs.add(name);
            return jobId;
        case "deleteRefineConfig":
            running(jobId);
            if (!refineConfigs.remove(name)) {
                throw new Refused("no such refine config", name);
            }
            return jobId;
        case "updateDocument":
            running(jobId);
            document = new Document();
            document.documentType = pParams.get("documentType");
            document.res = pParams.get("res");
            document.timestamp = pParams.get("timestamp");
            documents.put(path, document);
            return "1";
        case "deleteDocument":
            running(jobId);
            if (path == null) {
                path = pParams.get("refId");
                if (!collection.equals(document(path).collection)) {
                    throw new Refused("document is not in collection", collection);
                }
            }
            document(path);
            documents.remove(path);
            return "1";
        case "deleteDocumentByProperties":
            running(jobId);
            int removed = 0;
            for (Iterator<Document> all = documents.values().iterator(); all.hasNext();) {
                if (all.next().meta.entrySet().containsAll(pProperties.entrySet())) {
                    all.remove();
                    removed++;
                }
            }
            return String.valueOf(removed);
        case "addMeta":
        case "updateMeta":
        case "addText":
        case "updateText":
            running(jobId);
            document = document(path);
            (pMethod.endsWith("Meta") ? document.meta : document.text).put(name, value);
            document.collection = collection;
            return "1";
        case "deleteMeta":
        case "deleteText":
            running(jobId);
            document = document(path);
            if ((pMethod.endsWith("Meta") ? document.meta : document.text).remove(name) == null) {
                throw new Refused("no such element", name);
            }
            return "1";
        case "updateTitle":
            running(jobId);
            document(path).title = value;
            return "1";
        case "updateSummary":
            running(jobId);
            document(path).summary = value;
            return "1";
        case "importTaxonomy":
            String taxonomyPath = pParams.get("taxonomyPath");
            try {
                taxonomies.put(name, new String(Files.readAllBytes(Paths.get(taxonomyPath)), "UTF-8"));
            } catch (IOException e) {
                throw new Refused("cannot read taxonomy", taxonomyPath);
            }
            return null;
        case "deleteTaxonomy":
            if (taxonomies.remove(name) == null) {
                throw new Refused("no such taxonomy", name);
            }
            return null;
        default:
            throw new IllegalArgumentException("unknown method: " + pMethod);
        }
    }

    Job running(String pJobId) throws Refused {
        Job job = jobs.get(Integer.valueOf(pJobId));
        if (job == null || !"RUNNING".equals(job.status)) {
            throw new Refused("job is not running", pJobId);
        }
        return job;
    }

    Document document(String pPath) throws Refused {
        Document document = documents.get(pPath);
        if (document == null) {
            throw new Refused("no such document", pPath);
        }
        return document;
    }

    static org.w3c.dom.Document parse(HttpExchange pExchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(pExchange.getRequestBody());
    }

    static List<Element> children(Node pParent) {
        List<Element> elements = new ArrayList<Element>();
        for (Node n = pParent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                elements.add((Element) n);
            }
        }
        return elements;
    }

    static String escape(String pText) {
        return String.valueOf(pText).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

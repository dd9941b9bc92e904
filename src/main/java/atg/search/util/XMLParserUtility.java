/*
 * Extracts a job status string from a job XML reply. getJobStatus parses the text, looks inside
 * the first rsJob element at its direct children named RSDeploymentJob, and within those at
 * children named rjJobStatusString, comparing names without regard to case. It returns that
 * element's first child value, or null when nothing matches or any step fails.
 */
package atg.search.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLParserUtility {

    public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/Search/Index/src/bpi/atg/search/util/XMLParserUtility.java#2 $$Change: 651448 $"; //$NON-NLS-1$

    public XMLParserUtility() {
        super();
    }

    public static String getJobStatus(String xmlString) {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // external entities resolve to nothing
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            String jobStatus = null;

            Document document = builder.parse(new InputSource(new StringReader(xmlString)));
            NodeList nl = document.getElementsByTagName("rsJob");

            // With no rsJob element item(0) is null, and the resulting NullPointerException is
            // caught below, giving null.
            NodeList childNodes = nl.item(0).getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i++) {
                Node n = childNodes.item(i);

                if (n.getNodeName().equalsIgnoreCase("RSDeploymentJob")) {
                    NodeList deploymentChildNodes = n.getChildNodes();

                    for (int j = 0; j < deploymentChildNodes.getLength(); j++) {

                        Node childNode = deploymentChildNodes.item(j);
                        if (childNode.getNodeName().equalsIgnoreCase("rjJobStatusString")) {
                            // Each match overwrites the previous one, so with several status
                            // elements the last one in document order wins.
                            jobStatus = childNode.getChildNodes().item(0).getNodeValue();

                        }
                    }
                }
            }

            return jobStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

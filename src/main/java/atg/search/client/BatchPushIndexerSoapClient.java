/*
 * Implements every batch push indexing operation as one SOAP call to the service bpi, on the host
 * and port set on the client, sending the operation's arguments as name and value pairs in the
 * order given. Job operations go through bpi, which turns a refused result into a
 * BatchPushIndexerException and returns the result's data as an int. The two taxonomy operations
 * go through taxonomy, which never throws and reports a status code instead. The client keeps no
 * state but host and port, so one instance can serve several jobs, each named by the id that
 * startBPIJob returned.
 */
package atg.search.client;

import atg.search.bpi.BatchPushIndexer;
import atg.search.bpi.BatchPushIndexerException;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * SOAP client of the batch push indexing web service: each operation is one call to the
 * service bpi, whose result XML is read by SoapResult. The operations are described in
 * BatchPushIndexer.
 */
public class BatchPushIndexerSoapClient extends SoapClient implements BatchPushIndexer {

    /**
     * Calls an operation of the service bpi.
     *
     * @return the result's data as an int, -1 when it has none
     * @throws BatchPushIndexerException when the server refused the operation
     */
    int bpi(String pMethod, Object... pParams) throws RemoteException, BatchPushIndexerException {
        // pParams alternates names and values, so its length must be even. call posts them and
        // returns the text of the reply's return element, and SoapResult reads that text; an
        // unreadable reply already fails in the constructor with a BatchPushIndexerException.
        SoapResult result = new SoapResult(call("bpi", pMethod, pParams));
        if (result.isError()) {
            // The exception's message joins the result's msg and data, for example job is not
            // running: 7 for a call on a cancelled job 7.
            throw result.getException();
        }
        // With the in-process IndexServer this is the job id for job operations and the number of
        // documents changed for document operations; a result with no data element gives -1.
        return result.getIntData();
    }

    /**
     * Calls a taxonomy operation, which declares no checked exceptions.
     *
     * @return SoapResult.DEFAULT_OK, DEFAULT_BUSY, or DEFAULT_ERROR for a refusal or a failed call
     */
    int taxonomy(String pMethod, Object... pParams) {
        // Every exception, whether a RemoteException from the call or a failure to read the reply,
        // is caught here because the taxonomy operations declare none.
        try {
            SoapResult result = new SoapResult(call("bpi", pMethod, pParams));
            if (result.isOK()) {
                return SoapResult.DEFAULT_OK;
            }
            if (result.isBusy()) {
                return SoapResult.DEFAULT_BUSY;
            }
        } catch (Exception e) {
            // a failed call counts as an error
        }
        // Reached both for a result that is neither OK nor busy and for every caught exception, so
        // an unreachable server and a refused import give the same code.
        return SoapResult.DEFAULT_ERROR;
    }

    /** @see BatchPushIndexer#startBPIJob */
    public int startBPIJob(String pJobDescription) throws RemoteException, BatchPushIndexerException {
        return bpi("startBPIJob", "jobDescription", pJobDescription);
    }

    /** @see BatchPushIndexer#refineConfigLoad */
    public int refineConfigLoad(int pJobId, String pName) throws RemoteException, BatchPushIndexerException {
        return bpi("refineConfigLoad", "jobId", pJobId, "name", pName);
    }

    /** @see BatchPushIndexer#deleteRefineConfig */
    public int deleteRefineConfig(int pJobId, String pName) throws RemoteException, BatchPushIndexerException {
        return bpi("deleteRefineConfig", "jobId", pJobId, "name", pName);
    }

    /** @see BatchPushIndexer#setBPITemplate */
    public int setBPITemplate(int pJobId, String pName) throws RemoteException, BatchPushIndexerException {
        return bpi("setBPITemplate", "jobId", pJobId, "name", pName);
    }

    /** @see BatchPushIndexer#updateDocument */
    public int updateDocument(int pJobId, String pPath, String pDocumentType, int pRes, long pTimestamp)
            throws RemoteException, BatchPushIndexerException {
        // pRes and pTimestamp go out as their decimal text, for example 1000 for a timestamp of
        // 1000L, since call writes every value as escaped text.
        return bpi("updateDocument", "jobId", pJobId, "path", pPath, "documentType", pDocumentType,
                "res", pRes, "timestamp", pTimestamp);
    }

    /** @see BatchPushIndexer#deleteDocument(int, String) */
    public int deleteDocument(int pJobId, String pPath) throws RemoteException, BatchPushIndexerException {
        // Both deleteDocument overloads send the same operation name and differ only in the
        // parameters sent: path here, refId and collection in the other.
        return bpi("deleteDocument", "jobId", pJobId, "path", pPath);
    }

    /** @see BatchPushIndexer#deleteDocument(int, String, String) */
    public int deleteDocument(int pJobId, String pRefId, String pCollection)
            throws RemoteException, BatchPushIndexerException {
        return bpi("deleteDocument", "jobId", pJobId, "refId", pRefId, "collection", pCollection);
    }

    /** @see BatchPushIndexer#deleteDocumentByProperties */
    public int deleteDocumentByProperties(int pJobId, Map pDocument) throws RemoteException, BatchPushIndexerException {
        // A Map argument makes call send one property element per entry instead of a document
        // element, so the name document never reaches the server, and the entries go in the map's
        // iteration order.
        return bpi("deleteDocumentByProperties", "jobId", pJobId, "document", pDocument);
    }

    /** @see BatchPushIndexer#addMeta */
    public int addMeta(int pJobId, String pPath, String pName, String pValue, String pCollection)
            throws RemoteException, BatchPushIndexerException {
        return bpi("addMeta", "jobId", pJobId, "path", pPath, "name", pName, "value", pValue, "collection", pCollection);
    }

    /** @see BatchPushIndexer#updateMeta */
    public int updateMeta(int pJobId, String pPath, String pName, String pValue, String pCollection)
            throws RemoteException, BatchPushIndexerException {
        return bpi("updateMeta", "jobId", pJobId, "path", pPath, "name", pName, "value", pValue, "collection", pCollection);
    }

    /** @see BatchPushIndexer#deleteMeta */
    public int deleteMeta(int pJobId, String pPath, String pName) throws RemoteException, BatchPushIndexerException {
        return bpi("deleteMeta", "jobId", pJobId, "path", pPath, "name", pName);
    }

    /** @see BatchPushIndexer#addText */
    public int addText(int pJobId, String pPath, String pName, String pValue, String pCollection)
            throws RemoteException, BatchPushIndexerException {
        return bpi("addText", "jobId", pJobId, "path", pPath, "name", pName, "value", pValue, "collection", pCollection);
    }

    /** @see BatchPushIndexer#updateText */
    public int updateText(int pJobId, String pPath, String pName, String pValue, String pCollection)
            throws RemoteException, BatchPushIndexerException {
        return bpi("updateText", "jobId", pJobId, "path", pPath, "name", pName, "value", pValue, "collection", pCollection);
    }

    /** @see BatchPushIndexer#deleteText */
    public int deleteText(int pJobId, String pPath, String pName) throws RemoteException, BatchPushIndexerException {
        return bpi("deleteText", "jobId", pJobId, "path", pPath, "name", pName);
    }

    /** @see BatchPushIndexer#endBPIJob */
    public int endBPIJob(int pJobId) throws RemoteException, BatchPushIndexerException {
        // After this call the same id is the one that RSDeployJobsSoapClient.waitForStatus polls,
        // as PushDocuments does.
        return bpi("endBPIJob", "jobId", pJobId);
    }

    /** @see BatchPushIndexer#cancelBPIJob */
    public int cancelBPIJob(int pJobId) throws RemoteException, BatchPushIndexerException {
        return bpi("cancelBPIJob", "jobId", pJobId);
    }

    /** @see BatchPushIndexer#importTaxonomy */
    public int importTaxonomy(String pName, String pTaxonomyPath) {
        // Takes no job id; the taxonomy path is sent as text, not the file's content, so the file
        // must be readable where the service runs.
        return taxonomy("importTaxonomy", "name", pName, "taxonomyPath", pTaxonomyPath);
    }

    /** @see BatchPushIndexer#deleteTaxonomy */
    public int deleteTaxonomy(String pName) {
        return taxonomy("deleteTaxonomy", "name", pName);
    }

    /** @see BatchPushIndexer#updateSummary */
    public int updateSummary(int pJobId, String pPath, String pValue) throws RemoteException, BatchPushIndexerException {
        return bpi("updateSummary", "jobId", pJobId, "path", pPath, "value", pValue);
    }

    /** @see BatchPushIndexer#updateTitle */
    public int updateTitle(int pJobId, String pPath, String pValue) throws RemoteException, BatchPushIndexerException {
        return bpi("updateTitle", "jobId", pJobId, "path", pPath, "value", pValue);
    }
}

/*
 * Polls the deployment jobs service rsjobs for one job's status XML and extracts the status with
 * XMLParserUtility.getJobStatus. It repeats the read every POLL_INTERVAL milliseconds until a
 * wanted status appears. Host and port come from SoapClient and must be set before the first call.
 */
package atg.search.client;

import atg.search.util.XMLParserUtility;

import java.rmi.RemoteException;

/**
 * SOAP client of the deployment jobs service rsjobs: reads a job's status XML and waits for a
 * job to reach a status.
 */
public class RSDeployJobsSoapClient extends SoapClient implements RSDeployJobsSoapClientable {

    /** Milliseconds between two reads of a job's status while waiting. */
    public static final long POLL_INTERVAL = 500;

    /**
     * @param pJobId the job's id
     * @return the job's status XML, rsJob > RSDeploymentJob > rjJobStatusString
     */
    public String getRSJobXml(int pJobId) throws RemoteException {
        // A job id that the server does not know comes back as a RemoteException carrying the
        // fault string, for example no such job: 999.
        return call("rsjobs", "getRSJobXml", "jobId", pJobId);
    }

    /**
     * Reads the job's status until it is pStatus.
     *
     * @return the status reached
     */
    public String waitForStatus(int pJobId, String pStatus) throws Exception {
        return waitForStatus(pJobId, pStatus, null);
    }

    /**
     * Reads the job's status until it is pStatus, handing every other status read to pCallback
     * and sleeping POLL_INTERVAL before the next read. An exception of the callback ends the wait.
     *
     * @param pCallback told of each other status, or null
     * @return the status reached
     */
    public String waitForStatus(int pJobId, String pStatus, StatusCallback pCallback) throws Exception {
        while (true) {
            String status = XMLParserUtility.getJobStatus(getRSJobXml(pJobId));
            // pStatus must not be null. A reply without a status gives null here, which never
            // equals pStatus, so it goes to the callback and is polled again.
            if (pStatus.equals(status)) {
                return status;
            }
            if (pCallback != null) {
                pCallback.nonFinalStatusUpdate(pJobId, status);
            }
            // The loop ends only on a match or on an exception: from the call, the parser, the
            // callback or an interrupt during the sleep.
            Thread.sleep(POLL_INTERVAL);
        }
    }
}

/*
 * Declares the client calls for deployment jobs by id: setting host and port, fetching a job's
 * XML, and two waitForStatus forms, one of which also takes a callback; both may throw any
 * Exception.
 */
package atg.search.client;

import java.rmi.RemoteException;

public interface RSDeployJobsSoapClientable {

    public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/Search/Index/src/bpi/atg/search/client/RSDeployJobsSoapClientable.java#2 $$Change: 651448 $"; //$NON-NLS-1$

	public void setHost(String pHost);
	public void setPort(int pPort);
	
	public String getRSJobXml(int pJobId) throws RemoteException;
	public String waitForStatus(int pJobId, String pStatus) throws Exception;
		
	public String waitForStatus(int pJobId, String pStatus, StatusCallback pCallback) throws Exception;

    /**
     * Receives a job id and a status that is not final; its one method may throw any Exception.
     */
    public static interface StatusCallback
    {
        public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/Search/Index/src/bpi/atg/search/client/RSDeployJobsSoapClientable.java#2 $$Change: 651448 $"; //$NON-NLS-1$
        public void nonFinalStatusUpdate(int id, String status) throws Exception;
    }

}

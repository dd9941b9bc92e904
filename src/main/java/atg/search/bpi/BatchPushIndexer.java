package atg.search.bpi;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * This interface defines client API   
 *
 */
public interface BatchPushIndexer {

    /**
     * The int job id parameters name a job begun with startBPIJob, and endBPIJob or cancelBPIJob
     * closes it. importTaxonomy and deleteTaxonomy take no job id and declare no checked
     * exceptions. Every other operation can fail with RemoteException or
     * BatchPushIndexerException, and callers must handle both.
     */
    public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/Search/Index/src/bpi/atg/search/bpi/BatchPushIndexer.java#2 $$Change: 651448 $"; //$NON-NLS-1$

    /**
     * Starts a Batch Push Indexer job.
     * @param jobDescription description of the job
     */
    public int startBPIJob(String  jobDescription)
        throws RemoteException, BatchPushIndexerException;   
    
    /**
     * Instructs Refine to load new configuration
     * @param name - configuration's name
     * @return - job id
     */
    public int refineConfigLoad(int jobId, String name) 
                       throws RemoteException, BatchPushIndexerException;
    

    /**
     * Delete configuration from Refine
     * @param name - configuration's name
     * @return - job id
     */
    public int deleteRefineConfig(int jobId, String name) 
                       throws RemoteException, BatchPushIndexerException;

    /**
     * Sets Batch Push Indexer Template
     * @param name  - template's name
     * @return - job id
     */
    public int setBPITemplate(int jobId, String name) 
                       throws RemoteException, BatchPushIndexerException;
    
    /** 
     * Specifies an update path
     * @param pJobId                    Job id
     * @param pPath                     The update path (url or path)
     * @param    pDocumentType   Document type
     * @param    pTimestamp   timestamp
     * @return          the result of update
     */
    public int updateDocument(int pJobId, String pPath, String pDocumentType, 
                       int pRes, long pTimestamp) 
                       throws RemoteException, BatchPushIndexerException;
   
    
    /**
     * Marks a document for delete.
     * @param pJobId  job id
     * @param pPath - document path
     * @return result
     */
    public int deleteDocument(int pJobId, String pPath) 
                       throws RemoteException, BatchPushIndexerException;
    
    /**
     *  Marks a document for delete.
     * @param pJobId                    Job id
     * @param pRefId                    The document path to delete (ref_id)
     * @param    pCollection            The collection name 
     * @return result
     */
    public int deleteDocument(int pJobId, String pRefId, String pCollection) 
                       throws RemoteException, BatchPushIndexerException;

    /**
     * Marks a document for delete.
     * @param    pJobId    Job id
     * @param    pDocument The map containing a pairs of attributes that the document must have.
     * @return result
     */
    public int deleteDocumentByProperties(int pJobId, Map pDocument) 
                       throws RemoteException, BatchPushIndexerException;    
    
 
    /** 
     * Adds a Meta element 
     * @param    pJobId     Job id
     * @param    pPath   path of the document
     * @param    pName    name of the meta element
     * @param    pCollection  collection name
     * @param    pValue meta value
     * @return   result
     */
    public int addMeta (int pJobId, String pPath, String pName, String pValue, String pCollection) 
                       throws RemoteException, BatchPushIndexerException;
    
    /** 
     * Update a Meta element 
     * @param    pJobId     Job id
     * @param    pPath   path of the document
     * @param    pName    name of the meta element
     * @param    pCollection  collection name
     * @param    pValue meta value
     * @return result
     */
    public int updateMeta (int pJobId, String pPath, String pName,  String pValue, String pCollection) 
                       throws RemoteException, BatchPushIndexerException;
    
    /** 
     * Delete a Meta element 
     * @param    pJobId     Job id
     * @param    pPath   path of the document
     * @param    pName    name of the meta element
     * @return result
     */
    public int deleteMeta (int pJobId, String pPath, String pName) 
                       throws RemoteException, BatchPushIndexerException;
    
    /** 
     * Adds a Text element 
    * @param    pJobId     Job id
     * @param    pPath   path of the document
     * @param    pName    name of the text element
     * @param    pValue text value
     * @param    pCollection  collection name
     * @return  result
     */
    public int addText (int pJobId, String pPath, String pName, String pValue, String pCollection) 
                       throws RemoteException, BatchPushIndexerException;
    
    /** 
     * Update a Text element 
    * @param    pJobId     Job id
     * @param    pPath   path of the document
     * @param    pName    name of the text element
     * @param    pValue text value
     * @param    pCollection  collection name
     * @return result
     */
    public int updateText (int pJobId, String pPath, String pName, String pValue, String pCollection) 
                       throws RemoteException, BatchPushIndexerException;
    
    /** 
     * Delete a Text element 
    * @param    pJobId     Job id
     * @param    pPath   path of the document
     * @param    pName    name of the text element
     * @return result
     */
    public int deleteText (int pJobId, String pPath, String pName) 
                       throws RemoteException, BatchPushIndexerException;
    
    
    /**
     * Ends Refine update job
     * @param pJobId                Job id
     * @return job id
     */
    public int endBPIJob     (int pJobId)
                       throws RemoteException, BatchPushIndexerException;
    
    /**
     * Cancels Refine update job
     * @param pJobId                Job id
     * @return job id
     */
    public int cancelBPIJob     (int pJobId)
                       throws RemoteException, BatchPushIndexerException;
    
    /** 
     * Upload Taxonomy file 
     * @param    pName    name of the taxonomy
     * @param    pTaxonomyPath path to the taxonomy
     * @return result
     */
    public int importTaxonomy(String pName, String pTaxonomyPath);

    /** 
     * Delete Taxonomy 
     * @param    pName    name of the taxonomy
     * @return result
     */
    public int deleteTaxonomy(String pName);

    
    
    /** 
     * Update a Summary element 
     * @param    pJobId     Job id
     * @param    pPath   path of the document
     * @param    pValue summary value
     * @return  result
     */
    public int updateSummary(int pJobId, String pPath, String pValue) 
                       throws RemoteException, BatchPushIndexerException;
   

    
  
    /** 
     * Update a Title element 
     * @param    pJobId     Job id
     * @param    pPath   path of the document
     * @param    pValue title value
     * @return result
     */
    public int updateTitle(int pJobId, String pPath, String pValue) 
                       throws RemoteException, BatchPushIndexerException;
    
    
    /**
     * Host and port are plain properties of the client. Nothing in this interface validates them
     * or gives them defaults.
     */
    public String getHost();
    
    public void setHost(String pHost);
   
    public int getPort();

    /**
     * The port is an int. This interface puts no range check on it.
     */
    public void setPort(int pPort);

}

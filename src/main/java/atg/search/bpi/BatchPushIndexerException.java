package atg.search.bpi;

/**
 * This class defines specifics exception for BPI WS client
 * 
 */
public class BatchPushIndexerException extends Exception {
    public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/Search/Index/src/bpi/atg/search/bpi/BatchPushIndexerException.java#2 $$Change: 651448 $";

    /**
     * creates the object and assigns an error message
     *
     * @param pMessage the error message to assign
     */
    public BatchPushIndexerException(String pMessage) {
        super(pMessage);
    }

    /**
     * creates the object and assigns a nested Exception
     *
     * @param pNestedException the nested Exception to assign
     */
    public BatchPushIndexerException(Throwable pNestedException) {
        // With only a cause, Throwable uses the cause's toString() as this exception's message.
        super(pNestedException);
    }

    /**
     * creates the object and assigns a nested Exception and a specific error message
     *
     * @param pNestedException the nested Exception to assign
     * @param pMessage         the error message
     */
    public BatchPushIndexerException(String pMessage, Throwable pNestedException) {
        // Both are kept, and getMessage returns pMessage rather than the cause's text.
        super(pMessage, pNestedException);
    }
}

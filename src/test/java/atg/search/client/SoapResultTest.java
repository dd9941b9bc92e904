/*
 * Pins down how SoapResult reads a service reply: its status comes from the status attribute of a
 * result root element or from the int constructor. Its message comes from the msg, error, success
 * and info elements, and its data is read as an int. A null reply or plain text without markup
 * counts as OK, while broken XML throws BatchPushIndexerException.
 */
package atg.search.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.search.bpi.BatchPushIndexerException;

import org.junit.Test;

public class SoapResultTest {

    @Test
    public void statusComesFromTheResultTagOrTheIntConstructor() throws Exception {
        assertTrue(new SoapResult("<result status=\"ok\"/>").isOK());
        assertTrue(new SoapResult("<result status=\"error\"/>").isError());
        SoapResult busy = new SoapResult("<result status=\"busy\"/>");
        assertTrue(busy.isBusy());
        assertFalse(busy.isError());
        assertTrue(new SoapResult(0).isError());
        assertTrue(new SoapResult(2).isBusy());
        assertTrue(new SoapResult(5).isOK());
    }

    @Test
    public void missingOrEmptyStatusIsAnError() throws Exception {
        assertTrue(new SoapResult("<result/>").isError());
        assertTrue(new SoapResult("<result status=\"\"/>").isError());
        // The status is read only from a root element named result; any other root, a missing
        // status or an empty one is an error.
        assertTrue(new SoapResult("<reply status=\"ok\"/>").isError());
    }

    @Test
    public void errorSuccessAndInfoElementsOverrideStatusAndMessage() throws Exception {
        SoapResult error = new SoapResult("<result status=\"ok\"><error>bad path</error></result>");
        assertTrue(error.isError());
        assertEquals("bad path", error.getMessage());
        // success wins over an earlier error and sets the status back to OK; info likewise
        // replaces the msg text as the message.
        SoapResult success = new SoapResult("<result status=\"ok\"><error>e</error><success>done</success></result>");
        assertTrue(success.isOK());
        assertEquals("done", success.getMessage());
        assertEquals("note", new SoapResult("<result status=\"ok\"><msg>m</msg><info>note</info></result>").getMessage());
    }

    @Test
    public void exceptionAndIntDataComeFromMessageAndData() throws Exception {
        SoapResult result = new SoapResult("<result status=\"error\"><msg>bad path</msg><data>17</data></result>");
        // The exception's message is the msg and the data joined by a colon and a space;
        // getIntData parses data and gives -1 when it is absent.
        assertEquals("bad path: 17", result.getException().getMessage());
        assertEquals(17, result.getIntData());
        assertEquals(-1, new SoapResult("<result status=\"ok\"/>").getIntData());
    }

    @Test
    public void plainRepliesAreOk() throws Exception {
        assertTrue(new SoapResult((String) null).isOK());
        assertTrue(new SoapResult("").isOK());
        assertTrue(new SoapResult("Success").isOK());
    }

    @Test(expected = BatchPushIndexerException.class)
    public void unreadableXmlThrows() throws Exception {
        new SoapResult("<result");
    }
}

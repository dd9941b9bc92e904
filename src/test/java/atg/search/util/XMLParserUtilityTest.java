/*
 * Checks XMLParserUtility.getJobStatus on job XML built as rsJob > RSDeploymentJob >
 * rjJobStatusString. The last status element wins, and a missing rsJob root or an empty status
 * element gives null.
 */
package atg.search.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XMLParserUtilityTest {

    static String job(String pStatusElements) {
        return "<rsJob><RSDeploymentJob>" + pStatusElements + "</RSDeploymentJob></rsJob>";
    }

    @Test
    public void statusIsReadAndTheLastWins() {
        assertEquals("COMPLETE", XMLParserUtility.getJobStatus(job("<rjJobStatusString>COMPLETE</rjJobStatusString>")));
        assertEquals("B", XMLParserUtility.getJobStatus(
                job("<rjJobStatusString>A</rjJobStatusString><rjJobStatusString>B</rjJobStatusString>")));
    }

    @Test
    public void statusIsNullWithoutRsJobOrText() {
        assertNull(XMLParserUtility.getJobStatus("<RSDeploymentJob/>"));
        assertNull(XMLParserUtility.getJobStatus(job("<rjJobStatusString/>")));
    }
}

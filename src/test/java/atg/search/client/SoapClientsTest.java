/*
 * Runs both SOAP clients against an IndexServer started once on a free port for the whole class,
 * so server state such as job ids and documents carries over from one test to the next. Each test
 * gets new client instances, pointed at that port in connect. Each test also uses its own path
 * prefix, so one test's documents do not change the counts of another. The tests cover the return
 * values of every indexing operation, refusals and faults, and waiting for a deployment status.
 */
package atg.search.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.search.bpi.BatchPushIndexerException;

import com.sun.net.httpserver.HttpServer;

import indexserver.IndexServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The two clients against the server's stand-in, started in-process.
 */
public class SoapClientsTest {

    static HttpServer server;
    BatchPushIndexerSoapClient indexer = new BatchPushIndexerSoapClient();
    RSDeployJobsSoapClient deployJobs = new RSDeployJobsSoapClient();

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which connect reads back from the server's
        // address.
        server = IndexServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void connect() {
        indexer.setHost("localhost");
        indexer.setPort(server.getAddress().getPort());
        deployJobs.setHost("localhost");
        deployJobs.setPort(server.getAddress().getPort());
    }

    @Test
    public void pushJob() throws Exception {
        int job = indexer.startBPIJob("push");
        // Job ids come from a counter on the server, so the next job started gets the id one
        // higher.
        assertEquals(job + 1, indexer.startBPIJob("next"));
        assertEquals(job, indexer.setBPITemplate(job, "default"));
        assertEquals(1, indexer.updateDocument(job, "/push/a.html", "text", 0, 1000L));
        assertEquals(1, indexer.updateDocument(job, "/push/b.html", "text", 0, 2000L));
        // The values containing & and < check that such text does not break the request XML on its
        // way through escape and the server's parser.
        assertEquals(1, indexer.addMeta(job, "/push/a.html", "author", "ann & bob", "docs"));
        assertEquals(1, indexer.updateMeta(job, "/push/b.html", "author", "<bob>", "docs"));
        assertEquals(1, indexer.addText(job, "/push/a.html", "body", "text a", "docs"));
        assertEquals(1, indexer.updateText(job, "/push/b.html", "body", "text b", "docs"));
        assertEquals(1, indexer.updateTitle(job, "/push/a.html", "A"));
        assertEquals(1, indexer.updateSummary(job, "/push/b.html", "B"));
        assertEquals(job, indexer.endBPIJob(job));
    }

    @Test
    public void removal() throws Exception {
        int job = indexer.startBPIJob("removal");
        for (int i = 0; i < 4; i++) {
            indexer.updateDocument(job, "/removal/" + i, "text", 0, 0L);
            indexer.addMeta(job, "/removal/" + i, "kind", "old", "docs");
        }
        // Only /removal/0 carries both kind=old and lang=en, so the first delete by properties
        // removes exactly one document.
        indexer.addMeta(job, "/removal/0", "lang", "en", "docs");
        indexer.addText(job, "/removal/1", "body", "text", "docs");
        Map properties = new HashMap();
        properties.put("kind", "old");
        properties.put("lang", "en");
        assertEquals(1, indexer.deleteDocumentByProperties(job, properties));
        assertEquals(1, indexer.deleteMeta(job, "/removal/1", "kind"));
        assertEquals(1, indexer.deleteText(job, "/removal/1", "body"));
        assertEquals(1, indexer.deleteDocument(job, "/removal/1"));
        // This overload finds the document by refId and checks its collection, which the addMeta
        // calls above set to docs.
        assertEquals(1, indexer.deleteDocument(job, "/removal/2", "docs"));
        properties.remove("lang");
        // With lang removed, the match is kind=old alone. /removal/0, 1 and 2 are already gone,
        // which leaves only /removal/3; the match runs over all documents on the server, not only
        // this job's.
        assertEquals(1, indexer.deleteDocumentByProperties(job, properties));
    }

    @Test
    public void refineConfiguration() throws Exception {
        int job = indexer.startBPIJob("refine");
        assertEquals(job, indexer.refineConfigLoad(job, "facets"));
        assertEquals(job, indexer.deleteRefineConfig(job, "facets"));
    }

    @Test
    public void taxonomy() throws Exception {
        // An empty temporary file is enough for the import to succeed. The same path with .missing
        // appended cannot be read, and that refusal comes back as DEFAULT_ERROR rather than as an
        // exception.
        File file = File.createTempFile("taxonomy", ".xml");
        file.deleteOnExit();
        assertEquals(SoapResult.DEFAULT_OK, indexer.importTaxonomy("products", file.getPath()));
        assertEquals(SoapResult.DEFAULT_OK, indexer.deleteTaxonomy("products"));
        assertEquals(SoapResult.DEFAULT_ERROR, indexer.importTaxonomy("products", file.getPath() + ".missing"));
    }

    @Test
    public void callOnCancelledJobIsRefused() throws Exception {
        int job = indexer.startBPIJob("cancel");
        // After cancelling, the job is no longer running, so any further operation on it is
        // refused with a BatchPushIndexerException built from the result's msg and data.
        assertEquals(job, indexer.cancelBPIJob(job));
        try {
            indexer.updateDocument(job, "/cancel/a.html", "text", 0, 0L);
            fail();
        } catch (BatchPushIndexerException e) {
            assertEquals("job is not running: " + job, e.getMessage());
        }
    }

    @Test
    public void waitForStatusFollowsTheDeploymentJob() throws Exception {
        final int job = indexer.startBPIJob("deploy");
        // The latch opens only once the waiter has seen RUNNING. The job is therefore ended while
        // waitForStatus is already polling, so both the callback path and the final match are
        // exercised.
        final CountDownLatch running = new CountDownLatch(1);
        Future<String> reached = Executors.newSingleThreadExecutor().submit(new Callable<String>() {
            public String call() throws Exception {
                return deployJobs.waitForStatus(job, "COMPLETE", new RSDeployJobsSoapClientable.StatusCallback() {
                    public void nonFinalStatusUpdate(int pId, String pStatus) {
                        if (pId == job && "RUNNING".equals(pStatus)) {
                            running.countDown();
                        }
                    }
                });
            }
        });
        assertTrue(running.await(5, TimeUnit.SECONDS));
        indexer.endBPIJob(job);
        // Five seconds allow about ten polls of 500 ms for the status to turn COMPLETE.
        assertEquals("COMPLETE", reached.get(5, TimeUnit.SECONDS));
        try {
            // No job 999 has been started, so the server answers with a fault whose fault string
            // becomes the RemoteException's message.
            deployJobs.getRSJobXml(999);
            fail();
        } catch (RemoteException e) {
            assertEquals("no such job: 999", e.getMessage());
        }
    }

    @Test
    public void noServerGivesRemoteExceptionOrDefaultError() throws Exception {
        // Binding port 0 and then closing the socket yields a port with nothing listening on it.
        ServerSocket socket = new ServerSocket(0);
        indexer.setPort(socket.getLocalPort());
        socket.close();
        // The taxonomy operations swallow the connection failure and report DEFAULT_ERROR, while
        // job operations throw a RemoteException whose cause is the IOException.
        assertEquals(SoapResult.DEFAULT_ERROR, indexer.deleteTaxonomy("products"));
        try {
            indexer.startBPIJob("none");
            fail();
        } catch (RemoteException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}

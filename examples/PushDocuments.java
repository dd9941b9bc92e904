/*
 * Pushes each file named on the command line into one indexing job and then waits for that job's
 * deployment. Each document gets the file's absolute path as its path, the file's name as its
 * title and the file's content as body text. The program then ends the job and polls the
 * deployment jobs service until the job with the same id reports COMPLETE. Both clients use the
 * host and port from the first two arguments, and any failure ends the program with the exception.
 */
import atg.search.client.BatchPushIndexerSoapClient;
import atg.search.client.RSDeployJobsSoapClient;
import atg.search.client.RSDeployJobsSoapClientable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Pushes files to the indexing web service in one job, then waits for its deployment job.
 * Run: java -cp target/classes examples/PushDocuments.java HOST PORT FILE...
 */
public class PushDocuments {

    /**
     * @param pArgs host, port and the files to push
     */
    public static void main(String[] pArgs) throws Exception {
        BatchPushIndexerSoapClient indexer = new BatchPushIndexerSoapClient();
        indexer.setHost(pArgs[0]);
        indexer.setPort(Integer.parseInt(pArgs[1]));
        int jobId = indexer.startBPIJob("PushDocuments");
        for (int i = 2; i < pArgs.length; i++) {
            File file = new File(pArgs[i]);
            String path = file.getAbsolutePath();
            // The whole file is read into memory; readFully fills the array exactly, or throws if
            // the stream ends before the file's length.
            byte[] body = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(body);
            in.close();
            indexer.updateDocument(jobId, path, "text", 0, file.lastModified());
            indexer.updateTitle(jobId, path, file.getName());
            indexer.addText(jobId, path, "body", new String(body, "UTF-8"), "examples");
        }
        indexer.endBPIJob(jobId);

        RSDeployJobsSoapClient deployJobs = new RSDeployJobsSoapClient();
        deployJobs.setHost(pArgs[0]);
        deployJobs.setPort(Integer.parseInt(pArgs[1]));
        // The indexing job's id is reused as the deployment job's id, and each status other than
        // COMPLETE is printed as it is read, every POLL_INTERVAL milliseconds.
        String status = deployJobs.waitForStatus(jobId, "COMPLETE", new RSDeployJobsSoapClientable.StatusCallback() {
            public void nonFinalStatusUpdate(int pId, String pStatus) {
                System.out.println("job " + pId + ": " + pStatus);
            }
        });
        System.out.println("job " + jobId + ": " + status);
    }
}

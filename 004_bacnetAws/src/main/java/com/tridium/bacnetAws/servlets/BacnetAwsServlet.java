/*
 * Exposes HTTP endpoints that start BACnet backup and restore jobs on a network and stream a
 * finished backup back to the client. A POST to /backup builds a backup config from the "config"
 * parameter and adds the "password" parameter. It submits a backup job and replies with the
 * escaped job ord and device directory name on two lines. A later GET under /download/ resolves
 * that job from values in the path, gives it the response to write the backup into, and waits
 * until it finishes. A POST to /restore submits a restore job fed by the uploaded "file" part and
 * replies with the job ord.
 */
package com.tridium.bacnetAws.servlets;

import com.tridium.bacnetAws.BBacnetAwsNetwork;
import com.tridium.bacnetAws.datatypes.BBackupConfig;
import com.tridium.bacnetAws.datatypes.BRestoreConfig;
import com.tridium.bacnetAws.job.BBackupJob;
import com.tridium.bacnetAws.job.BRestoreJob;
import com.tridium.box.json.BsonDecoderPlugin;
import com.tridium.web.RestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.security.BPassword;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.web.BWebService;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

public final class BacnetAwsServlet
        extends HttpServlet
{


    ////////////////////////////////////////////////////////////////
//  HttpServlet
////////////////////////////////////////////////////////////////
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        // Chunked octet-stream is set up front because the body length is unknown while the job
        // streams the backup.
        resp.setHeader("transfer-encoding", "chunked");
        resp.setContentType("application/octet-stream");
        Context cx = (Context)req.getAttribute("niagara.context");
        RestUtil util = new RestUtil(req, resp);

        try
        {
            if (util.matches(downloadPattern))
            {
                util.respondNoCache();
                // Unescaping reverses the SlotPath.escape that doPost applied to the ord and
                // directory name it returned.
                String ord = SlotPath.unescape(util.get(1));
                String fileName = SlotPath.unescape(util.get(2));

                // The header has to be set before the job writes any body, since headers cannot
                // change once the response is committed.
                resp.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

                // A path ord that does not name a BBackupJob fails the cast, and the catch below
                // turns that into a ServletException.
                BBackupJob job = (BBackupJob)BOrd.make("station:|" + ord).get(null, cx);
                // The job writes into this response from its own thread, so this request thread
                // must not return until the job ends.
                job.setResponse(resp);

                // wait until the job has written the backup to the response
                while( job.isAlive() )
                {
                    try {
                        // Polls every 500 ms, so a job that runs for 10 seconds is checked about
                        // 20 times.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        throw new ServletException("InterruptedException while waiting for Job To Complete", e);
                    }
                }

            }
            else
            {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "ServletException", e);

            // IOException and ServletException are rethrown as they are, and anything else is
            // wrapped. For example, a ClassCastException becomes a ServletException with the same
            // message.
            if (!(e instanceof ServletException) && !(e instanceof IOException))
            {
                throw new ServletException(e.getMessage(), e);
            }
            if (e instanceof IOException) { throw (IOException)e; }
            throw (ServletException)e;
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        try
        {
            Context cx = (Context)req.getAttribute("niagara.context");
            RestUtil util = new RestUtil(req, resp);

            // The check runs only for plain http requests. The Exception it throws is wrapped as a
            // ServletException by the outer catch.
            if( "http".equals(req.getScheme()) )
            {
                BWebService webService = (BWebService) Sys.getService(BWebService.TYPE);

                if (webService.getRequireHttpsForPasswords())
                {
                    throw new Exception("HTTPS connection required for setting passwords.");
                }
            }

            // Declared outside the branches so the finally block can close it. It stays null when
            // no pattern matches or an error occurs before getWriter.
            Writer writer = null;
            try {
                if (util.matches(backupPattern)) {
                    util.respondNoCache();
                    String networkOrd = req.getParameter("networkOrd");
                    String valueEncoding = req.getParameter("config");
                    String password = req.getParameter("password");

                    // The config is decoded from the BSON-encoded parameter, and the password
                    // comes from its own parameter and is set on the config afterwards.
                    BBackupConfig c = (BBackupConfig) BsonDecoderPlugin.unmarshal(valueEncoding).asComplex();
                    c.set("password", BPassword.make(password));


                    BBacnetAwsNetwork network = (BBacnetAwsNetwork)BOrd.make(networkOrd).relativizeToSession().get();

                    BBackupJob job = new BBackupJob(network, c,true);

                    BOrd ord = job.submit(cx);

                    writer = resp.getWriter();
                    // The ord and directory name are escaped so the client can put them into the
                    // /download/ path that doGet unescapes.
                    writer.write(SlotPath.escape(ord.toString()));
                    writer.write("\n");
                    writer.write(SlotPath.escape(c.getDeviceDirectoryName()));
                } else if (util.matches(restorePattern)) {
                    util.respondNoCache();
                    InputStream inputStream = null;


                    // Every part is scanned. If several are named "file", the last one's stream is
                    // used, and if none is, null is passed to the restore job.
                    for (Part part : req.getParts()) {
                        final String name = part.getName();
                        if (name.equals("file")) {
                            inputStream = part.getInputStream();
                        }
                    }


                    String networkOrd = req.getParameter("networkOrd");
                    String valueEncoding = req.getParameter("config");
                    String password = req.getParameter("password");

                    BRestoreConfig c = (BRestoreConfig) BsonDecoderPlugin.unmarshal(valueEncoding).asComplex();
                    c.set("password", BPassword.make(password));



                    BBacnetAwsNetwork network = (BBacnetAwsNetwork) BOrd.make(networkOrd).relativizeToSession().get();

                    BRestoreJob job = new BRestoreJob(network, c, inputStream);

                    BOrd ord = job.submit(cx);

                    writer = resp.getWriter();
                    // Unlike the backup reply, this ord is written without escaping.
                    writer.write(ord.toString());
                } else {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                }
            }
            finally {
                if (writer != null) { writer.close(); }
            }
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "ServletException", e);

            if (!(e instanceof ServletException) && !(e instanceof IOException))
            {
                throw new ServletException(e.getMessage(), e);
            }
            if (e instanceof IOException) { throw (IOException)e; }
            throw (ServletException)e;
        }
    }


////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

    private static final Pattern downloadPattern = Pattern.compile("/download/.+");
    /**
     * RestUtil.matches tests these against the request path. The download pattern needs at least
     * one character after "/download/".
     */
    private static final Pattern backupPattern = Pattern.compile("/backup");
    private static final Pattern restorePattern = Pattern.compile("/restore");

    private static final long serialVersionUID =  -2138063157143569942L;


////////////////////////////////////////////////////////////////
    //  Logging
////////////////////////////////////////////////////////////////
    private static final Logger log = Logger.getLogger("bacnetAws");



}

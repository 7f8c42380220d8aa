package gardevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import gnu.io.CommPortIdentifier;
import gnu.io.ParallelPort;

/**
 * Runs parwriter as a page does: an AppletStub gives the portname parameter, init() checks the
 * port, then printbarcode sends a label. The printer stand-in is a plain file registered with
 * RXTX as a parallel port.
 */
public class parwriterTest
{

    /**
     * The file that stands in for the label printer.
     */
    private static final File PRINTER = new File("target/lp0-test");

    /**
     * Creates the printer file and registers it before RXTX first starts.
     */
    @BeforeClass
    public static void registerPrinter() throws Exception
    {
        PRINTER.getParentFile().mkdirs();
        PRINTER.createNewFile();
        // RXTX builds its parallel port list from this property when it first loads, so it must be
        // set before any port lookup.
        System.setProperty("gnu.io.rxtx.ParallelPorts", PRINTER.getPath());
    }

    /**
     * Empties the printer file, since each job writes it from its start.
     */
    @Before
    public void emptyPrinter() throws Exception
    {
        Files.write(PRINTER.toPath(), new byte[0]);
    }

    /**
     * Creates the applet with the given portname parameter and calls init(), as a page does.
     */
    private static parwriter start(final String portname)
    {
        parwriter applet = new parwriter();
        applet.setStub(new AppletStub()
        {
            public boolean isActive()
            {
                return true;
            }

            public URL getDocumentBase()
            {
                return null;
            }

            public URL getCodeBase()
            {
                return null;
            }

            public String getParameter(String name)
            {
                return "portname".equals(name) ? portname : null;
            }

            public AppletContext getAppletContext()
            {
                return null;
            }

            public void appletResize(int width, int height)
            {
            }
        });
        applet.init();
        return applet;
    }

    /**
     * The ZPL job that printbarcode sends for already escaped field texts.
     */
    private static String label(String labid, String text, String machine)
    {
        return "~SD24^MD1^XA^LH32,28^FS^FO0,0^A0B,24,26,^CI13^FH^FD" + labid + "^FS^LH96,24^FS"
            + "^BY2,3.0^FO0,0^BCN,100,N,N,N,A^FH^FD" + labid + "^FS^LH60,24^FS"
            + "^FO0,112^A0N,20^FH^FD" + text + "^FS^LH358,22^FS"
            + "^FO0,0^A0B,24,24,^CI13^FH^FD" + machine + "^FS^XZ^FX End of job^XA^IDR:ID*.*^XZ";
    }

    /**
     * Reads what the printer received.
     */
    private static String printed() throws Exception
    {
        // ISO-8859-1 maps each byte to one char, so the comparison is exact byte for byte.
        return new String(Files.readAllBytes(PRINTER.toPath()), "ISO-8859-1");
    }

    @Test
    public void printsEscapedLabelAndReleasesPort() throws Exception
    {
        String path = PRINTER.getPath();
        parwriter applet = start(path);

        applet.printbarcode(path, "A^B", "Jo~e_X", "F\t", "Serum", "2", null);
        // Each special character becomes _ plus its hex code for ^FH: "^" to _5E, "~" to _7E, "_"
        // to _5F, tab to _09. A null machine name prints as "null".
        assertEquals(label("A_5EB", "Jo_7Ee_5FX(F_09)/Serum=2", "null"), printed());

        // A page started while another owner holds the port leaves it theirs, and the port closed
        // by the last job is not closed again: RXTX leaves descriptor 0 in it, standard input.
        CommPortIdentifier id = CommPortIdentifier.getPortIdentifier(path);
        ParallelPort other = (ParallelPort) id.open("Other", 100);
        start(path);
        assertEquals("Other", id.getCurrentOwner());
        // This throws IOException if descriptor 0 was closed, so a close that reached standard
        // input fails the test here.
        System.in.available();
        other.close();

        // @Before runs once per test, so the file is emptied by hand between the jobs in this
        // test.
        emptyPrinter();
        applet.printbarcode(path, "LAB-1002", "Ann Lee", "F", "Urine", "1", "AU480");
        assertEquals(label("LAB-1002", "Ann Lee(F)/Urine=1", "AU480"), printed());

        // So does a job sent while another owner holds the port.
        emptyPrinter();
        other = (ParallelPort) id.open("Other", 100);
        applet.printbarcode(path, "LAB-1003", "Ann Lee", "F", "Urine", "1", "AU480");
        assertEquals("Other", id.getCurrentOwner());
        System.in.available();
        other.close();
        // The job that found the port owned by someone else wrote nothing at all.
        assertEquals("", printed());
    }

    @Test
    public void wrongPortPrintsNothingAndSaysNotFound() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer before the check. The finally block
        // restores System.out even if the call throws.
        System.setOut(new PrintStream(console, true));
        try
        {
            start("LPT9").printbarcode("LPT9", "LAB-1", "Jane Doe", "F", "Serum", "2", "AU480");
        }
        finally
        {
            System.setOut(out);
        }
        assertEquals("", printed());
        assertTrue(console.toString().contains("Printer Port  not found"));
    }
}

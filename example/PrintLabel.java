import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import gardevex.parwriter;

/**
 * Does the web page's part: starts the applet with args[0] as its portname parameter, then
 * prints one label. Arguments: portname labid patientName sex sampleType pxcount MachineName.
 */
public class PrintLabel
{

    public static void main(final String[] args)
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
                // Only portname is answered; every other parameter reads as null, as on a page
                // that sets no others.
                return "portname".equals(name) ? args[0] : null;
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
        // Fewer than seven arguments throw ArrayIndexOutOfBoundsException here, after init has
        // already looked at the port.
        applet.printbarcode(args[0], args[1], args[2], args[3], args[4], args[5], args[6]);
    }
}

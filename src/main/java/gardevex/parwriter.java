package gardevex;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.ParallelPort;
import gnu.io.PortInUseException;

import java.applet.Applet;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Applet that prints barcode labels to a printer connected on the PC's parallel port.
 */
public class parwriter extends Applet

{

    /**
     * Output stream to write to.
     */
    private static OutputStream outputStream;

    /**
     * A parallel port.
     */
    private static ParallelPort parallelPort;

    /**
     * A port identifier. Declared at class level, so the same port can be opened
     * and closed.
     */
    private static CommPortIdentifier port;

   private String parallelportname;
    
 /**
  * Only parallelportname, which init() sets, picks the port; the portname argument is never read.
  */
 public void printbarcode(String portname,String labid,String patientName,String sex,String sampleType,String pxcount,String MachineName)
 {
    
     try
        {
            // Cleared first, so that only a port this call opens is closed in the finally block.
            parallelPort = null;
  // Obtain the port identifier.
            port = CommPortIdentifier.getPortIdentifier(parallelportname);

            // Open parallel port.
            parallelPort =
                (ParallelPort) port.open("CommTest", 1000);

            // Obtain output stream.
            outputStream = parallelPort.getOutputStream();

       
         // Every command goes out as getBytes() in the platform default charset, so non-ASCII
         // field text is encoded by that charset before the printer sees it.
         outputStream.write("~SD24".getBytes());
           // The ^MD command adjusts the print darkness of the label.
                outputStream.write("^MD1".getBytes());
                outputStream.write("^XA".getBytes());
                outputStream.write("^LH32,28^FS".getBytes());
                // Field data goes through zplField so a caret or tilde in a name cannot end the
                // field early or start a new command.
                outputStream.write(("^FO0,0^A0B,24,26,^CI13^FH^FD" +zplField(labid)+"^FS").getBytes());
                outputStream.write("^LH96,24^FS".getBytes());
                outputStream.write(("^BY2,3.0^FO0,0^BCN,100,N,N,N,A^FH^FD"+zplField(labid)+"^FS").getBytes());
                outputStream.write("^LH60,24^FS".getBytes());
                outputStream.write(("^FO0,112^A0N,20^FH^FD"+zplField(patientName+"("+sex+")"+"/"+sampleType+"="+pxcount)+"^FS").getBytes());
                outputStream.write("^LH358,22^FS".getBytes());
                outputStream.write(("^FO0,0^A0B,24,24,^CI13^FH^FD"+zplField(MachineName)+"^FS").getBytes());
                outputStream.write("^XZ".getBytes());
                outputStream.write("^FX End of job".getBytes());
                // A second, separate label format is sent after ^XZ closed the first one, so the
                // two run as distinct jobs.
                outputStream.write("^XA".getBytes());
                outputStream.write("^IDR:ID*.*".getBytes());
                outputStream.write("^XZ".getBytes());
                outputStream.flush(); 

            // Only the stream is closed here; the port itself is released in the finally block.
            outputStream.close();

        }
        catch (NoSuchPortException nspe)
        {
            System.out.println("\nPrinter Port  not found : NoSuchPortException.\n"
                + "Exception:\n" + nspe + "\n");
        }
        catch (PortInUseException piue)
        {
            System.out.println("\nPrinter Port  is in use : PortInUseException.\n"
                + "Exception:\n" + piue + "\n");
        }
        catch (IOException ioe)
        {
            System.out.println("\nPrinter Port  write failed : IOException.\n"
                + "Exception:\n" + ioe + "\n");
        }
        catch (Exception ex)
        {
            System.out.println("\nPrinter Port  print failed : Exception.\n"
                + "Exception:\n" + ex + "\n");
        }
        finally
        {

            // Release the parallel port if this call opened it and it is still owned.
            if ((port != null) && (port.isCurrentlyOwned()) && (parallelPort != null))
            {
                parallelPort.close();
            }
        }
    
}

   /**
    * Encodes field data for use after ^FH^FD, writing the ZPL prefix
    * characters and the hex indicator as hexadecimal escapes.
    */
   private static String zplField(String value)
   {
       // A null value becomes the text "null" here instead of throwing.
       String s = String.valueOf(value);
       StringBuilder sb = new StringBuilder(s.length());
       for (int i = 0; i < s.length(); i++)
       {
           char c = s.charAt(i);
           // The underscore is escaped too, because ^FH makes it the hex indicator; control
           // characters are escaped so they reach the printer as data. For example, "A^B" becomes
           // "A_5EB".
           if (c == '^' || c == '~' || c == '_' || c < 0x20)
           {
               sb.append('_').append(String.format("%02X", (int) c));
           }
           else
           {
               sb.append(c);
           }
       }
       return sb.toString();
   }

   @Override
   public void init()
    {
        String portname=getParameter("portname");
        // openport() closes the port again in its finally block, so the port is free again for
        // printbarcode().
        openport(portname);
        parallelportname=portname;
   } 
   
   
public void openport(String portname)
{
   
try
        {
            // Cleared first, so that only a port this call opens is closed.
            parallelPort = null;
            // Obtain the port identifier.
            port = CommPortIdentifier.getPortIdentifier(portname);

            // Open parallel port.
            parallelPort =(ParallelPort) port.open("Automator", 120);
            
           
        }
       
        catch (NoSuchPortException nspe)
        {
        }
        catch (PortInUseException piue)
        {
             // parallelPort was cleared before open(), so a port held by another owner is not closed.
             if (parallelPort != null)
             {
                 parallelPort.close();
             }
           
        }
        catch (Exception ex)
        {
           
        }
        finally
        {

            // Release the parallel port if it is still owned.
            if ((port != null) && (port.isCurrentlyOwned()) && (parallelPort != null))
            {
                parallelPort.close();
            }
    }
}
}

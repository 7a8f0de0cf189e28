package com.i2.explore.batchimportexport.axml;

import com.i2.explore.batchimportexport.framework.XDDebugTracer;

import java.io.PrintWriter;

/**
 * This class is a default implementation of the XDDebugTracer interface.
 * 
 * 
 */
public class XMLDebugTracer implements XDDebugTracer
{

    /**
     * Default constructor initializes the print writers to null resulting
     * output going to the console
     */
    public XMLDebugTracer(){}

    /**
     * Constructor allowing the caller to specify the print writers for status
     * and error information
     * 
     * @param statPrintWriter
     *            print writer for status information
     * @param errPrintWriter
     *            print writer for error information
     */
    public XMLDebugTracer(PrintWriter statPrintWriter, PrintWriter errPrintWriter)
    {
        initialize(statPrintWriter, errPrintWriter);
    }

    /**
     * Method that displays the string message
     * 
     * @param message
     *            the message to be displayed
     */
    public void log(String message)
    {
        // If no status writer is set, messages go to standard output.
        if(_pw != null)
            _pw.println(message);
        else
            System.out.println(message);
    }

    /**
     * Method that displays the error message
     * 
     * @param error
     *            the error to be displayed
     */
    public void log(Error error)
    {
        // If no error writer is set, the full stack trace goes to standard error; with a writer,
        // only the error's toString is printed.
        if(_epw != null)
            _epw.println(error.toString());
        else
            error.printStackTrace();
    }

    /**
     * Method that initializes the default tracer with optional print writers
     * for status and error information
     * 
     * @param statPrintWriter
     *            the print writer for status information or null to print
     *            status information to standard console output
     * @param errPrintWriter
     *            the print writer for error information or null to print the
     *            error's stack trace to standard error output
     */
 public void initialize(PrintWriter statPrintWriter, PrintWriter errPrintWriter)
    {
        // Either writer may be null, which falls back to the console for that kind of output.
        _pw = statPrintWriter;
        _epw = errPrintWriter;
    }

    private PrintWriter _pw = null;
    private PrintWriter _epw = null;
}

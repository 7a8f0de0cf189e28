package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.axml.XMLDebugTracer;

import java.io.PrintWriter;

/**
 * The debug tracer of the DBLoad tool: the framework's tracer on the status and error writers.
 */
class DBLoadDebugTracer extends XMLDebugTracer
{
   DBLoadDebugTracer(final PrintWriter statPW, final PrintWriter errPW)
   {
      // Adds nothing to the XML tracer.
      super(statPW, errPW);
   }
}

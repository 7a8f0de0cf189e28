package com.i2.explore.batchimportexport.axml;

/**
 * The names of the status (-sf), error (-ef) and unprocessed data (-uf) files, taken from the raw
 * command line. A file that is not named is derived from the file of -f.
 */
public class XMLFiles
{
	public XMLFiles(String args[])
	{
		String input = "batchimportexport";
		// Option names match ignoring case; when an option is given twice the last one wins, and
		// an option in last place with no value after it is ignored.
		for (int i = 0; i + 1 < args.length; i++)
		{
			if (args[i].equalsIgnoreCase("-f"))
				input = args[i + 1];
			else if (args[i].equalsIgnoreCase("-sf"))
				_statusFileName = args[i + 1];
			else if (args[i].equalsIgnoreCase("-ef"))
				_errorFileName = args[i + 1];
			else if (args[i].equalsIgnoreCase("-uf"))
				_uprFileName = args[i + 1];
		}
		// A missing name is derived from the -f file by adding a suffix: -f data.xml gives
		// data.xml.sts, data.xml.err and data.xml.upr; with no -f, batchimportexport.sts and so
		// on.
		if (_statusFileName == null)
			_statusFileName = input + ".sts";
		if (_errorFileName == null)
			_errorFileName = input + ".err";
		if (_uprFileName == null)
			_uprFileName = input + ".upr";
	}

	public String getStatusFileName()
	{
		return _statusFileName;
	}

	public String getErrorFileName()
	{
		return _errorFileName;
	}

	public String getUPRFileName()
	{
		return _uprFileName;
	}

	private String _statusFileName = null;
	private String _errorFileName = null;
	private String _uprFileName = null;
}

package oracle.ord.media.annotator.io;

import oracle.ord.media.annotator.AnnotatorException;

// This class is used to report I/O errors occurred in the Annotator storage systems.
// it extends AnnotatorException.

public class AnnotatorIOException extends AnnotatorException
{
	/**
	 * Keeps the original exception as the cause, so callers can still see the underlying failure.
	 */
	public AnnotatorIOException(Exception ex)
	{
		super(ex);	
	}
	
	public AnnotatorIOException(String msg)
	{
		super(msg);
	}
	
	public AnnotatorIOException(String msg, Exception ex)
	{
		super(msg, ex);
	}
}

package oracle.ord.media.annotator.listeners;

import java.sql.Connection;
import java.util.EventListener;

import oracle.ord.media.annotator.annotations.Annotation;

/**
 * The AnnListener interface is implemented by Annotating applications only
 * if they need to be notified and take actions depending on the operation
 * performed by annotation object. Implementations of these methods should always
 * attempt to return normally.
 * 
 */
public interface AnnListener extends EventListener {

	/**
	 * Called after the annotation has been parsed.
	 */
	public void parsePerformed(Annotation annotation);

	/**
	 * Called after extraction has been performed on the annotation.
	 */
	public void extractionPerformed(Annotation annotation);

	/**
	 * Called after the annotation has been inserted
	 * using the given connection.
	 */
	public void insertionPerformed(Annotation annotation, Connection conn);

	/** 
	 * Called by the annotation objects
	 * on encountering a error during parsing, extracting
	 * or inserting.
	 *
	 */
	public void errorOccured(Annotation annotation, Exception e);

	/**
	 * Called by the annotation objects
	 * on encountering a warning during parsing, extracting
	 * or inserting.
	 *
	 */
	public void warningOccured(Annotation annotation, Exception e);

}

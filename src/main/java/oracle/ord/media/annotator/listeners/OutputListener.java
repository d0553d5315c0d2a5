package oracle.ord.media.annotator.listeners;

/**
 * Receives the console output of the Status class.
 */
public interface OutputListener {

	/**
	 * Called with each message to show.
	 */
	public void ConsoleOutput(String szOutput);

}

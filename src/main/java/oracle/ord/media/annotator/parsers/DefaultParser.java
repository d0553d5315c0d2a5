/*
 * Supplies a Parser whose parse, sample-extraction and annotation-saving steps all do nothing and
 * return at once.
 */
package oracle.ord.media.annotator.parsers;

/**
 * Parser that does nothing.
 */
public class DefaultParser extends Parser {

	@Override
	public void parse() throws ParserException {
	}

	@Override
	public void extractSamples() throws ParserException {
	}

	@Override
	public void saveToAnnotation() {
	}
}

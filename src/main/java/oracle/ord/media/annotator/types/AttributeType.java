package oracle.ord.media.annotator.types;

/**
 * Marker of the attribute value classes of this package. Each one has a
 * static valueOf(String) that reads back its toString() form.
 */
public interface AttributeType
{
}

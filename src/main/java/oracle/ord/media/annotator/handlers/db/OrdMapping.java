package oracle.ord.media.annotator.handlers.db;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;

/**
 * The Base OrdMapping class.
 *
 *
 */
public abstract class OrdMapping
{

	/**
	 * Creates an OrdAnnMap based on the type of annotation. 
	 */
        public static OrdAnnMap getOrdAnnMap(Annotation a)
                                    throws OrdMappingException
	{

          if (a.getParent() == null ) {
	    if (a.isDescendentOf("AudioAnn"))
	      return new OrdAudioAnnMap(a);
            else if (a.isDescendentOf("VideoAnn"))
              return new OrdVideoAnnMap(a);
            else if (a.isDescendentOf("ImageAnn"))
              return new OrdImageAnnMap(a);
        }
        if (a.isDescendentOf("MovieAnn"))
          return new OrdVideoAnnMap(a);
        else if (a.isDescendentOf("AudioCDTrackAnn"))
	  return new OrdAudioAnnMap(a);

	throw new OrdMappingException("No ORD mapping defined for Annotation "
				      + a.getName());
	}

	/**
	 * Returns the string representation of the mapping
	 *
	 * @param a the annotation this mapping is generated for
	 */
	public abstract String generateStatement(Annotation a)
                               throws IOException;

	/**
	 * Handles OrdMapping Exceptions
	 */
	public static class OrdMappingException extends Exception
	{
		public OrdMappingException(String message)
		{ super(message); }
	}

}

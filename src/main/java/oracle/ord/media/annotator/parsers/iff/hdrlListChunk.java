package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * List chunk for the AVI header list.
 */
public class hdrlListChunk extends ListChunk
  {
    protected hdrlListChunk(FourCC fccIdent, long lSize) throws IOException
      {
        super(fccIdent,lSize);
      }

    // Stream lists get their own list chunk, any other list gets the default.
    protected Chunk ListDispatcher(FourCC fccIdent, long lSize) throws IOException
      {
        // "strl" lists get their own class. Any other list gets DefaultListChunk, which still
        // dispatches its children through the AVI dispatchers.
        switch (fccIdent.intValue())
        {
          case CONST.RIFF_IDENT_strl:
            return new strlListChunk(fccIdent,lSize);
          default:
            return new DefaultListChunk(fccIdent,lSize);
        }
      }

    // Creates the chunk sub-class based on the chunk identifier.
    protected Chunk ChunkDispatcher(FourCC fccIdent,long lSize,MADataInputStream input) throws IOException
      {
        switch (fccIdent.intValue())
        {
          case CONST.RIFF_IDENT_avih:
          // These attributes are written when avih is dispatched, before it is parsed, onto
          // whichever annotation is in focus at that moment.
          Annotation ann = ms_gParser.getAnnotation();

          // Set some attributes common to all AVI files.
          ann.setAttribute("MEDIA_SOURCE_FILE_FORMAT", new String("AVI File Format"));
          ann.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", new String("AVI"));
          return new avihChunk(fccIdent,lSize);

          case CONST.RIFF_IDENT_IDIT:
            return new IDITChunk(fccIdent,lSize);

          // Only ISFT is read as a string. Other unknown IDs become DefaultChunk.
          case CONST.RIFF_IDENT_ISFT:
            return new ZSTRChunk(fccIdent,lSize);

          default:
            return new DefaultChunk(fccIdent,lSize);
        }
      }
  }

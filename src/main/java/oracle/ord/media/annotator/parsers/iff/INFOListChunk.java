package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * List chunk for INFO lists.
 */
public class INFOListChunk extends ListChunk
  {
    /**
     * Every child of an INFO list is read as a string chunk.
     */
    protected INFOListChunk(FourCC fccIdent, long lSize) throws IOException
      {
        super(fccIdent,lSize);
      }

    // Sub-lists of an INFO list are not dispatched.
    protected Chunk ListDispatcher(FourCC fccIdent, long lSize) throws IOException
      {
        return null;
      }

    // Every chunk inside an INFO list is read as a string chunk.
    protected Chunk ChunkDispatcher(FourCC fccIdent,long lSize,MADataInputStream input) throws IOException
      {
        // Any ID is read as a string here, including IDs that ZSTRChunk maps to no attribute, so
        // each child still consumes its declared size.
        return new ZSTRChunk(fccIdent,lSize);
      }
  }

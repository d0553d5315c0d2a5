/*
 * Parses a video media header atom: inside a block bounded by the atom's remaining bytes, it reads
 * a version byte, skips three flag bytes, then reads a 16-bit graphics mode and a 48-bit operation
 * colour, and closes the block with endBlock; Print reports all three values.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class vmhdAtom extends Atom {
  private byte m_cVersion;
  private short m_sGraphicsMode;
  private long m_lOpColor;

  public vmhdAtom(FourCC fcAtom, int atomSize, QtParser aqtp) {
    super(fcAtom, atomSize, aqtp);
  }

  public long ParseAtom(MADataInputStream inStream) throws IOException {
    inStream.startBlock(m_iSizeLeft);

    m_cVersion = inStream.readByte();
    inStream.skipBytes(3);
    m_sGraphicsMode = inStream.readShort();
    m_lOpColor = inStream.readColor48();

    inStream.endBlock(m_fccAtom);

    return m_iAtomSize;
  }

  public void Print() {
    super.Print();
    String sTemp =
      "\t Version: \t\t" +
      m_cVersion +
      "\n\t Graphics Mode: \t" +
      m_sGraphicsMode +
      "\n\t OpColor (0x0000RRRRGGGGBBBB): \t\t0x" +
      Long.toHexString(m_lOpColor);
    Print(sTemp);
  }
}

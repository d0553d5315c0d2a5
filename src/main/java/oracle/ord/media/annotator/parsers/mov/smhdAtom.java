/*
 * Reads the sound media header, keeping the version byte and the balance while skipping three flag
 * bytes and two reserved bytes; Print appends both kept values to the base atom's diagnostic
 * output.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class smhdAtom extends Atom
{
   private byte  m_cVersion;            // Byte [1]
   private short m_sBalance;            // Short 2

   public smhdAtom( FourCC fccAtom, int iAtomSize, QtParser qtp )
   {
      super( fccAtom, iAtomSize, qtp );
   }

   @Override
   public long ParseAtom( MADataInputStream mdis ) throws IOException
   {
      mdis.startBlock( m_iSizeLeft );

      m_cVersion       = mdis.readByte();
      mdis.skipBytes( 3 );

      // Balance is kept as the raw signed 16-bit value without conversion.
      m_sBalance       = mdis.readShort();
      mdis.skipBytes( 2 ); // reserved

      mdis.endBlock( m_fccAtom );
      return m_iAtomSize;
   }

   @Override
   public void Print()
   {
     super.Print();
     this.Print(   "\t Version: \t\t" + m_cVersion +"\n"
                 + "\t Balance: \t\t" + m_sBalance);
   }
}

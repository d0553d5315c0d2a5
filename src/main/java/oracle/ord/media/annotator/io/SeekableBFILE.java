package oracle.ord.media.annotator.io;

import java.sql.SQLException;

import oracle.sql.BFILE;

/**
 * Reads an Oracle BFILE through the seekable input interface; every write method throws.
 */
public class SeekableBFILE implements SeekableInput, SeekableOutput
{
    private BFILE 		m_bfile;
    private long 		m_markpos;
    private long 		m_readpos;
    private long 		m_length;
    private boolean 		m_len_known;

    public SeekableBFILE(BFILE bfile)
    {
    	m_bfile 	= bfile;
    	m_markpos  	= -1;
    	m_len_known  	= false;
    	m_length 	= -1;
    	// m_readpos is one-based like BFILE offsets, so stream position 0 is stored as 1.
    	// m_markpos -1 means nothing is marked yet.
    	m_readpos	= 1;
   	}

    /**
	* Returns the number of bytes that can be read from this BFILE without
	* blocking.
	*
	* @exception AnnotatorIOException
	*
	*/
    public int available() throws AnnotatorIOException
    {
    	// Bytes left to read. For example, a length of 100 with m_readpos 41 (position 40) gives
    	// 60.
    	checkOpen();
    	checkLength();
    	return  (int)(m_length - m_readpos + 1);
    }

    /**
    * Close the BFILE and release all resources.
    */
    public void close() throws AnnotatorIOException
    {
    	try{
    		// The file is closed only if it is open, so repeated close calls do nothing.
    		if (m_bfile.isFileOpen()) m_bfile.closeFile();
    	}
    	catch( SQLException e ){throw new AnnotatorIOException( e );}
    }

    /**
	* Flush the stream
	* 
	*/
    public void flush() throws AnnotatorIOException
    {

    }

    /**
	* Mark a position in the input to which it will be reset later on.
	*
	* @see InputStream#reset()
	*/
    public void mark(int readLimit)
    {
    	// readLimit is ignored; the mark stays valid until mark is called again.
    	m_markpos = m_readpos;
    }

    /**
	* Return the status of mark operation.
	*/
    public boolean markSupported()
    {
    	return true;
    }

    /**
	* Get the offset position
	*/
    public long getPosition() throws AnnotatorIOException
    {
    	return m_readpos - 1;
    }

    /**
	* Return the status of offset operation.
	*/
    public boolean isGetPositionSupported()
    {
    	return true;
    }

    public boolean isLengthSupported()
    {
      return true;
    }

    /**
	* Read the byte in binary format from file stream
	*
	* @returns an integer (byte value: 0~$FF) of the next byte of data, or -1 if the end of
	* the stream is reached.
	*
	* @exception AnnotatorIOException
	*
	*/
    public int read() throws AnnotatorIOException
    {
    	checkOpen();
      	byte[] results=null;
      	try
      	{
        		results = m_bfile.getBytes(m_readpos, 1);
      	}
      	catch(SQLException e)
      	{
        		throw new AnnotatorIOException(e);
      	}

      	// Both null and an empty array mean end of data. The position only advances when one byte
      	// is returned.
      	if(results == null)
      	{
        		// no more data
        		return -1;
      	}else if(results.length ==1)
        	{
        		m_readpos++;
	    	// the byte is signed
	    	int v = results[0];
	        	// Java bytes are signed, so -1 becomes 255; this keeps -1 free to signal end of
	        	// stream.
	        	if (v < 0)
	        	{
	            		v += 256;
	        	}
	        	return v;
      	}
      	else if(results.length == 0)
      	{
        		return -1;
      	}
      	else
      	{
        		throw new AnnotatorIOException("invalid return buffer size");
      	}
    }

    /**
	* Reads up to len bytes from this BFILE into an array of bytes.
	*
	* @returns the total number of bytes read or -1 end of the stream has been reached
	*
	* @exception AnnotatorIOException
	*
	*/
    public int read(byte b[], int off, int len) throws AnnotatorIOException
    {
    	// A zero length returns 0 without opening the BFILE.
    	if(len ==0) return 0;

    	checkOpen();

      byte[] results = null;
      try
      {
        		results = m_bfile.getBytes(m_readpos, len);
      }
      catch(SQLException e){throw new AnnotatorIOException(e);}

      if ( results == null || results.length == 0 )
      {
        		return -1;
      }

      // Advances by the number of bytes actually returned, which can be fewer than len near the
      // end.
      m_readpos += results.length;
      for (int i=0; i<results.length; ++i)
      {
      	b[off+i]=results[i];
      }
      return results.length;
    }

    /**
	* Read bytes into buffer b.
	* 
	* @return the total number of bytes read into the buffer, or -1 is there is no more
	* data.
	*/
    public int read(byte b[]) throws AnnotatorIOException
    {
    	return read(b,0,b.length);
    }

    /**
	* Repositions to the most recently marked position.
	*/
    public void reset() throws AnnotatorIOException
    {
    	if(m_markpos == -1) throw new AnnotatorIOException("No position has been Marked");

    	m_readpos = m_markpos;
    }

    /**
	* Skip n bytes in the file input stream
	*/
    public long skip(long n) throws AnnotatorIOException
    {
      checkLength();
    	// skip stops at the end of the file. For example, with length 100 and m_readpos 91,
    	// skip(20) moves to 101 and returns 10.
    	if( n + m_readpos < m_length+1)
    	{
    		m_readpos += n;
        		return n;
    	}else{
      	long r = m_length+1 - m_readpos;
      	m_readpos = m_length+1;
        		return r;
    	}
    }

    /**
	* Return the length of the BFILE object.
	*
	*/
    public long length() throws AnnotatorIOException
    {
    	checkLength();
    	return m_length;
    }

    public boolean isSeekable()
    {
    	return true;
    }

    /**
	* Seek the file current position.
	*/
    public void seek(long pos) throws AnnotatorIOException
    {
    	checkLength();
    	// Valid zero-based positions run from 0 to length inclusive; length itself means end of
    	// file.
    	if(pos<0 || pos >= m_length+1)
    	{
    		throw new AnnotatorIOException("Seek position invalid, less than zero or larger than file size");
    	}
    	m_readpos = pos+1;
    }

    // readpos is zero-based, while the BFILE offset is one-based
    public int read(byte[] buffer, int offset, int count, long readpos) throws AnnotatorIOException
    {
    	checkLength();
    	// A zero-based readpos at or past the length returns 0, not -1, and leaves the position at
    	// the end.
    	if(readpos+1 > m_length)
    	{
    		m_readpos = m_length+1;
    		return 0;
    	}

    	m_readpos = readpos+1;
    	return read(buffer, offset, count);
    }

    //
    // private helper methods
    //
    /**
	* lazy initialization for the length field
	*/
    private void checkLength() throws AnnotatorIOException
    {
    	// The length is fetched from the BFILE once and then cached.
    	if(!m_len_known)
    	{
    		try
    		{
                		m_length = m_bfile.length();
    		}
    		catch(SQLException e){throw new AnnotatorIOException(e);}
    		m_len_known = true;
    	}
    }

    public boolean isReadable()
    {
    	return true;
    }

    public boolean isWritable()
    {
    	return false;
    }

    public void write(byte[] s) throws AnnotatorIOException
    {
    	throw new AnnotatorIOException("not supported");
    }

    public void write(byte[] s, int off, int len) throws AnnotatorIOException
    {
    	throw new AnnotatorIOException("not supported");
    }


    public void write(int b) throws AnnotatorIOException
    {
    	throw new AnnotatorIOException("not supported");
    }

    private void checkOpen() throws AnnotatorIOException
    {
    	try
    	{
    		// The file is opened lazily on first use, so the constructor makes no database call.
    		if (!m_bfile.isFileOpen()) m_bfile.openFile();
    	}
      	catch(SQLException e)
    	{
        	throw new AnnotatorIOException("Can not open BFILE", e);
	}
    }

}

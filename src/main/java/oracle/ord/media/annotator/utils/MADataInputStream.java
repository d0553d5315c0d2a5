/*
 * Decodes binary media fields from a byte source that is wrapped as a SeekableInput: an input
 * stream, URL, RandomAccessFile, database BLOB or BFILE, byte array, or the shared source of
 * another MADataInputStream. Multi-byte integers follow a byte-order flag that callers can change
 * mid-stream. Strings are decoded with a per-stream character encoding, ISO-8859-1 by default.
 * Every byte consumed through read, skip or seek also lowers a block counter, so a parser can call
 * startBlock(size), read a unit's fields, then call endBlock to skip whatever the unit left
 * unread.
 */
package oracle.ord.media.annotator.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.io.SeekableBFILE;
import oracle.ord.media.annotator.io.SeekableBLOB;
import oracle.ord.media.annotator.io.SeekableByteArray;
import oracle.ord.media.annotator.io.SeekableFile;
import oracle.ord.media.annotator.io.SeekableInput;
import oracle.ord.media.annotator.io.SeekableInputStream;
import oracle.ord.media.annotator.io.SeekableURL;
import oracle.ord.media.annotator.types.AVILanguage;
import oracle.ord.media.annotator.types.Extended;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.Mp4Language;
import oracle.ord.media.annotator.types.QTLanguage;
import oracle.ord.media.annotator.types.Rectangle;
import oracle.sql.BFILE;
import oracle.sql.BLOB;

public class MADataInputStream extends InputStream implements SeekableInput {
    /**
     * Subtracted from a raw date value in convertTime before the result is scaled by 1000 into the
     * milliseconds that Date expects.
     */
    private static final int QT_TIME_OFFSET = 2082826800;
    /**
     * Caps each skip request sent to the source, and sets the first buffer size in readByteArray.
     */
    private static final int BLOCK_SIZE = 32768;
    /**
     * Every read, skip, seek, mark and position query goes to this source. When the source was
     * taken from another MADataInputStream, both objects share it and so share its state.
     */
    private SeekableInput m_src;
    private boolean m_bLittleEndian;
    /**
     * Bytes still unread in the current block. It goes down on every consumed byte and can go
     * below zero once reads overrun the size given to startBlock.
     */
    private long m_lBlockCounter;
    /**
     * Block size from the latest startBlock call, kept so getBytesRead can work out consumption as
     * size minus remaining.
     */
    private long m_lBytesToRead;
    /**
     * This initializer runs before each constructor body, which then sets the field again.
     */
    private String m_szCharEncoding = getDefaultEncoding();
    private String m_mimetype = null;
    private Status m_sStatus;
    /**
     * Static, so it is set during class initialization, before the instance initializer above
     * calls getDefaultEncoding.
     */
    private static String ms_defaultEncoding = new String("ISO-8859-1");

    /**
     * When given another MADataInputStream, this shares its source and copies its byte order and
     * encoding but not its mime type. Any other stream is wrapped big-endian with the default
     * encoding.
     */
    public MADataInputStream(InputStream src) {
        if (src instanceof MADataInputStream) {
            init((MADataInputStream)src, ((MADataInputStream)src).isLittleEndian(), ((MADataInputStream)src).getCharEncoding(), null);
        } else {
            init(src, false, getDefaultEncoding(), null);
        }
    }

    public MADataInputStream(InputStream src, String charEncoding) {
        if (src instanceof MADataInputStream) {
            init((MADataInputStream)src, ((MADataInputStream)src).isLittleEndian(), charEncoding, null);
        } else {
            init(src, false, charEncoding, null);
        }
    }

    public MADataInputStream(InputStream src, boolean bLittleEndian) {
        if (src instanceof MADataInputStream) {
            init((MADataInputStream)src, bLittleEndian, ((MADataInputStream)src).getCharEncoding(), null);
        } else {
            init(src, bLittleEndian, getDefaultEncoding(), null);
        }
    }

    public MADataInputStream(InputStream src, boolean bLittleEndian, String charEncoding) {
        if (src instanceof MADataInputStream) {
            init((MADataInputStream)src, bLittleEndian, charEncoding, null);
        } else {
            init(src, bLittleEndian, charEncoding, null);
        }
    }

    /**
     * Unlike the shorter InputStream constructors, a failure to wrap the stream here propagates as
     * AnnotatorException rather than being reported through Status.
     */
    public MADataInputStream(InputStream src, boolean bLittleEndian, String charEncoding, String mimetype) throws AnnotatorException {
        if (charEncoding == null) {
            charEncoding = getDefaultEncoding();
        }
        if (src instanceof MADataInputStream) {
            init((MADataInputStream)src, bLittleEndian, charEncoding, mimetype);
        } else {
            this.m_src = new SeekableInputStream(src);
            this.m_bLittleEndian = bLittleEndian;
            this.m_szCharEncoding = charEncoding;
            this.m_mimetype = mimetype;
            this.m_sStatus = Status.getStatus();
        }
    }

    /**
     * Shares the other stream's source without wrapping it again. The block counter starts at zero
     * here and is not copied.
     */
    public MADataInputStream(MADataInputStream src, boolean bLittleEndian, String charEncoding, String mimetype) {
        if (charEncoding == null) {
            charEncoding = getDefaultEncoding();
        }
        this.m_src = src.getSeekableSource();
        this.m_bLittleEndian = bLittleEndian;
        this.m_szCharEncoding = charEncoding;
        this.m_mimetype = mimetype;
        this.m_sStatus = Status.getStatus();
    }

    public MADataInputStream(SeekableInput src, boolean bLittleEndian, String charEncoding, String mimetype) {
        if (charEncoding == null) {
            charEncoding = getDefaultEncoding();
        }
        this.m_src = src;
        this.m_bLittleEndian = bLittleEndian;
        this.m_szCharEncoding = charEncoding;
        this.m_mimetype = mimetype;
        this.m_sStatus = Status.getStatus();
    }

    public MADataInputStream(URL src, boolean bLittleEndian, String charEncoding, String mimetype) throws AnnotatorException {
        this.m_src = new SeekableURL(src);
        if (charEncoding == null) {
            charEncoding = getDefaultEncoding();
        }
        this.m_bLittleEndian = bLittleEndian;
        this.m_szCharEncoding = charEncoding;
        this.m_mimetype = mimetype;
        this.m_sStatus = Status.getStatus();
    }

    public MADataInputStream(RandomAccessFile src, boolean bLittleEndian, String charEncoding, String mimetype) {
        if (charEncoding == null) {
            charEncoding = getDefaultEncoding();
        }
        this.m_src = new SeekableFile(src);
        this.m_bLittleEndian = bLittleEndian;
        this.m_szCharEncoding = charEncoding;
        this.m_mimetype = mimetype;
        this.m_sStatus = Status.getStatus();
    }

    public MADataInputStream(BLOB src, boolean bLittleEndian, String charEncoding, String mimetype) {
        if (charEncoding == null) {
            charEncoding = getDefaultEncoding();
        }
        this.m_src = new SeekableBLOB(src);
        this.m_bLittleEndian = bLittleEndian;
        this.m_szCharEncoding = charEncoding;
        this.m_mimetype = mimetype;
        this.m_sStatus = Status.getStatus();
    }

    public MADataInputStream(BFILE src, boolean bLittleEndian, String charEncoding, String mimetype) {
        if (charEncoding == null) {
            charEncoding = getDefaultEncoding();
        }
        this.m_src = new SeekableBFILE(src);
        this.m_bLittleEndian = bLittleEndian;
        this.m_szCharEncoding = charEncoding;
        this.m_mimetype = mimetype;
        this.m_sStatus = Status.getStatus();
    }

    public MADataInputStream(byte[] src, boolean bLittleEndian, String charEncoding, String mimetype) {
        if (charEncoding == null) {
            charEncoding = getDefaultEncoding();
        }
        this.m_src = new SeekableByteArray(src);
        this.m_bLittleEndian = bLittleEndian;
        this.m_szCharEncoding = charEncoding;
        this.m_mimetype = mimetype;
        this.m_sStatus = Status.getStatus();
    }

    /**
     * Shared by the InputStream constructors that take an existing MADataInputStream. The new
     * object reads from the same source object, but it keeps its own block counter.
     */
    private void init(MADataInputStream src, boolean bLittleEndian, String charEncoding, String mimetype) {
        this.m_src = src.getSeekableSource();
        this.m_bLittleEndian = bLittleEndian;
        this.m_szCharEncoding = charEncoding;
        this.m_mimetype = mimetype;
        this.m_sStatus = Status.getStatus();
    }

    /**
     * If SeekableInputStream cannot wrap the stream, the error is reported with code 1 and m_src
     * stays null, so any later read on this object fails.
     */
    private void init(InputStream src, boolean bLittleEndian, String charEncoding, String mimetype) {
        if (src instanceof MADataInputStream) {
            init((MADataInputStream)src, bLittleEndian, charEncoding, mimetype);
        } else {
            this.m_bLittleEndian = bLittleEndian;
            this.m_szCharEncoding = charEncoding;
            this.m_mimetype = mimetype;
            this.m_sStatus = Status.getStatus();
            try {
                this.m_src = new SeekableInputStream(src);
            } catch (AnnotatorException e) {
                this.m_sStatus.ReportError((short)1, e);
            }
        }
    }

    private SeekableInput getSeekableSource() {
        return this.m_src;
    }

    public void setLittleEndian(boolean bLE) {
        this.m_bLittleEndian = bLE;
    }

    public boolean isLittleEndian() {
        return this.m_bLittleEndian;
    }

    public String getCharEncoding() {
        return this.m_szCharEncoding;
    }

    private void setCharEncoding(String charEncoding) {
        this.m_szCharEncoding = charEncoding == null ? getDefaultEncoding() : charEncoding;
    }

    public String getMimeType() {
        return this.m_mimetype;
    }

    public void setMimeType(String mimetype) {
        this.m_mimetype = mimetype;
    }

    /**
     * A zero-length block, so endBlock skips nothing. After the first read the remaining count
     * goes negative.
     */
    public void startBlock() {
        this.startBlock(0L);
    }

    /**
     * Sets the size and the remaining count to the same value. For example, startBlock(100)
     * followed by readInt leaves getLeft at 96 and getBytesRead at 4.
     */
    public void startBlock(long nBytes) {
        this.m_lBytesToRead = nBytes;
        this.m_lBlockCounter = nBytes;
    }

    /**
     * Skips the bytes a parser left unread in the block, so the next unit starts at the right
     * place. A counter at zero or below means the block was fully read or overrun, and nothing is
     * skipped.
     */
    public void endBlock(FourCC blockName) throws IOException {
        if (this.m_lBlockCounter > 0L) {
            Status.Trace("Warning: " + this.m_lBlockCounter + " bytes remaining in unit " + "with specifier <" + blockName + ">");
            this.skipBytes(this.m_lBlockCounter);
        }
    }

    public long getLeft() {
        return this.m_lBlockCounter;
    }

    public long getBytesRead() {
        return this.m_lBytesToRead - this.m_lBlockCounter;
    }

    /**
     * Any failure from the source comes back as IOException carrying only the original message.
     * The close and reset methods below do the same.
     */
    @Override
    public int available() throws IOException {
        try {
            return this.m_src.available();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void close() throws IOException {
        try {
            this.m_src.close();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        try {
            this.m_src.reset();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public synchronized void mark(int readLimit) {
        this.m_src.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public final int read() throws IOException {
        try {
            int ret_read = this.m_src.read();
            if (ret_read >= 0) {
                --this.m_lBlockCounter;
            }
            return ret_read;
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        try {
            int ret_read = this.m_src.read(b, off, len);
            if (ret_read > 0) {
                this.m_lBlockCounter -= (long)ret_read;
            }
            return ret_read;
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public final int read(byte[] b) throws IOException {
        try {
            int ret_read = this.m_src.read(b);
            if (ret_read > 0) {
                this.m_lBlockCounter -= (long)ret_read;
            }
            return ret_read;
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public long skip(long n) throws IOException {
        return this.skipBytes(n);
    }

    /**
     * Skips in chunks of at most BLOCK_SIZE and stops early when the source skips nothing. The
     * return value can therefore be below n at end of input. For example, n = 70000 is sent as
     * 32768, 32768, then 4464.
     */
    public long skipBytes(long n) throws IOException {
        long totalSkipped = 0L;
        long tmpSkipped = 0L;
        while (n > BLOCK_SIZE) {
            tmpSkipped = this.skipBytesWithMaxBlock(BLOCK_SIZE);
            if (tmpSkipped < 1L) {
                return totalSkipped;
            }
            totalSkipped += tmpSkipped;
            n -= tmpSkipped;
        }
        while (n > 0L) {
            tmpSkipped = this.skipBytesWithMaxBlock((int)n);
            if (tmpSkipped < 1L) {
                return totalSkipped;
            }
            totalSkipped += tmpSkipped;
            n -= tmpSkipped;
        }
        return totalSkipped;
    }

    /**
     * The long total is cast back to int. It never exceeds n, so the cast keeps the value.
     */
    public int skipBytes(int n) throws IOException {
        return (int)this.skipBytes((long)n);
    }

    /**
     * The source's skip count is narrowed to int. This holds because the request is at most
     * BLOCK_SIZE, and the skipped bytes are charged to the block counter.
     */
    private int skipBytesWithMaxBlock(int n) throws IOException {
        try {
            int skipped = (int)this.m_src.skip(n);
            this.m_lBlockCounter -= (long)skipped;
            return skipped;
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Marks the source with a read limit of zero.
     */
    private void mark() {
        this.m_src.mark(0);
    }

    public long getPos() throws IOException {
        return this.getPosition();
    }

    @Override
    public long getPosition() throws IOException {
        try {
            return this.m_src.getPosition();
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private boolean getPosSupported() {
        return this.m_src.isGetPositionSupported();
    }

    @Override
    public boolean isGetPositionSupported() {
        return this.m_src.isGetPositionSupported();
    }

    @Override
    public long length() throws IOException {
        try {
            return this.m_src.length();
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public boolean lengthSupported() {
        return this.m_src.isLengthSupported();
    }

    @Override
    public boolean isLengthSupported() {
        return this.m_src.isLengthSupported();
    }

    /**
     * The block counter drops by the distance moved, so a forward seek counts as consumed bytes.
     * For example, seeking from 10 to 50 lowers it by 40, while a backward seek raises it. When
     * the source cannot report positions, the counter is left untouched.
     */
    @Override
    public void seek(long n) throws IOException {
        try {
            long diff = 0L;
            long tellPos1 = 0L;
            if (this.getPosSupported()) {
                tellPos1 = this.getPos();
            }
            this.m_src.seek(n);
            if (this.getPosSupported()) {
                long tellPos2 = this.getPos();
                diff = tellPos2 - tellPos1;
                this.m_lBlockCounter -= diff;
            }
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public boolean seekSupported() {
        return this.m_src.isSeekable();
    }

    @Override
    public boolean isSeekable() {
        return this.m_src.isSeekable();
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    /**
     * The seek goes straight to the source, so only the bytes read afterwards change the block
     * counter, not the distance moved.
     */
    public int read(byte[] b, int off, int len, long pos) throws IOException {
        try {
            this.m_src.seek(pos);
            return this.read(b, off, len);
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Unlike read, this turns end of stream into EOFException, so callers never see -1.
     */
    public byte readByte() throws IOException {
        byte byteVal;
        int ret_read = this.read();
        if (ret_read >= 0) {
            byteVal = (byte)ret_read;
        } else {
            throw new EOFException();
        }
        return byteVal;
    }

    /**
     * The signed and unsigned readers below choose between the LE and BE helpers on each call, so
     * setLittleEndian takes effect on the very next field.
     */
    public short readShort() throws IOException {
        return this.m_bLittleEndian ? this.readShortLE() : this.readShortBE();
    }

    public int readInt() throws IOException {
        return this.m_bLittleEndian ? this.readIntLE() : this.readIntBE();
    }

    public int readUnsignedByte() throws IOException {
        int retVal;
        int ret_read = this.read();
        if (ret_read >= 0) {
            retVal = ret_read;
        } else {
            throw new EOFException();
        }
        return retVal;
    }

    public int readUnsignedShort() throws IOException {
        return this.m_bLittleEndian ? this.readUnsignedShortLE() : this.readUnsignedShortBE();
    }

    public long readUnsignedInt() throws IOException {
        return this.m_bLittleEndian ? this.readUnsignedIntLE() : this.readUnsignedIntBE();
    }

    public long readLong() throws IOException {
        return this.m_bLittleEndian ? this.readLongLE() : this.readLongBE();
    }

    /**
     * Always big-endian, whatever the stream's byte-order flag. The three 16-bit parts fill bits
     * 47 to 0. For example, parts 0x0001, 0x0002 and 0x0003 give 0x000100020003.
     */
    public long readColor48() throws IOException {
        long[] tmpColors = new long[3];
        tmpColors[0] = this.readUnsignedShortBE();
        tmpColors[1] = this.readUnsignedShortBE();
        tmpColors[2] = this.readUnsignedShortBE();
        return tmpColors[0] << 32 | tmpColors[1] << 16 | tmpColors[2];
    }

    /**
     * A length below 1 returns null without reading anything.
     */
    public String readString(int nLen) throws IOException {
        if (nLen < 1) {
            return null;
        }
        return this.readString(nLen, this.getCharEncoding());
    }

    public String readString(int nLen, String charEncoding) throws IOException {
        if (nLen < 1) {
            return null;
        }
        // trim strips leading and trailing characters at or below U+0020, which includes NUL
        // padding, so the result can be shorter than nLen.
        return MADataInputStream.createString(this.readByteArray(nLen), charEncoding).trim();
    }

    /**
     * Starts with a buffer of min(nLen, BLOCK_SIZE) and doubles it, capped at nLen, each time it
     * fills. For example, 100000 grows from 32768 to 65536 to 100000. A length of 0 returns an
     * empty array, a negative length fails on array creation, and a short stream throws
     * EOFException.
     */
    public byte[] readByteArray(int nLen) throws IOException {
        int nRead = 0;
        byte[] byteArr = new byte[Math.min(nLen, BLOCK_SIZE)];
        while (nLen - nRead > 0) {
            if (nRead == byteArr.length) {
                byteArr = Arrays.copyOf(byteArr, (int)Math.min((long)nLen, 2L * byteArr.length));
            }
            int ret_read = this.read(byteArr, nRead, byteArr.length - nRead);
            if (ret_read == -1) {
                break;
            }
            nRead += ret_read;
        }
        if (nRead < nLen) {
            throw new EOFException("end of stream reached while reading byte array");
        }
        return byteArr;
    }

    /**
     * Fills the caller's array from index 0 and, unlike the overload above, returns a short count
     * at end of stream instead of throwing.
     */
    public int readByteArray(byte[] byteArr, int nLen) throws IOException {
        int nRead = 0;
        while (nLen - nRead > 0) {
            int ret_read = this.read(byteArr, nRead, nLen - nRead);
            if (ret_read == -1) {
                break;
            }
            nRead += ret_read;
        }
        return nRead;
    }

    /**
     * The subtraction happens in int before the multiply. A raw value of QT_TIME_OFFSET + 1 gives
     * 1000 ms.
     */
    private long convertTime(int time) {
        return 1000L * (time - QT_TIME_OFFSET);
    }

    private long convertTime(long time) {
        return 1000L * (time - QT_TIME_OFFSET);
    }

    /**
     * Reads a 4-byte value in the stream's byte order and treats it as seconds offset by
     * QT_TIME_OFFSET.
     */
    public Date readDate() throws IOException {
        return new Date(this.convertTime(this.readInt()));
    }

    public Date readDateLong() throws IOException {
        return new Date(this.convertTime(this.readLong()));
    }

    /**
     * The text is trimmed first, and any parse failure returns null rather than throwing.
     */
    public Date readDate(int nLen, String dateFormat) throws IOException {
        try {
            String dateString = this.readString(nLen);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            return sdf.parse(dateString);
        }
        catch (ParseException e) {
            return null;
        }
    }

    public String readPascalString() throws IOException {
        return this.readPascalString(this.getCharEncoding());
    }

    /**
     * A single unsigned length byte, 0 to 255, is followed by that many bytes, read one by one so
     * a short stream throws EOFException. The text is not trimmed.
     */
    public String readPascalString(String encoding) throws IOException {
        int i;
        int nLen = this.readUnsignedByte();
        byte[] byteArr = new byte[nLen];
        for (i = 0; i < nLen; ++i) {
            byteArr[i] = this.readByte();
        }
        return MADataInputStream.createString(byteArr, encoding);
    }

    /**
     * An argument of primitive type short selects the int overload below through widening. Only a
     * boxed Short reaches this one.
     */
    public String readPascalString(Short lenSize) throws IOException {
        return this.readPascalString(lenSize, this.getCharEncoding());
    }

    /**
     * A size of 8, 16 or 32 picks the length field, which follows the stream byte order. Any other
     * size leaves the length at 0 and yields an empty string. A negative 32-bit length returns the
     * error text instead of throwing.
     */
    public String readPascalString(Short lenSize, String encoding) throws IOException {
        int nLen = 0;
        switch (lenSize.intValue()) {
            case 8: {
                nLen = this.readUnsignedByte();
                break;
            }
            case 16: {
                nLen = this.readUnsignedShort();
                break;
            }
            case 32: {
                nLen = this.readInt();
                break;
            }
        }
        if (nLen < 0) {
            return new String("###ERROR: String length overload");
        }
        byte[] byteArr = this.readByteArray(nLen);
        return MADataInputStream.createString(byteArr, encoding);
    }

    public String readPascalString(int blockSize) throws IOException {
        return this.readPascalString(blockSize, this.getCharEncoding());
    }

    /**
     * For a fixed-size field, this skips the padding after the length byte and text. For example,
     * blockSize 32 with "abc" consumes 4 bytes and skips 28. The padding is worked out from the
     * decoded length, so it equals the bytes consumed when each byte decodes to one character, as
     * with ISO-8859-1.
     */
    public String readPascalString(int blockSize, String encoding) throws IOException {
        String retStr = this.readPascalString(encoding);
        int totalReadBytes = retStr.length() + 1;
        if (blockSize > totalReadBytes) {
            this.skipBytes(blockSize - totalReadBytes);
        }
        return retStr;
    }

    /**
     * Reads a 2-byte exponent followed by an 8-byte mantissa, both in the stream's byte order.
     */
    public Extended readExtended() throws IOException {
        int exponent = this.readUnsignedShort();
        long mantissa = this.readLong();
        return new Extended(exponent, mantissa);
    }

    /**
     * Reads the integral and fractional halves as two unsigned 16-bit values in stream byte order.
     */
    public FixedPoint32 readFixedPoint32() throws IOException {
        int integral = this.readUnsignedShort();
        int fraction = this.readUnsignedShort();
        return new FixedPoint32(integral, fraction);
    }

    /**
     * Reads the integral and fractional halves as two unsigned bytes.
     */
    public FixedPoint16 readFixedPoint16() throws IOException {
        int integral = this.readUnsignedByte();
        int fraction = this.readUnsignedByte();
        return new FixedPoint16(integral, fraction);
    }

    public Mp4Language readMp4Language() throws IOException {
        short code = this.readShort();
        return new Mp4Language(code);
    }

    public AVILanguage readAVILanguage() throws IOException {
        short code = this.readShort();
        return new AVILanguage(code);
    }

    public QTLanguage readQTLanguage() throws IOException {
        short code = this.readShort();
        return new QTLanguage(code);
    }

    /**
     * Always big-endian, so the first byte in the file ends up in the top byte of the code
     * whatever the stream's byte order.
     */
    public FourCC readFourCC() throws IOException {
        int code = this.readIntBE();
        return new FourCC(code);
    }

    /**
     * Values are read in the order top, left, bottom, right, but passed to the constructor as top,
     * left, right, bottom.
     */
    public Rectangle readRectangle() throws IOException {
        short top = this.readShort();
        short left = this.readShort();
        short bottom = this.readShort();
        short right = this.readShort();
        return new Rectangle(top, left, right, bottom);
    }

    /**
     * The cast to short gives a signed result. For example, bytes 0xFF 0x7F give 0x7FFF, while
     * 0x00 0x80 give -32768.
     */
    private short readShortLE() throws IOException {
        int b0 = this.readUnsignedByte();
        int b1 = this.readUnsignedByte();
        return (short)((b1 << 8) + (b0 << 0));
    }

    /**
     * The int sum wraps, so a top byte of 0x80 or above gives a negative result.
     */
    private int readIntLE() throws IOException {
        int b0 = this.readUnsignedByte();
        int b1 = this.readUnsignedByte();
        int b2 = this.readUnsignedByte();
        int b3 = this.readUnsignedByte();
        return (b3 << 24) + (b2 << 16) + (b1 << 8) + (b0 << 0);
    }

    private int readUnsignedShortLE() throws IOException {
        int b0 = this.readUnsignedByte();
        int b1 = this.readUnsignedByte();
        return (b1 << 8) + (b0 << 0);
    }

    /**
     * Long shifts keep the top byte from making the value negative, so the range is 0 to
     * 4294967295.
     */
    private long readUnsignedIntLE() throws IOException {
        int b0 = this.readUnsignedByte();
        int b1 = this.readUnsignedByte();
        int b2 = this.readUnsignedByte();
        int b3 = this.readUnsignedByte();
        return ((long)b3 << 24) + ((long)b2 << 16) + ((long)b1 << 8) + ((long)b0 << 0);
    }

    private long readLongLE() throws IOException {
        int b0 = this.readUnsignedByte();
        int b1 = this.readUnsignedByte();
        int b2 = this.readUnsignedByte();
        int b3 = this.readUnsignedByte();
        int b4 = this.readUnsignedByte();
        int b5 = this.readUnsignedByte();
        int b6 = this.readUnsignedByte();
        int b7 = this.readUnsignedByte();
        return ((long)b7 << 56) + ((long)b6 << 48) + ((long)b5 << 40) + ((long)b4 << 32) + ((long)b3 << 24) + ((long)b2 << 16) + ((long)b1 << 8) + ((long)b0 << 0);
    }

    /**
     * Both bytes are read before either is checked, so at end of stream a byte may already be
     * consumed when EOFException is thrown.
     */
    private short readShortBE() throws IOException {
        int b0 = this.read();
        int b1 = this.read();
        if (b0 >= 0 && b1 >= 0) {
            return (short)((b0 << 8) + (b1 << 0));
        }
        throw new EOFException();
    }

    private int readIntBE() throws IOException {
        int b0 = this.read();
        int b1 = this.read();
        int b2 = this.read();
        int b3 = this.read();
        if (b0 >= 0 && b1 >= 0 && b2 >= 0 && b3 >= 0) {
            return (b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0);
        }
        throw new EOFException();
    }

    private int readUnsignedShortBE() throws IOException {
        int b0 = this.read();
        int b1 = this.read();
        if (b0 >= 0 && b1 >= 0) {
            return (b0 << 8) + (b1 << 0);
        }
        throw new EOFException();
    }

    /**
     * Each byte goes through readUnsignedByte, which throws EOFException as soon as one is
     * missing.
     */
    private long readUnsignedIntBE() throws IOException {
        long b0 = this.readUnsignedByte();
        long b1 = this.readUnsignedByte();
        long b2 = this.readUnsignedByte();
        long b3 = this.readUnsignedByte();
        return (b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0);
    }

    /**
     * It is only reached when the flag is big-endian, so both readInt calls read big-endian. The
     * low word is masked because a negative int would otherwise sign-extend and set every high
     * bit. For example, a low word of 0xFFFFFFFF would otherwise replace the high word with all
     * ones.
     */
    private long readLongBE() throws IOException {
        long hiBits = this.readInt();
        long loBits = this.readInt();
        return hiBits << 32 | loBits & 0xFFFFFFFFL;
    }

    public String createStringWithStreamEncoding(byte[] byteArr) {
        return MADataInputStream.createString(byteArr, this.getCharEncoding());
    }

    public String createStringWithStreamEncoding(byte[] byteArr, int offset, int length) {
        return this.createStringWithStreamEncoding(byteArr, offset, length, this.getCharEncoding());
    }

    public static String getDefaultEncoding() {
        return ms_defaultEncoding;
    }

    /**
     * A null array gives null. An unknown or malformed encoding name falls back to the platform
     * default charset instead of failing.
     */
    public static String createString(byte[] byteArr, String encoding) {
        String retString = null;
        if (byteArr == null) {
            return retString;
        }
        try {
            retString = new String(byteArr, encoding);
        }
        catch (UnsupportedEncodingException ex) {
            retString = new String(byteArr);
        }
        catch (IllegalArgumentException iae) {
            retString = new String(byteArr);
        }
        return retString;
    }

    /**
     * Uses the same fallback for the encoding, but offsets or lengths outside the array are not
     * caught and still throw.
     */
    public static String createStringWithStreamEncoding(byte[] byteArr, int offset, int len, String encoding) {
        String retString = null;
        try {
            retString = new String(byteArr, offset, len, encoding);
        }
        catch (UnsupportedEncodingException ex) {
            retString = new String(byteArr, offset, len);
        }
        catch (IllegalArgumentException iae) {
            retString = new String(byteArr, offset, len);
        }
        return retString;
    }
}

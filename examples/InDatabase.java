/*
 * Builds one-element arrays as out parameters, wraps the file either as a BLOB read fully into
 * memory or as a BFILE, and calls the video or audio attribute procedure of AnnCltInServer with
 * the matching overload. Afterwards it prints each returned attribute by name, then the common
 * fields, any stack trace and the full text of the XML CLOB.
 */
import java.io.File;
import java.nio.file.Files;

import oracle.ord.media.annotator.servclt.AnnCltInServer;
import oracle.sql.BFILE;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Does the database's part of the in-database attribute procedures: wraps a
 * file in a BLOB or BFILE, calls the procedure and prints what it returns.
 * Usage: java -cp JAR examples/InDatabase.java video|audio blob|bfile FILE [MIMETYPE]
 */
public class InDatabase
{
  public static void main(String[] args) throws Exception
  {
    File file = new File(args[2]);
    // Each one-element array is an out parameter the procedure fills; mimeType also carries in the
    // optional fourth argument, or null.
    String[] mimeType = { args.length > 3 ? args[3] : null };
    String[] formatCode = new String[1], encoding = new String[1], stackTrace = new String[1];
    CLOB[] clob = new CLOB[1], xmlClob = { new CLOB() };
    Integer[] errorCode = new Integer[1];
    // Any second argument other than "blob" selects a BFILE, and any first argument other than
    // "video" selects audio.
    boolean blob = args[1].equals("blob");
    Object lob = blob ? new BLOB(Files.readAllBytes(file.toPath())) : new BFILE(file);

    if (args[0].equals("video"))
    {
      Integer[] width = new Integer[1], height = new Integer[1], reserved = new Integer[1],
        frameRate = new Integer[1], duration = new Integer[1], frameCount = new Integer[1],
        depth = new Integer[1], bitRate = new Integer[1];
      // The cast picks the BLOB or BFILE overload at compile time, so each branch repeats the
      // call.
      if (blob)
        AnnCltInServer.getOrdVideoAttributes((BLOB)lob, mimeType, formatCode, clob, width, height, reserved,
          frameRate, duration, frameCount, encoding, depth, bitRate, xmlClob, errorCode, stackTrace);
      else
        AnnCltInServer.getOrdVideoAttributes((BFILE)lob, mimeType, formatCode, clob, width, height, reserved,
          frameRate, duration, frameCount, encoding, depth, bitRate, xmlClob, errorCode, stackTrace);
      print("width", width[0], "height", height[0], "frameRate", frameRate[0], "duration", duration[0],
            "frameCount", frameCount[0], "depth", depth[0], "bitRate", bitRate[0]);
    }
    else
    {
      Integer[] channels = new Integer[1], sampleRate = new Integer[1], bitsPerSample = new Integer[1],
        duration = new Integer[1];
      String[] compressionType = new String[1];
      if (blob)
        AnnCltInServer.getOrdAudioAttributes((BLOB)lob, mimeType, formatCode, clob, encoding, channels,
          sampleRate, bitsPerSample, compressionType, duration, xmlClob, errorCode, stackTrace);
      else
        AnnCltInServer.getOrdAudioAttributes((BFILE)lob, mimeType, formatCode, clob, encoding, channels,
          sampleRate, bitsPerSample, compressionType, duration, xmlClob, errorCode, stackTrace);
      print("channels", channels[0], "sampleRate", sampleRate[0], "bitsPerSample", bitsPerSample[0],
            "compressionType", compressionType[0], "duration", duration[0]);
    }
    print("mimeType", mimeType[0], "formatCode", formatCode[0], "encoding", encoding[0],
          "errorCode", errorCode[0]);
    if (stackTrace[0] != null)
      System.out.println("stackTrace:\n" + stackTrace[0]);
    // CLOB positions start at 1, so this reads the entire XML text.
    System.out.println(xmlClob[0].getSubString(1, (int)xmlClob[0].length()));
  }

  /**
   * Takes alternating names and values: print("a", 1, "b", null) prints "a: 1" and "b: null"; an
   * odd count throws ArrayIndexOutOfBoundsException on the last name.
   */
  private static void print(Object... namesAndValues)
  {
    for (int i = 0; i < namesAndValues.length; i += 2)
      System.out.println(namesAndValues[i] + ": " + namesAndValues[i + 1]);
  }
}

package oracle.ord.media.annotator.parsers.mov;

import java.util.Vector;

/**
 * Where one text sample lies in the media data atom, and when it plays.
 * Times are in the track's time scale.
 */
public class SampleExtractionRequest
{
  int     m_iSampleStartTime;
  int     m_iSampleDuration;
  int     m_iSampleOffset;
  int     m_iTimeScale;
  Integer m_iTrackNum;

  public SampleExtractionRequest(int startTime, int duration, int chunkOffset,
                                 int sampleSize, int timeScale, Integer trackId)
  {
    m_iSampleStartTime = startTime;
    m_iSampleDuration = duration;
    m_iSampleOffset = chunkOffset;
    m_iTimeScale = timeScale;
    m_iTrackNum = trackId;
  }

  /**
   * Inserts the request in ascending sample offset, after any request of
   * the same offset, since mdatAtom reads the media data forward only.
   */
  static void AddSortedRequest(Vector vct, SampleExtractionRequest req)
  {
    int i = vct.size();
    while (i > 0 && ((SampleExtractionRequest)vct.elementAt(i - 1)).m_iSampleOffset > req.m_iSampleOffset)
      i--;
    vct.insertElementAt(req, i);
  }
}

package oracle.ord.media.annotator.utils;

import java.io.IOException;

/***
  * Fixed point values
  *
  ***/
public class FixedPoint16 {

    public FixedPoint16(float fValue) {
        m_fValue = fValue;
    }

    /**
     * The second argument counts 1/256 steps, so (1, 128) gives 1.5. Because the fraction is
     * always added, (-1, 128) gives -0.5.
     */
    public FixedPoint16(int iBeforeSign, int iAfterSign)
    throws IOException{
        float fAfterSign;

        // Computed the value of the part after the sign
        fAfterSign = iAfterSign/256.0f;

        // Add up both the before and after sign parts
        m_fValue = iBeforeSign + fAfterSign;
    }

    public String toString() {
        return String.valueOf(m_fValue);
    }

    public static FixedPoint16 valueOf(String sValue) {
        return (new FixedPoint16(Float.valueOf(sValue).floatValue()));
    }

    // Instance variables
    private float m_fValue;
}

package oracle.ord.media.annotator.utils;

/***
  * Fixed point values
  *
  ***/
public class FixedPoint32 {

    public FixedPoint32(float fValue) {
        m_fValue = fValue;
    }

    /**
     * The second argument counts 1/65536 steps, so (2, 16384) gives 2.25. A float keeps only 24
     * significant bits, so large values lose fraction bits.
     */
    public FixedPoint32(int iBeforeSign, int iAfterSign) {
        float fAfterSign;

        // Computed the value of the part after the sign
        fAfterSign = iAfterSign/65536.0f;

        // Add up both the before and after sign parts
        m_fValue = iBeforeSign + fAfterSign;
    }

    public String toString() {
        return String.valueOf(m_fValue);
    }

    public static FixedPoint32 valueOf(String sValue) {
        return (new FixedPoint32(Float.valueOf(sValue).floatValue()));
    }

    public long longValue() {
        Float obFloat = new Float(m_fValue);
        return (obFloat.longValue());
    }

    /**
     * Truncates toward zero, so 2.75 gives 2 and -2.75 gives -2.
     */
    public int intValue() {
        Float obFloat = new Float(m_fValue);
        return (obFloat.intValue());
    }

    // Instance variables
    private float m_fValue;
}

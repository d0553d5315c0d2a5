/*
 * Abstract base tying an annotation to a database type: subclasses name the type, say which column
 * types it applies to, and build SQL from a column source. Comments are enabled by default.
 */
package oracle.ord.media.annotator.handlers.db;

import oracle.ord.media.annotator.annotations.Annotation;

abstract public class OrdAnnMap
{
    protected Annotation m_annInst;

    protected OrdAnnMap(Annotation annInst)
    {
        m_annInst      = annInst;
    }

    public boolean doComments()
    {
        return true;
    }    

    abstract public String getOrdType();
    abstract public boolean isUsedBy(String szColType);
    abstract public String generateOrdSQL(String szColSource);

}

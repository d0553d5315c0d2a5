package oracle.ord.media.annotator.utils;

/**
 * Utility Class To store a two-item tuple
 */ 
public class Tuple
{
    private Object t1_;
    private Object t2_;

    public Tuple(Object elem1, Object elem2)
    {
        t1_ = elem1;
        t2_ = elem2;
    }
    /* Get the first item in tuple */
    public Object getFirstElem()
    {
        return t1_;
    }
    /* Get the second item in tuple */
    public Object getSecondElem()
    {
        return t2_;
    }
    /* Whether the first item of this tuple is equal to the item passed in */
    public boolean firstElemEquals(Object item)
    {
        // A null stored item throws NullPointerException here; the same holds for
        // secondItemEquals.
        return t1_.equals(item);
    }
    /* Whether the second item of this tuple is equal to the item passed in */
    public boolean secondItemEquals(Object item)
    {
        return t2_.equals(item);
    }
}

package oracle.ord.media.annotator.utils;

import java.util.Vector;

/**
 * This class is to store tuple items
 */ 
public class TupleList 
{
    Vector item_list_;
    int  cur_item_n_;
    
    /**
     * Default Constructor
     */ 
    public TupleList()
    {
        item_list_ = new Vector(30);
    }
    /* Constructor that initializes initial capacity
     * to the value specified in the param
     */ 
    public TupleList(int initsize)
    {
        item_list_ = new Vector(initsize);
    }
    /**
     * Add a tuple to this tupleList
     */
    public void add(Tuple t)
    {
        // Tuples keep insertion order, and duplicates are allowed.
        item_list_.add(t);
    }
    /**
     * Add a pair of items to this tuple list
     */ 
    public void add(Object o1,Object o2)
    {
        add(new Tuple(o1,o2));
    }
    /* To find tuple elements based on the first 
     * item of this list. The second items of 
     * the tuple are returned on a match
     */
    public Vector searchByItem1(Object o)
    {
        // All matches are returned in list order, duplicates included. When nothing matches, the
        // result is an empty Vector, never null.
        Vector result=new Vector();
        Tuple t;
        for (int i=0;i<item_list_.size();i++) {
            t=(Tuple)item_list_.get(i);
            // The stored item's equals is used, so a tuple whose first item is null throws
            // NullPointerException.
            if (t.firstElemEquals(o)) {
                result.add(t.getSecondElem());
            }
        }
        return result;
    }
    /* Search the second item of each of the
     * tuples in this list. If a match is found
     * then the first item of the tuple 
     * is returned.
     */ 
    public Vector searchByItem2(Object o)
    {
        Vector result=new Vector();
        Tuple t;
        for (int i=0;i<item_list_.size();i++) {
            t=(Tuple)item_list_.get(i);
            if (t.secondItemEquals(o)) {
                result.add(t.getFirstElem());
            }
        }
        return result;
    }
}

package oracle.ord.media.annotator.utils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class provides static methods for sorting a vector. If the element
 * in the vector is of String class, then the string methods can be used
 * directly. Otherwise, the methods taking a Comparator for the data elements
 * must be used.
 * <BR><BR>
 * <B>WARNING:</B> <I>This method currently uses insertion sort, so this is good
 * only for small vectors.</I>
 */
public class VectorSorter
{
    /**
     * This static function sorts a vector in ascending order as defined by
     * the given comparator.
     */
    public static Vector sortVector ( Vector v, Comparator pComparator )
    {
        // A new Vector is returned, except when the input is empty or its first element is null;
        // then the input itself is returned unsorted.
        Vector v1 = new Vector( );
        Enumeration ev = v.elements( );

        if( ev.hasMoreElements( ) == false )
            return v;

        Object o = ev.nextElement( );

        if( o == null )
            return v;

        v1.addElement( o );

        /* Insertion sort */
        while( ev.hasMoreElements( ))
        {
            int i;
            // find the right place for new element
            Object newItem = ev.nextElement( );

            for( i = 0; i < v1.size( ); i++ )
            {
                Object obj = v1.elementAt( i );

                // Each new item is inserted before the first item greater than it, so equal items
                // keep their input order. Cost grows with the square of the size.
                if( pComparator.compare( obj, newItem ) > 0 )
                    break;
            }

            v1.insertElementAt( newItem, i );
        }

        return v1;
    } //end of sortVector( Vector v )

    /**
     * This static function sorts a vector with elements of a String class based
     * on the ascendant alphabetical order.
     */
    public static Vector sortStringVector ( Vector v )
    {
        Vector v1 = new Vector( );
        Enumeration ev = v.elements( );

        if( ev.hasMoreElements( ) == false )
            return v;

        String s = ( String )ev.nextElement( );

        if( s == null )
            return v;

        v1.addElement( s );

        /* Insertion sort */
        while( ev.hasMoreElements( ))
        {
            int i;
            // find the right place for new element
            String newItem = ( String ) ev.nextElement( );

            for( i = 0; i < v1.size( ); i++ )
            {
                String s1 = ( String )v1.elementAt( i );

                // compareTo orders by UTF-16 code unit, so uppercase sorts before lowercase ("B"
                // before "a"). A null element after the first throws NullPointerException.
                if( s1.compareTo( newItem ) > 0 )
                    break;
            }

            v1.insertElementAt( newItem, i );
        }

        return v1;
    } //end of sortStringVector( Vector v )

    public static Enumeration sortVector ( Enumeration e, Comparator pComparator )
    {
        // The enumeration is fully consumed; the caller receives a new enumeration over the sorted
        // copy.
        Vector v = new Vector( );

        while ( e.hasMoreElements( ) )
        {
            v.addElement( e.nextElement( ) );
        }

        Vector v1 = sortVector( v, pComparator );

        return v1.elements( );
    }

    public static Enumeration sortStringVector ( Enumeration e )
    {
        Vector v = new Vector( );

        while ( e.hasMoreElements( ) )
        {
            v.addElement( e.nextElement( ) );
        }

        Vector v1 = sortStringVector( v );

        return v1.elements( );
    }

} //end of class

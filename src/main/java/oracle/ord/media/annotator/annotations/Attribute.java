/*
 * Holds one annotation attribute value with its descriptor, and turns strings into typed values
 * according to the descriptor's AttributeType class name. valueOf picks the conversion by declared
 * type: the string itself, its first character, a Date parsed with AttributeTypePattern or a
 * default pattern, or a public valueOf(String) method called by reflection. getValue gives back
 * Date values as formatted text when a pattern is set, so callers may receive a String rather than
 * a Date.
 */
package oracle.ord.media.annotator.annotations;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.ord.media.annotator.descriptors.AttributeDesc;

/**
 *  An attribute of an Annotation.
 */

public class Attribute
{
  Object                    m_oValue;
  AttributeDesc             m_attrDesc;

  public class NullValue {
	  public String toString() {
		  return "";
	  }
  }

  public Attribute(AttributeDesc attrDesp, Object oValue)
  {
    // A null value is stored as a NullValue whose toString is empty, so getValue never returns
    // null and printing the attribute yields "".
    m_oValue = new NullValue();
    if (oValue != null)
    {
      m_oValue = oValue;
    }
    m_attrDesc = attrDesp;
  }

  public Object getValue()
  {
    String pattern = m_attrDesc.getProperty("AttributeTypePattern");
    if (pattern == null) return m_oValue;
    
    String attributeType = 
      m_attrDesc.getProperty("AttributeType");
    
    // Formats only when the declared type is Date and the stored value really is a Date; a
    // NullValue or any other object is returned as stored.
    if (attributeType.equals("java.util.Date") && m_oValue instanceof Date)
    {
      SimpleDateFormat  fmt = new SimpleDateFormat(pattern);
      return fmt.format((Date) m_oValue);
    }
    return m_oValue;
  }
  
  static public Object defaultValueOf(AttributeDesc pAttrDesp) throws AnnotationException {
	  String sVal = pAttrDesp.getProperty("AttributeDefaultValue");
	  if (sVal == null) return null;
		  
	  return valueOf(pAttrDesp, sVal);
  }
	  

  static public Object valueOf(AttributeDesc pAttrDesp, String aValue)
      throws AnnotationException
  {
    String              sVal = aValue;
    Object              oResult = null;
    Class               cls;
    pAttrDesp.getProperty("AttributeName");
    String              sAttrType = pAttrDesp.getProperty("AttributeType");
    Class               atClass = null;

    try 
    {
      cls = Class.forName(sAttrType);
      atClass = Class.forName("oracle.ord.media.annotator.types.AttributeType");
      // Taken for String and for any supertype of String, such as java.lang.Object, so such
      // attributes keep the raw text.
      if (cls.isAssignableFrom(Class.forName("java.lang.String"))) {
        oResult = sVal;
      } else if (cls.isAssignableFrom(Class.forName("java.lang.Character"))) {
        // An empty string makes charAt throw StringIndexOutOfBoundsException, which is not caught
        // here and is not wrapped.
        oResult = new Character(sVal.charAt(0));
      } else if (cls.isAssignableFrom(Class.forName("java.util.Date"))) {
        oResult = valueOfDate(pAttrDesp, sVal);
      } else if (cls.isAssignableFrom(atClass) || hasValueOfMethod(cls)) {
        oResult = valueOfAttributeType(cls, sVal);
      } else {
        throw new AnnotationException(
            "Unsupported attribute data type <"+sAttrType+">");        
      }
    } catch (ClassNotFoundException cnfe) {
      throw new AnnotationException(
          "Attribute data type <"+sAttrType+"> not found", cnfe);
    }
    return oResult;
  }


  private static boolean hasValueOfMethod(Class cls) {
    try {
      Class[] paramtypes = new Class[1];
      paramtypes[0] = Class.forName("java.lang.String");
    	// getMethod finds only public methods and throws NoSuchMethodException rather than
    	// returning null, so the catch supplies the false result.
    	Method m = cls.getMethod("valueOf", paramtypes);
    	if (m == null) return false;
    } catch (Exception e) {
      return false;
    }
    return true;
  }
  
  private static Object valueOfDate(AttributeDesc pAttrDesp, String aValue) 
      throws AnnotationException
  {
    Object oResult = null;
    try 
    {
      // Date format used to store the attributes
      String dateformat = pAttrDesp.getProperty("AttributeTypePattern");
      if (dateformat == null)
      {
        // This default pattern is the layout of Date.toString, so dates written that way parse
        // back.
        dateformat = "EEE MMM dd HH:mm:ss z yyyy";
      }

      SimpleDateFormat  df = new SimpleDateFormat(dateformat);
      oResult = (Object) df.parse(aValue);
    }
    catch (Exception ex)
    {
      throw new AnnotationException(
                                  "Cannot set attribute date with value <"+
                                  aValue+">");
    }
    return oResult;
  }
  
  private static Object valueOfAttributeType(Class cls, String aValue) 
      throws AnnotationException
  {
    Object oResult = null;
    try
    {
      Class[] paramtypes = new Class[1];
      paramtypes[0] = Class.forName("java.lang.String");
    	Method m = cls.getMethod("valueOf", paramtypes);
    	if (m != null) {
        java.lang.Object[] args = new java.lang.Object[1];
        args[0] = aValue;
        oResult = m.invoke(null, args);
      }
    } catch (Exception e) {
      Throwable t = e;
      // Unwraps the exception thrown inside valueOf, for example a NumberFormatException from
      // Integer.valueOf("abc"), so the message names the real cause.
      if (e instanceof InvocationTargetException) {
        t = ((InvocationTargetException)e)
            .getTargetException(); 
      }
      
      throw new AnnotationException("Cannot set attribute with type <"+cls+
          "> and value <"+aValue+">. "+t+":"+t.getMessage(), e);
    }
    return oResult;
  }
}

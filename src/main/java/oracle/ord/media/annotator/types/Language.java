package oracle.ord.media.annotator.types;

/**
 * This is the Java representation of Language
 *
 *
**/

public abstract class Language 
{

/**
 * Raw code whose meaning each subclass defines in Language2String.
 */
protected short m_sLanguage;


public   Language(short s) 
{
  m_sLanguage = s;
}


public String toString()
{
  return Language2String();
}


abstract protected String Language2String();
}

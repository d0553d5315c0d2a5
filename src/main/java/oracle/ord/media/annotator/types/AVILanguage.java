/*
 * Maps the short language codes kept by Language to display names and back. Language2String,
 * reached through the inherited toString, turns the stored code into a fixed English name. valueOf
 * parses that same name into a new AVILanguage, and every name the switch can produce has a
 * matching branch there. Adding a language therefore needs three edits kept in step: a constant, a
 * case in the switch and a branch in valueOf.
 */
package oracle.ord.media.annotator.types;

//**********************************************************//
//** This is the java class definition of AVILanguage
//**********************************************************


public class AVILanguage extends Language
                         implements AttributeType
{
  /**
   * The cast keeps the int literal as a short with value 255, not -1; no case in Language2String
   * matches it, so it prints as the not-found text.
   */
  private final static short BAD         = (short)0xff;

  private final static short NEUTRAL     = 0;
  private final static short ALBANIAN    = 28;
  /**
   * The leading zero makes 01 to 06 octal literals; they equal decimal 1 to 6 only because each
   * digit is below 8, and a literal such as 08 would not compile. Every code must stay distinct,
   * because the switch rejects duplicate case labels.
   */
  private final static short ARABIC      = 01;
  private final static short BAHASA      = 33;
  private final static short BULGARIAN   = 02;
  private final static short CATALAN     = 03;
  private final static short CHINESE     = 04;
  private final static short CZECH       = 05;
  private final static short DANISH      = 06;
  private final static short DUTCH       = 19;
  private final static short ENGLISH     = 9;
  private final static short FINNISH     = 11;
  private final static short FRENCH      = 12;
  private final static short GERMAN      = 7;
  private final static short GREEK       = 8;
  private final static short HEBREW      = 13;
  private final static short HUNGARIAN   = 14;
  private final static short ICELANDIC   = 15;
  private final static short ITALIAN     = 16;
  private final static short JAPANESE    = 17;
  private final static short KOREAN      = 18;
  private final static short NORWEGIAN   = 20;
  private final static short POLISH      = 21;
  private final static short PORTUGUESE  = 22;
  private final static short RHAETO_ROMAN = 23;
  private final static short ROMANIAN    = 24;
  private final static short RUSSIAN     = 25;
  private final static short SERBO_CROATIAN = 26;
  private final static short SLOVAK      = 27;
  private final static short SPANISH     = 10;
  private final static short SWEDISH     = 29;
  private final static short THAI        = 30;
  private final static short TURKISH     = 31;
  private final static short URDU        = 32;


  /**
   * No range check is made here; any short is accepted, and an unlisted one reaches the default
   * case when printed.
   */
  public AVILanguage(short s)
  {
     super(s);
  }

  protected String Language2String()
  {
     // Case labels must be compile-time constants, which the static final shorts are; m_sLanguage
     // is matched against each, and the matching case returns its name.
     switch(m_sLanguage)
     {
      case NEUTRAL:  return new String("Not Set");
      case ARABIC:   return new String("Arabic");
      case BULGARIAN: return new String("Bulgarian");
      case CATALAN:  return new String("Catalan");
      case CHINESE:  return new String("Chinese");
      case CZECH:    return new String("Czech");
      case DANISH:   return new String("Danish");
      case DUTCH:    return new String("Dutch");
      case GERMAN:   return new String("German");
      case GREEK:    return new String("Greek");
      case ENGLISH:  return new String("English");
      case SPANISH:  return new String("Spanish");
      case FINNISH:  return new String("Finnish");
      case FRENCH:   return new String("French");
      case HEBREW:   return new String("Hebrew");
      case HUNGARIAN: return new String("Hungarian");
      case ICELANDIC: return new String("Icelandic");
      case ITALIAN:  return new String("Italian");
      case JAPANESE: return new String("Japanese");
      case KOREAN:   return new String("Korean");
      case NORWEGIAN: return new String("Norwegian");
      case POLISH:   return new String("Polish");
      case PORTUGUESE: return new String("Portuguese");
      case RHAETO_ROMAN: return new String("Rhaeto_Roman");
      case ROMANIAN: return new String("Romanian");
      case RUSSIAN:  return new String("Russian");
      case SERBO_CROATIAN: return new String("Serbo Croatian");
      case SLOVAK:   return new String("Slovak");
      case SWEDISH:  return new String("Swedish");
      case THAI:     return new String("Thai");
      case TURKISH:  return new String("Turkish");
      case URDU:     return new String("Urdu");
      case BAHASA:   return new String("Bahasa");
      case ALBANIAN: return new String("Albanian");
      // An unlisted code such as 99 prints as "Language not found!", and parsing that text back
      // yields BAD (255), so the first code is not recovered.
      default:       return new String("Language not found!");
     }
  }


 public static Object valueOf(String s) throws AttributeTypeException
 {
   // A null argument is rejected with AttributeTypeException before any comparison, so callers see
   // one exception type for both null and unknown input.
   if (s == null)
     throw new AttributeTypeException("Null AVILanguage value");

   // compareTo returning 0 means an exact, case-sensitive match, so "english", or "English" with a
   // trailing space, falls through to the final exception; the order of the chain does not matter
   // because the names are distinct.
   if (s.compareTo("Not Set") == 0)
     return new AVILanguage(NEUTRAL);
   else if (s.compareTo("Albanian") == 0)
     return new AVILanguage(ALBANIAN);
   else if (s.compareTo("Arabic") == 0)
     return new AVILanguage(ARABIC);
   else if (s.compareTo("Bahasa") == 0)
     return new AVILanguage(BAHASA);
   else if (s.compareTo("Bulgarian") == 0)
     return new AVILanguage(BULGARIAN);
   else if (s.compareTo("Catalan") == 0)
     return new AVILanguage(CATALAN);
   else if (s.compareTo("Chinese") == 0)
     return new AVILanguage(CHINESE);
   else if (s.compareTo("Czech") == 0)
     return new AVILanguage(CZECH);
   else if (s.compareTo("Danish") == 0)
     return new AVILanguage(DANISH);
   else if (s.compareTo("Dutch") == 0)
     return new AVILanguage(DUTCH);
   else if (s.compareTo("English") == 0)
     return new AVILanguage(ENGLISH);
   else if (s.compareTo("Finnish") == 0)
     return new AVILanguage(FINNISH);
   else if (s.compareTo("French") == 0)
     return new AVILanguage(FRENCH);
   else if (s.compareTo("German") == 0)
     return new AVILanguage(GERMAN);
   else if (s.compareTo("Greek") == 0)
     return new AVILanguage(GREEK);
   else if (s.compareTo("Hebrew") == 0)
     return new AVILanguage(HEBREW);
   else if (s.compareTo("Hungarian") == 0)
     return new AVILanguage(HUNGARIAN);
   else if (s.compareTo("Icelandic") == 0)
     return new AVILanguage(ICELANDIC);
   else if (s.compareTo("Italian") == 0)
     return new AVILanguage(ITALIAN);
   else if (s.compareTo("Japanese") == 0)
     return new AVILanguage(JAPANESE);
   else if (s.compareTo("Korean") == 0)
     return new AVILanguage(KOREAN);
   else if (s.compareTo("Norwegian") == 0)
     return new AVILanguage(NORWEGIAN);
   else if (s.compareTo("Polish") == 0)
     return new AVILanguage(POLISH);
   else if (s.compareTo("Portuguese") == 0)
     return new AVILanguage(PORTUGUESE);
   else if (s.compareTo("Rhaeto_Roman") == 0)
     return new AVILanguage(RHAETO_ROMAN);
   else if (s.compareTo("Romanian") == 0)
     return new AVILanguage(ROMANIAN);
   else if (s.compareTo("Russian") == 0)
     return new AVILanguage(RUSSIAN);
   else if (s.compareTo("Serbo Croatian") == 0)
     return new AVILanguage(SERBO_CROATIAN);
   else if (s.compareTo("Slovak") == 0)
     return new AVILanguage(SLOVAK);
   else if (s.compareTo("Spanish") == 0)
     return new AVILanguage(SPANISH);
   else if (s.compareTo("Swedish") == 0)
     return new AVILanguage(SWEDISH);
   else if (s.compareTo("Thai") == 0)
     return new AVILanguage(THAI);
   else if (s.compareTo("Turkish") == 0)
     return new AVILanguage(TURKISH);
   else if (s.compareTo("Urdu") == 0)
     return new AVILanguage(URDU);
   else if (s.compareTo("Language not found!") == 0)
     return new AVILanguage(BAD);
   else
     throw new AttributeTypeException("Unknown AVILanguage value");
 }
}

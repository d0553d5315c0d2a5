/*
 * Turns a QuickTime language code into a readable name in Language2String, choosing by range:
 * negative codes and codes from 0x400 up go to the text form of Mp4Language, 0 to 94 and 128 to
 * 150 index the two name tables, and every other code returns "Language not found!".
 */
package oracle.ord.media.annotator.types;

/**
 * This is the Java representation of a QuickTime language code: a
 * Macintosh language code below 0x400, three packed ISO 639-2/T letters
 * from 0x400 on.
 */
public class QTLanguage extends Language
{
/**
 * Macintosh language codes 0 to 94, then 128 to 150, in code order.
 */
private final static String[] ms_szMacLanguages = {
  "English", "French", "German", "Italian", "Dutch", "Swedish", "Spanish",
  "Danish", "Portuguese", "Norwegian", "Hebrew", "Japanese", "Arabic",
  "Finnish", "Greek", "Icelandic", "Maltese", "Turkish", "Croatian",
  "Traditional Chinese", "Urdu", "Hindi", "Thai", "Korean", "Lithuanian",
  "Polish", "Hungarian", "Estonian", "Latvian", "Sami", "Faroese", "Farsi",
  "Russian", "Simplified Chinese", "Flemish", "Irish", "Albanian",
  "Romanian", "Czech", "Slovak", "Slovenian", "Yiddish", "Serbian",
  "Macedonian", "Bulgarian", "Ukrainian", "Belarusian", "Uzbek", "Kazakh",
  "Azerbaijani", "Azerbaijani (Arabic script)", "Armenian", "Georgian",
  "Moldavian", "Kirghiz", "Tajiki", "Turkmen", "Mongolian",
  "Mongolian (Cyrillic script)", "Pashto", "Kurdish", "Kashmiri", "Sindhi",
  "Tibetan", "Nepali", "Sanskrit", "Marathi", "Bengali", "Assamese",
  "Gujarati", "Punjabi", "Oriya", "Malayalam", "Kannada", "Tamil", "Telugu",
  "Sinhalese", "Burmese", "Khmer", "Lao", "Vietnamese", "Indonesian",
  "Tagalog", "Malay (Roman script)", "Malay (Arabic script)", "Amharic",
  "Tigrinya", "Oromo", "Somali", "Swahili", "Kinyarwanda", "Rundi",
  "Nyanja", "Malagasy", "Esperanto"
};

/**
 * Indexed by code minus 128: code 130 gives "Catalan", and code 150 gives the last entry.
 */
private final static String[] ms_szMacLanguages128 = {
  "Welsh", "Basque", "Catalan", "Latin", "Quechua", "Guarani", "Aymara",
  "Tatar", "Uighur", "Dzongkha", "Javanese", "Sundanese", "Galician",
  "Afrikaans", "Breton", "Inuktitut", "Scottish Gaelic", "Manx Gaelic",
  "Irish Gaelic", "Tongan", "Greek (polytonic)", "Greenlandic",
  "Azerbaijani (Roman script)"
};

public QTLanguage(short s)
{
  super(s);
}


protected String Language2String()
{
  // A short is signed, so codes from 0x8000 arrive negative and take the Mp4Language path along
  // with those from 0x400.
  if (m_sLanguage >= 0x400 || m_sLanguage < 0)
    return new Mp4Language(m_sLanguage).toString();
  // Code 11 gives "Japanese"; this check also keeps the index within the first table.
  if (m_sLanguage < ms_szMacLanguages.length)
    return ms_szMacLanguages[m_sLanguage];
  // Codes 95 to 127 and 151 to 0x3FF fail both table checks.
  if (m_sLanguage >= 128 && m_sLanguage - 128 < ms_szMacLanguages128.length)
    return ms_szMacLanguages128[m_sLanguage - 128];
  return "Language not found!";
}
}

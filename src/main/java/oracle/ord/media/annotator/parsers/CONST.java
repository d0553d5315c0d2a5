/*
 * Gathers the numeric identifiers the media parsers work with: container atom and box types,
 * handler, stream and media types, video and audio compression tags, user-data tags, MP4
 * descriptor tags, RIFF, AIFF and REAL_MEDIA_ chunk identifiers, and wave-format tags. Nearly all
 * of it is static final int fields, which are compile-time constants copied into any class that
 * reads them. The only behavior is a table from wave-format tag to a long description and a short
 * code. The static block fills that table when the class initializes, and after that the two
 * lookup methods only read it.
 */
package oracle.ord.media.annotator.parsers;

import java.util.Hashtable;

public class CONST {

/**
 * Maps each wave-format tag, boxed as an Integer, to its FormatInfo. The static block at the
 * bottom fills it, and no code in this class writes to it afterwards, so once CONST is initialized
 * it serves as a read-only table. Because the Hashtable is raw, each read needs a cast to
 * FormatInfo. This declaration must stay above the static block: Java runs static initializers in
 * textual order, and reading the field by simple name before its declaration does not compile.
 */
private static Hashtable m_htWaveFormatInfo=new Hashtable();

/**
 * Every field of this form is a compile-time constant, so the compiler copies its value into the
 * classes that use it. Editing a value here has no effect on those classes until they are
 * recompiled, and reading one does not by itself run CONST's class initialization or the static
 * block below.
 */
public static final int QT_MAJOR_BRAND=1903435808;

public static final int ATOMTYPE_free=1718773093;
public static final int ATOMTYPE_skip=1936419184;
public static final int ATOMTYPE_pnot=1886285684;

/**
 * Hex and decimal literals are interchangeable here: both are plain int values, so a field written
 * in hex and one written in decimal compare equal with == whenever the numbers match.
 */
public static final int ATOMTYPE_trak=0x7472616B;
public static final int ATOMTYPE_ctab=1668571490;
public static final int ATOMTYPE_clip=0x636c6970;
public static final int ATOMTYPE_matt=0x6d617474;
public static final int ATOMTYPE_edts=0x65647473;
public static final int ATOMTYPE_crgn=1668441966; //image crop
public static final int ATOMTYPE_kmat=0x6b6d6174;   // keyframe matte
public static final int ATOMTYPE_udta=0x75647461;
public static final int ATOMTYPE_hdlr=1751411826;
public static final int ATOMTYPE_dinf=1684631142;
public static final int ATOMTYPE_dref=1685218662;
public static final int ATOMTYPE_tref=0x74726566;  // track referencing 
public static final int ATOMTYPE_load=1819238756;   // track load settings
public static final int ATOMTYPE_imap=0x696D6170;   // track-input map later included in tref


public static final int ATOMTYPE_mdat=1835295092;   //media data container
public static final int ATOMTYPE_mdia=1835297121;
public static final int ATOMTYPE_minf=1835626086;
public static final int ATOMTYPE_moov=1836019574; //moov is known to contain mvhd as well as trak atoms
public static final int ATOMTYPE_cmov=0x636D6F76;
public static final int ATOMTYPE_stbl=1937007212;
public static final int ATOMTYPE_stsz=1937011578;
public static final int ATOMTYPE_stts=1937011827;
public static final int ATOMTYPE_stss=1937011571;
public static final int ATOMTYPE_stsd=1937011556;
public static final int ATOMTYPE_stsh=1937011560;
public static final int ATOMTYPE_stco=1937007471;
public static final int ATOMTYPE_stsc=1937011555;


public static final int ATOMTYPE_mvhd=1836476516; //movie header (source of duration, etc.)

public static final int ATOMTYPE_tkhd=0x746b6864;
public static final int ATOMTYPE_mdhd=0x6d646864;

public static final int ATOMTYPE_vmhd=0x766d6864;
public static final int ATOMTYPE_smhd=0x736d6864;  // sound media info header

public static final int ATOMTYPE_dcom=1684238189;
public static final int ATOMTYPE_cmvd=1668118116;
public static final int ATOMTYPE_gmhd=0x676D6864;
public static final int ATOMTYPE_gmin=0x676D696E;
public static final int ATOMTYPE_wide=0x77696465;

public static final int ATOMTYPE_ftyp = 0x66747970;

public static final int ATOMTYPE_moof = 0x6D6F6F66;
public static final int ATOMTYPE_mfra = 0x6D667261;

// audio/video types in 3GPP containers
public static final int ATOMTYPE_samr=1935764850;   // AMR-NB format
public static final int ATOMTYPE_sawb=1935767394;   // AMR-WB format
public static final int ATOMTYPE_s263=1932670515;  // H.263 format

/**
 * Its value 0x61766331 differs from ATOMTYPE_avcC's 0x61766343 only in the low byte, so the two
 * fields are easy to swap without any compile error.
 */
public static final int ATOMTYPE_avc1=0x61766331;  // H.264 video
public static final int ATOMTYPE_avcC=0x61766343;  // avcC atom for H.264 

public static final int HDLRTYPE_mhlr=0x6D686C72;
public static final int HDLRTYPE_dhlr=0x64686C72;

public static final int STREAMTYPE_vids=1986618483;
public static final int STREAMTYPE_auds=1635083379;

//Media Types
public static final int MEDIATYPE_vide=1986618469;
public static final int MEDIATYPE_soun=1936684398;
public static final int MEDIATYPE_text=1952807028;
public static final int MEDIATYPE_MPEG=1297106247;
public static final int MEDIATYPE_hint = 1751740020; 


// Video Compression Types
public static final int VIDEO_COMPRESSION_CRAM = 1129464141;
public static final int VIDEO_COMPRESSION_MSVC = 1297307203;
public static final int VIDEO_COMPRESSION_IV31 = 1230385969;
public static final int VIDEO_COMPRESSION_IV32 = 1230385970;
public static final int VIDEO_COMPRESSION_IV40 = 1230386224;
public static final int VIDEO_COMPRESSION_IV41 = 1230386225;
public static final int VIDEO_COMPRESSION_IV50 = 1230386480;
public static final int VIDEO_COMPRESSION_IV51 = 1230386481;
public static final int VIDEO_COMPRESSION_IYUV = 1230591318;
public static final int VIDEO_COMPRESSION_cvid = 1668704612;
public static final int VIDEO_COMPRESSION_jpeg = 1785750887;
/**
 * Because this equals AUDIO_COMPRESSION_raw, one switch over a compression int cannot list both
 * fields as case labels, since duplicate constant labels do not compile.
 */
public static final int VIDEO_COMPRESSION_raw = 1918990112;	// uncompressed
public static final int VIDEO_COMPRESSION_YUV2 = 1498764850;
public static final int VIDEO_COMPRESSION_smc = 1936548640;	// Quicktime Graphics
public static final int VIDEO_COMPRESSION_rle = 1919706400;	// Animation
public static final int VIDEO_COMPRESSION_rpza = 1919973985;	// Video
public static final int VIDEO_COMPRESSION_kpcd = 1802527588;
public static final int VIDEO_COMPRESSION_qdgx = 1902405496;
public static final int VIDEO_COMPRESSION_mpeg = 1836082535;
public static final int VIDEO_COMPRESSION_mjpa = 1835692129;
public static final int VIDEO_COMPRESSION_mjpb = 1835692130;

// Windows Media video
public static final int VIDEO_COMPRESSION_WMV1 = 1464686129;
public static final int VIDEO_COMPRESSION_WMV2 = 1464686130;
public static final int VIDEO_COMPRESSION_WMV3 = 1464686131;
public static final int VIDEO_COMPRESSION_MSS1 = 1297306417;
public static final int VIDEO_COMPRESSION_MSS2 = 1297306418;


public static final int VIDEO_COMPRESSION_MP43 = 1297101875;
public static final int VIDEO_COMPRESSION_MP4S = 1297101907;

// Audio Compression Types
public static final int AUDIO_COMPRESSION_raw = 1918990112;		// Uncompressed, same as VIDEO_COMPRESSION_raw
public static final int AUDIO_COMPRESSION_twos = 1953984371; // linear signed pcm, big endian
public static final int AUDIO_COMPRESSION_MAC3 = 1296122675;
public static final int AUDIO_COMPRESSION_MAC6 = 1296122678;
public static final int AUDIO_COMPRESSION_ima4 = 1768775988;

// UDTA Types

// These atoms include 
// % unsigned short font
// % short language
// % NULL Terminated String
//
// Anything starting with a (169)i.e. 0xA9h is considered one of these atoms.
public static final int UDTA_cpy = -1453100935; // Copyright
/**
 * This group and the two groups below hold negative values because their top byte is 0x80 or
 * higher, which sets the int sign bit. Compare them with == against an int read the same way.
 * Widening one to long sign-extends it, so mask with 0xFFFFFFFFL if a long is needed. A negative
 * value alone does not prove the 0xA9 prefix described above, since every top byte from 0x80 to
 * 0xFF is negative.
 */
public static final int UDTA_day = -1453039239; //date of creation
public static final int UDTA_dir = -1453037198; //movie director
public static final int UDTA_ed1 = -1452973007; //File creation data
public static final int UDTA_ed2 = -1452973006; //Modifier ID
public static final int UDTA_ed3 = -1452973005; //Modification Date
public static final int UDTA_ed4 = -1452973004; //Who authored it
public static final int UDTA_ed5 = -1452973003; //Last Modifier
public static final int UDTA_ed6 = -1452973002; //Original Format
public static final int UDTA_ed7 = -1452973001; //Orignal Source
public static final int UDTA_ed8 = -1452973000; //Character Encoding
public static final int UDTA_ed9 = -1452972999; //Specs Followed
public static final int UDTA_fmt = -1452905100; //Digital/Analog source info			
public static final int UDTA_inf = -1452708250; //Information
public static final int UDTA_prd = -1452248476; //Producer
public static final int UDTA_prf = -1452248474; //performers
public static final int UDTA_req = -1452120719; //System Requirements
public static final int UDTA_src = -1452051869; //Credits
public static final int UDTA_wrt = -1451789708; //Writers
/**
 * Positive, unlike the tags grouped above, so code that picks out that group by sign or by a 0xA9
 * top-byte test matches neither this value nor the next field.
 */
public static final int UDTA_Premiere = 1079005773; //Contains Premiere Information
public static final int UDTA_Quicktime = 1079005777; //Contains some Quicktime Application Specific Information

public static final int UDTA_nam = -1452383891; //Documentation says this title
/**
 * Both title constants are kept as distinct values, so a lookup meant to find a title has to test
 * for UDTA_nam and UDTA_name separately.
 */
public static final int UDTA_name = 1851878757; //But others say this title

// These atoms include
// % unsigned short length
// % unsigned short language
// % String
public static final int UDTA_GNR = -1454944686; //genre
public static final int UDTA_CMT = -1455207084;	//Comments
public static final int UDTA_KEY = -1454684839;  //Keywords
public static final int UDTA_ART = -1455336876;	//Artist

// These atoms include
// % String
public static final int UDTA_cmt = -1453101708; //Comment
public static final int UDTA_des = -1453038221; //Description
public static final int UDTA_wrn = -1451789714; //Warning

//DCOM TYPE
public static final int DCOM_zlib = 2053925218; //it is a compressed set of atoms..


/**
 * Its value 1751740022 is 2 more than MEDIATYPE_hint's 1751740020, so swapping the two fields by
 * mistake still compiles and quietly matches the wrong code.
 */
public static final int UDTA_hinv = 1751740022; // Hint version
public static final int UDTA_hnti = 1752069225; // Rtp Hint statement


//MP4 Atom Types
public static final int ATOMTYPE_uuid = 1970628964; //User defined
public static final int ATOMTYPE_mp4a = 1836069985; //MP4A
public static final int ATOMTYPE_mp4v = 1836070006; //MP4V
public static final int ATOMTYPE_mp4s = 1836070003; // MP4S
public static final int ATOMTYPE_esds = 1702061171; //MP4 Stream descriptor
public static final int ATOMTYPE_iods = 1768907891; //MP4 Object description

//MP4 Media Types
public static final int MEDIATYPE_odsm = 1868854125;
public static final int MEDIATYPE_crsm = 1668445037;
public static final int MEDIATYPE_sdsm = 1935962989;
public static final int MEDIATYPE_m7sm = 1832350573;
public static final int MEDIATYPE_ocsm = 1868788589;
public static final int MEDIATYPE_ipsm = 1768977261;
public static final int MEDIATYPE_mjsm = 1835692909;



/**
 * Unlike the large identifiers above, these form a small enumeration: -1 for an unknown category
 * and 0 to 2 for the known ones, so while the set stays as it is, a value can be checked as known
 * with >= 0.
 */
public static final int MP4_MEDIA_TYPE_UNKNOWN= -1;
public static final int MP4_MEDIA_TYPE_AUDIO = 0;
public static final int MP4_MEDIA_TYPE_VISUAL = 1;
public static final int MP4_MEDIA_TYPE_VIDEO = 2;

/**
 * Declared as byte, not int. Each value is below 0x80, so it widens to the same positive int. It
 * therefore matches both a signed byte taken from a byte array and the 0 to 255 int that
 * InputStream.read returns. A tag of 0x80 or above would be negative as a byte and would fail the
 * second comparison.
 */
public static final byte MP4_DESCRIPTOR_TYPE_ES			= 0x03;
public static final byte MP4_DESCRIPTOR_TYPE_DECODER_CONFIG	= 0x04;
public static final byte MP4_DESCRIPTOR_TYPE_DECODER_SPEC_INFO	= 0x05;

//Real Media Atom Types
public static final int REAL_MEDIA_FORM_RA = 779248125;
public static final int REAL_MEDIA_FORM_RMF = 777145670;
public static final int REAL_MEDIA_HDR_PROP = 1347571536;
public static final int REAL_MEDIA_HDR_MDPR = 1296322642;
public static final int REAL_MEDIA_HDR_CONT = 1129270868;

//File Types
public static final int IFF_SPEC_FORM 	= 1179603533; //0x464f524d // AIFF format
/**
 * Each trailing hex comment matches its decimal literal, for example 1380533830 is 0x52494646.
 * When changing one, keep the other in step.
 */
public static final int IFF_SPEC_RIFF 	= 1380533830; //0x52494646

public static final int RIFF_SPEC_AVI 	= 1096173856; //0x41564920
public static final int RIFF_SPEC_WAVE 	= 1463899717; //0x57415645

public static final int AIFF_SPEC_AIFF 	= 1095321158; //0x41494646
public static final int AIFF_SPEC_AIFC 	= 1095321155; //0x41494643

//RIFF_IDENT

public static final int RIFF_IDENT_LIST 	= 1279873876; //0x4c495354
public static final int RIFF_IDENT_IDIT 	= 1229211988; //0x49444954
public static final int RIFF_IDENT_INFO 	= 1229866575; //0x494e464f
public static final int RIFF_IDENT_ISFT 	= 1230194260; //0x49534654
public static final int RIFF_IDENT_IART 	= 1229017684; //0x49415254
public static final int RIFF_IDENT_ICMT 	= 1229147476; //0x49434d54
public static final int RIFF_IDENT_ICOP 	= 1229147984; //0x49434f50
public static final int RIFF_IDENT_ICRD 	= 1229148740; //0x49435244
public static final int RIFF_IDENT_IKEY 	= 1229669721; //0x494b4559
public static final int RIFF_IDENT_INAM 	= 1229865293; //0x494e414d
public static final int RIFF_IDENT_IPLT 	= 1229999188; //0x49504c54
public static final int RIFF_IDENT_ISRC 	= 1230197315; //0x49535243
public static final int RIFF_IDENT_IGNR 	= 1229409874; //0x49474e52

public static final int RIFF_IDENT_hdrl 	= 1751413356; //0x6864726c
public static final int RIFF_IDENT_avih 	= 1635150184; //0x61766968
public static final int RIFF_IDENT_strl 	= 1937011308; //0x7374726c
public static final int RIFF_IDENT_strh 	= 1937011304; //0x73747268
public static final int RIFF_IDENT_strf 	= 1937011302; //0x73747266
public static final int RIFF_IDENT_strn 	= 1937011310; //0x7374726e

public static final int RIFF_IDENT_fmt 		= 1718449184; //0x666d7420
public static final int RIFF_IDENT_data 	= 1684108385; //0x64617461

public static final int RIFF_IDENT_movi 	= 1836021353; //0x6d6f7669


//AIFF_IDENT

public static final int AIFF_IDENT_COMM 	= 1129270605;
public static final int AIFF_IDENT_NAME		= 1312902469;
public static final int AIFF_IDENT_AUTH		= 1096111176;
public static final int AIFF_IDENT_Copyright	= 677587232;
public static final int AIFF_IDENT_ANNO		= 1095650895;


/**
 * WAVE_FORMAT_ values are 16-bit tags from 0x0000 to 0xFFFF, held as non-negative ints. They are
 * the keys of m_htWaveFormatInfo, but only tags given a put in the static block resolve to a name,
 * and the lookup methods handle every other tag through their fallbacks.
 */
public static final int WAVE_FORMAT_UNKNOWN				        = 0x0000; /* Microsoft Corporation */
public static final int WAVE_FORMAT_PCM					        = 0x0001; /* Microsoft Corporation */
public static final int WAVE_FORMAT_ADPCM                   	= 0x0002; /* Microsoft Corporation */
public static final int WAVE_FORMAT_IBM_CVSD               	    = 0x0005; /* IBM Corporation */
public static final int WAVE_FORMAT_ALAW                       	= 0x0006; /* Microsoft Corporation */
public static final int WAVE_FORMAT_MULAW                  	    = 0x0007; /* Microsoft Corporation */
/**
 * Declared out of numeric order, which has no effect, and registered in the static block like the
 * others.
 */
public static final int WAVE_FORMAT_WINDOWS_MEDIA_AUDIO_9_VOICE = 0x000A; /* Windows Media Voice 9 */
public static final int WAVE_FORMAT_OKI_ADPCM                   = 0x0010; /* OKI */
public static final int WAVE_FORMAT_DVI_ADPCM             	    = 0x0011; /* Intel Corporation */
/**
 * Holds the same value as WAVE_FORMAT_DVI_ADPCM, 0x0011, so both names resolve to the one DVI/IMA
 * entry in the table. A separate put for this alias would overwrite that entry instead of adding a
 * second one, and the two names cannot both appear as case labels in one switch.
 */
public static final int WAVE_FORMAT_IMA_ADPCM                  	= WAVE_FORMAT_DVI_ADPCM; /* Intel Corporation */
public static final int WAVE_FORMAT_MEDIASPACE_ADPCM            = 0x0012; /* Videologic */
public static final int WAVE_FORMAT_SIERRA_ADPCM                = 0x0013; /* Sierra Semiconductor */
public static final int WAVE_FORMAT_G723_ADPCM                  = 0x0014; /* Antex Electronics Corporation */
public static final int WAVE_FORMAT_DIGISTD                   	= 0x0015; /* DSP Solutions */
public static final int WAVE_FORMAT_DIGIFIX                     = 0x0016; /* DSP Solutions */
public static final int WAVE_FORMAT_DIALOGIC_OKI_ADPCM           = 0x0017; /* Dialogic Corporation */
public static final int WAVE_FORMAT_YAMAHA_ADPCM                = 0x0020; /* Yamaha Corporation of America */
public static final int WAVE_FORMAT_SONARC       				= 0x0021; /* Speech Compression */
public static final int WAVE_FORMAT_DSPGROUP_TRUESPEECH		 	= 0x0022; /* DSP Group, Inc */
public static final int WAVE_FORMAT_ECHOSC1                   	= 0x0023; /* Echo Speech Corporation */
public static final int WAVE_FORMAT_AUDIOFILE_AF36            	= 0x0024; /* Audiofile, Inc. */
public static final int WAVE_FORMAT_APTX                       	= 0x0025; /* Audio Processing Technology */
public static final int WAVE_FORMAT_AUDIOFILE_AF10             	= 0x0026; /* Audiofile, Inc. */
public static final int WAVE_FORMAT_DOLBY_AC2                   = 0x0030; /* Dolby Laboratories */
public static final int WAVE_FORMAT_GSM610                   	= 0x0031; /* Microsoft Corporation */
public static final int WAVE_FORMAT_ANTEX_ADPCME                = 0x0033; /* Antex Electronics Corporation */
public static final int WAVE_FORMAT_CONTROL_RES_VQLPC          	= 0x0034; /* Control Resources Limited */
public static final int WAVE_FORMAT_DIGIREAL                   	= 0x0035; /* DSP Solutions */
public static final int WAVE_FORMAT_DIGIADPCM                   = 0x0036; /* DSP Solutions */
public static final int WAVE_FORMAT_CONTROL_RES_CR10            = 0x0037; /* Control Resources Limited */
public static final int WAVE_FORMAT_NMS_VBXADPCM               	= 0x0038; /* Natural Microsystems */
public static final int WAVE_FORMAT_CS_IMAADPCM            	    = 0x0039; /* Crystal Semiconductor IMA ADPCM */
public static final int WAVE_FORMAT_G721_ADPCM          	        = 0x0040; /* Antex Electronics Corporation */
public static final int WAVE_FORMAT_MPEG          	       	        = 0x0050; /* Microsoft Corporation */
public static final int WAVE_FORMAT_MPEGLAYER3      	        	= 0x0055; /* ISO/MPEG Layer3 Format Tag */
public static final int WAVE_FORMAT_SIPRO_ACELP				    = 0x0130; /* Sipro Lab Telecom Inc */
public static final int WAVE_FORMAT_WINDOWS_MEDIA_AUDIO         = 0x0161; /* Windows Media Audio 1 and 2 */
public static final int WAVE_FORMAT_WINDOWS_MEDIA_AUDIO_9_PRO   = 0x0162; /* Windows Media Audio 9 Professional Edition */
public static final int WAVE_FORMAT_WINDOWS_MEDIA_AUDIO_9_LOSSLESS = 0x0163; /* Windows Media Audio 9 Lossless Format */
public static final int WAVE_FORMAT_CREATIVE_ADPCM              = 0x0200; /* Creative Labs, Inc */
public static final int WAVE_FORMAT_CREATIVE_FASTSPEECH8       	= 0x0202; /* Creative Labs, Inc */
public static final int WAVE_FORMAT_CREATIVE_FASTSPEECH10       = 0x0203; /* Creative Labs, Inc */
public static final int WAVE_FORMAT_FM_TOWNS_SND               	= 0x0300; /* Fujitsu Corp. */
public static final int WAVE_FORMAT_OLIGSM                    	 = 0x1000; /* Olivetti */
public static final int WAVE_FORMAT_OLIADPCM                    = 0x1001; /* Olivetti */
public static final int WAVE_FORMAT_OLICELP                     = 0x1002; /* Olivetti */
public static final int WAVE_FORMAT_OLISBC                      = 0x1003; /* Olivetti */
public static final int WAVE_FORMAT_OLIOPR                      = 0x1004; /* Olivetti */
//below are not official
public static final int WAVE_FORMAT_GSM_AMR_FIXED				=0x7A21; /* GSM-AMR (fixed rate) */
/**
 * Both GSM-AMR tags lie far above the tags listed before them, yet they are registered in the
 * static block like the rest.
 */
public static final int WAVE_FORMAT_GSM_AMR_VARIABLE			=0x7A22; /* GSM-AMR (variable) */
/**
 * Has no entry in the static block, so getWaveFormatEncoding(0xFFFF) returns "Unknown Wave Format:
 * 65535" and getWaveFormatEncodingCode(0xFFFF) returns null.
 */
public static final int WAVE_FORMAT_DEVELOPMENT                 = 0xFFFF; /* Development Format */

/**
 * Turns a wave-format tag into a readable description by boxing it and looking it up in
 * m_htWaveFormatInfo. A registered tag returns its stored description. Any other int, including
 * negatives and values above 0xFFFF, returns "Unknown Wave Format: " followed by the tag in
 * decimal. For example, 0x0055 gives "MPEG Layer 3 Audio Wave Format" and 3 gives "Unknown Wave
 * Format: 3". Every path returns a non-null string, so callers need no null check.
 */
public static String getWaveFormatEncoding(int iAudioCompression)
{
    // A fresh Integer still finds the key put in the static block, because Hashtable matches keys
    // by equals and hashCode, and Integer compares by value, not identity.
    FormatInfo theFormatInfo=(FormatInfo)m_htWaveFormatInfo.get(new Integer(iAudioCompression));
    // Hashtable rejects null values, so null here can only mean the tag is not registered.
    if(theFormatInfo!=null)
        return theFormatInfo.getFormatString();
    else
        return new String("Unknown Wave Format: "+iAudioCompression);
}

/**
 * Looks up the same table as getWaveFormatEncoding but returns the short code, such as "MS_PCM"
 * for 0x0001. Unlike that method, it returns null for an unregistered tag, so callers must check
 * for null before using the result. Tag 0 is registered and gives "UNKNOWN", not null.
 */
public static String getWaveFormatEncodingCode(int iAudioCompression)
{
    // Same boxed-key lookup as in getWaveFormatEncoding, so any tag that resolves to a description
    // there also resolves to a code here.
    FormatInfo theFormatInfo=(FormatInfo)m_htWaveFormatInfo.get(new Integer(iAudioCompression));
    if(theFormatInfo!=null)
        return theFormatInfo.getFormatCode();
    else
        return null;
}

/**
 * Fills m_htWaveFormatInfo once, when the JVM initializes CONST, which happens at the latest on
 * the first call to either lookup method. Class initialization finishes before any thread can run
 * those methods, so no lookup sees a half-filled table. Hashtable.put replaces an existing key, so
 * if two registered constants ever share a value, only the later put survives. Apart from that,
 * the order of the puts has no effect on lookups.
 */
static
{
    // Tag 0 has its own entry, so getWaveFormatEncoding(0) returns "Unknown Wave Format" with no
    // number appended, and the code lookup returns "UNKNOWN" instead of null, unlike tags that
    // have no entry.
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_UNKNOWN),new FormatInfo("Unknown Wave Format","UNKNOWN"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_PCM),new FormatInfo("Microsoft PCM Wave Format", "MS_PCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_ADPCM),new FormatInfo("Microsoft ADPCM Wave Format","MS_ADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_IBM_CVSD),new FormatInfo("IBM CVSD Wave Format","IBM_CVSD"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_ALAW),new FormatInfo("Microsoft aLaw Wave Format","ALAW"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_MULAW),new FormatInfo("Microsoft uLaw Wave Format","MULAW"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_OKI_ADPCM),new FormatInfo("OKI ADPCM Wave Format","OKI_ADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_DVI_ADPCM),new FormatInfo("Intel DVI/IMA ADPCM Wave Format","DVI_ADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_MEDIASPACE_ADPCM),new FormatInfo("VideoLogic Media Space ADPCM Wave Format","MEDIASPACE_ADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_SIERRA_ADPCM),new FormatInfo("Sierra Semiconductor ADPCM Wave Format","SIERRA_ADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_G723_ADPCM),new FormatInfo("Antex Electronics G723 ADPCM Wave Format","ANTEX_G723_ADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_DIGISTD),new FormatInfo("DSP Solutions DIGISTD Wave Format","DIGISTD"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_DIGIFIX),new FormatInfo("DSP Solutions DIGIFIX Wave Format","DIGIFIX"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_DIALOGIC_OKI_ADPCM),new FormatInfo("Dialogic OKI ADPCM Wave Format","DIALOGIC_OKI_ADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_YAMAHA_ADPCM),new FormatInfo("Yamaha ADPCM Wave Format", "YAMAHA_ADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_SONARC),new FormatInfo("Speech Compression Sonarc Wave Format","SONARC"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_DSPGROUP_TRUESPEECH),new FormatInfo("DSP Group TrueSpeech Wave Format", "DSPGROUP_TRUESPEECH"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_ECHOSC1),new FormatInfo("Echo Speech Wave Format","ECHOSC1"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_AUDIOFILE_AF36),new FormatInfo("Audiofile AF36 Wave Format","AUDIOFILE_AF36"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_APTX),new FormatInfo("Audio Processing Technology Wave Format","APTX"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_AUDIOFILE_AF10),new FormatInfo("Audiofile AF10 Wave Format","AUDIOFILE_AF10"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_DOLBY_AC2),new FormatInfo("Dolby AC-2 Wave Format","DOLBY_AC2"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_GSM610),new FormatInfo("Microsoft GSM 610 Wave Format", "MS_GSM610"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_ANTEX_ADPCME),new FormatInfo("Antex Electronics ADPCME Wave Format","ANTEX_ADPCME"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_CONTROL_RES_VQLPC),new FormatInfo("Control Resources VQLPC Wave Format","CONTROL_RES_VQLPC"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_DIGIREAL),new FormatInfo("DSP Solutions DIGIREAL Wave Format","DIGIREAL"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_DIGIADPCM),new FormatInfo("DSP Solutions DIGIADPCM Wave Format","DIGIADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_CONTROL_RES_CR10),new FormatInfo("Control Resources CR10 Wave Format","CONTROL_RES_CR10"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_NMS_VBXADPCM),new FormatInfo("Natural Microsystems NMS VBXADPCM Wave Format","NMS_VBXADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_CS_IMAADPCM),new FormatInfo("Crystal Semiconductor IMA ADPCM Wave Format","CS_IMAADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_G721_ADPCM),new FormatInfo("Antex Electronics G721 ADPCM Wave Format","ANTEX_G721_ADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_MPEG),new FormatInfo("MPEG-1 Audio Wave Format","MPEG"));
    // Example: getWaveFormatEncodingCode(0x0055) returns "MP3", while
    // getWaveFormatEncoding(0x0055) returns the longer description stored beside it.
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_MPEGLAYER3),new FormatInfo("MPEG Layer 3 Audio Wave Format","MP3"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_SIPRO_ACELP),new FormatInfo("Sipro Labs ACELP.net", "SIPRO_ACELP"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_WINDOWS_MEDIA_AUDIO),new FormatInfo("Windows Media Audio", "WMA"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_WINDOWS_MEDIA_AUDIO_9_VOICE),new FormatInfo("Windows Media Audio Audio 9 Voice", "WMA_9_VOICE"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_WINDOWS_MEDIA_AUDIO_9_PRO),new FormatInfo("Windows Media Audio 9 Professional", "WMA_9_PROFESSIONAL"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_WINDOWS_MEDIA_AUDIO_9_LOSSLESS),new FormatInfo("Windows Media Audio 9 Lossless", "WMA_9_LOSSLESS"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_CREATIVE_ADPCM),new FormatInfo("Creative Labs ADPCM Wave Format","CREATIVE_ADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_CREATIVE_FASTSPEECH8),new FormatInfo("Creative Labs FastSpeech8 Wave Format","CREATIVE_FASTSPEECH8"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_CREATIVE_FASTSPEECH10),new FormatInfo("Creative Labs FastSpeech10 Wave Format","CREATIVE_FASTSPEECH10"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_FM_TOWNS_SND),new FormatInfo("Fujitsu FM Towns Wave Format","FM_TOWNS_SND"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_OLIGSM),new FormatInfo("Olivetti GSM Wave Format","OLIGSM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_OLIADPCM),new FormatInfo("Olivetti ADPCM Wave Format","OLIADPCM"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_OLICELP),new FormatInfo("Olivetti CELP Wave Format","OLICELP"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_OLISBC),new FormatInfo("Olivetti SBC Wave Format","OLISBC"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_OLIOPR),new FormatInfo("Olivetti OPR Wave Format","OLIOPR"));
    // The last registered tag. WAVE_FORMAT_DEVELOPMENT gets no put, so it stays unresolved by both
    // lookup methods.
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_GSM_AMR_FIXED),new FormatInfo("GSM-AMR Fixed bitrate","GSM_AMR_FIXED"));
    m_htWaveFormatInfo.put(new Integer(CONST.WAVE_FORMAT_GSM_AMR_VARIABLE),new FormatInfo("GSM-AMR Variable bitrate","GSM_AMR_VARIABLE"));
} 

// Inner class used for storing info for different wave formats
private static class FormatInfo {
    /**
     * Long description returned by getWaveFormatEncoding. Only the constructor assigns it, so each
     * instance keeps the value it was built with.
     */
    private String m_szFormatString;
    /**
     * Short code returned by getWaveFormatEncodingCode, such as "MS_ADPCM" for tag 0x0002.
     */
    private String m_szFormatCode;
    /**
     * Stores both strings as given, without checks. Every call in the static block passes two
     * non-null literals.
     */
    public FormatInfo(String szFormatString, String szFormatCode) {
        m_szFormatString=szFormatString;
        m_szFormatCode = szFormatCode;
    }
    
    /**
     * Read only by getWaveFormatEncoding, after the table lookup has found this entry.
     */
    public String getFormatString() {
        return m_szFormatString;
    }
    
    /**
     * Read only by getWaveFormatEncodingCode, which returns the stored short code unchanged.
     */
    public String getFormatCode() {
        return m_szFormatCode;
    }
}

}

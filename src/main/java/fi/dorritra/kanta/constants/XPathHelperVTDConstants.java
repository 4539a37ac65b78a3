/*
 * Gathers the string constants shared by the VTD-based XPath helper: namespace prefix and name
 * pairs, XPath attribute steps for II and CV elements, separators, the UTF-8 encoding name and
 * short attribute type codes. Every member is a public static final String, so callers read the
 * values directly and the class holds no state.
 */
package fi.dorritra.kanta.constants;

public class XPathHelperVTDConstants
{
    /** Never instantiate - private constructor */
    private XPathHelperVTDConstants()
    {
    }

    //    For XML namespaces

    public static final String NAMESPACE_PREFIX_V3 = "v3";
    /**
     * The v3 prefix goes with this namespace name, and expressions written with v3: match elements
     * only when that prefix is bound to it.
     */
    public static final String NAMESPACE_URN_HL7_ORG_V3 = "urn:hl7-org:v3";

    public static final String NAMESPACE_PREFIX_HL7FI = "hl7fi";
    public static final String NAMESPACE_URN_HL7FINLAND = "urn:hl7finland";

    public static final String NAMESPACE_PREFIX_WE = "we";
    public static final String NAMESPACE_URL_WS_ARKISTOPALVELU = "http://webservices.arkistopalvelu.kanta.fi/";

    public static final String NAMESPACE_PREFIX_WEB = "web";

    //    Misc

    public static final String UTF8 = "UTF-8";

    //    II element

    public static final String II_ROOT = "@root";
    /**
     * Both start with @, so they are XPath steps that select the root and extension attributes of
     * an II element, not element names.
     */
    public static final String II_EXTENSION = "@extension";

    //    CV element

    public static final String CV_CODE = "@code";
    public static final String CV_CODESYSTEM = "@codeSystem";

    /**
     * This differs from the dot SEPARATOR below: joining codeSystem 1.2.3 and code 45 with it
     * gives 1.2.3!45, which keeps the dots inside the code system apart from the join.
     */
    public static final String CV_SEPARATOR = "!";

    public static final String SEPARATOR = ".";

    //    Attribute Type
    public static final String ATTRIBUTE_TYPE_STRING = "S";
    public static final String ATTRIBUTE_TYPE_XML = "X";
    public static final String ATTRIBUTE_TYPE_TIME = "T";
    public static final String ATTRIBUTE_TYPE_IDENTIFIER = "I";
    public static final String ATTRIBUTE_TYPE_INSTANCE_IDENTIFIER = "II";
    public static final String ATTRIBUTE_TYPE_INTERVAL = "IVL";
    public static final String ATTRIBUTE_TYPE_CODED_VALUE = "CV";
    public static final String ATTRIBUTE_TYPE_BOOLEAN = "BL";
    public static final String ATTRIBUTE_TYPE_KOOSTE_MERKINTA = "KM";
    public static final String ATTRIBUTE_TYPE_CONTENT_ATTRIBUTE = "CA";
    public static final String ATTRIBUTE_TYPE_PATIENT_ID = "PAT";
    public static final String ATTRIBUTE_TYPE_PATIENT_ID_YTUNNUS = "PAT_Y";
    public static final String ATTRIBUTE_TYPE_ELEMENT = "EL";
    public static final String ATTRIBUTE_TYPE_VALUE_LIST = "LIST";

}

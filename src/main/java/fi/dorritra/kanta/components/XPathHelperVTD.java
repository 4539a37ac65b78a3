/*
 * Wraps one parsed XML document in VTD-XML and answers XPath queries against it, turning matches
 * into trimmed strings, raw XML fragments, or AttributeValueType and AttributeObjectValue records.
 * The constructor parses the bytes with namespace awareness and binds the shared AutoPilot ap to
 * the navigator vn. Each query method selects its expression on ap, walks the matches, and resets
 * ap on success so the next call starts clean. Coded values become codeSystem, separator, code,
 * and instance identifiers become root, separator, extension; helper AutoPilots evaluate the CV_
 * and II_ paths at the cursor where ap stopped. The modifying methods apply XMLModifier edits one
 * instruction at a time, reparse, and replace vn, so later queries on the same instance see the
 * edited document.
 */
package fi.dorritra.kanta.components;

import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.ATTRIBUTE_TYPE_BOOLEAN;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.ATTRIBUTE_TYPE_CODED_VALUE;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.ATTRIBUTE_TYPE_INSTANCE_IDENTIFIER;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.ATTRIBUTE_TYPE_STRING;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.ATTRIBUTE_TYPE_TIME;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.CV_CODE;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.CV_CODESYSTEM;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.CV_SEPARATOR;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.II_EXTENSION;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.II_ROOT;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.NAMESPACE_PREFIX_HL7FI;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.NAMESPACE_PREFIX_V3;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.NAMESPACE_PREFIX_WE;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.NAMESPACE_PREFIX_WEB;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.NAMESPACE_URL_WS_ARKISTOPALVELU;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.NAMESPACE_URN_HL7FINLAND;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.NAMESPACE_URN_HL7_ORG_V3;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.SEPARATOR;
import static fi.dorritra.kanta.constants.XPathHelperVTDConstants.UTF8;

import com.ximpleware.AutoPilot;
import com.ximpleware.FastLongBuffer;
import com.ximpleware.ModifyException;
import com.ximpleware.NavException;
import com.ximpleware.ParseException;
import com.ximpleware.TranscodeException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XMLModifier;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import fi.dorritra.kanta.exceptions.XPathHelperVTDException;
import fi.dorritra.kanta.utils.AttributeObjectValue;
import fi.dorritra.kanta.utils.AttributeValueType;
import fi.dorritra.kanta.utils.InsertProcessingInstruction;
import fi.dorritra.kanta.utils.ObjectRelativeXpath;
import fi.dorritra.kanta.utils.ObjectValueType;
import fi.dorritra.kanta.utils.RemoveProcessingInstruction;
import fi.dorritra.kanta.utils.UpdateProcessingInstruction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XPathHelperVTD implements IXPathHelperVTD {
	/**
	 * Shared XPath evaluator. Its namespace prefixes are declared once in the constructor. Every
	 * query method reselects its expression, so a selected expression lasts only for one call, and
	 * calls on one instance must not overlap.
	 */
	private AutoPilot ap;
	private VTDGen vg;
	/**
	 * Navigator over the parsed document. Its cursor moves as XPath matches are evaluated, and the
	 * modifying methods replace it with a navigator over the reparsed result.
	 */
	private VTDNav vn;

	/** the Constant II_NO_ROOT_ERRORMESSAGE. */
	private static final String II_NO_ROOT_ERRORMESSAGE = "II-elementiltä puuttuu root, vaikka on annettu extension: ";

	/** the Constant UNKNOWN_ATTRIBUTETYPE. */
	private static final String UNKNOWN_ATTRIBUTETYPE = "Tuntematon attribuuttityyppi.";

	/**
	 * Instantiates a new xPath helperVTD.
	 * 
	 * @param doc
	 *            the doc
	 * @throws XPathHelperVTDException
	 *             the XPath helper vtd exception
	 */
	public XPathHelperVTD(byte[] doc) throws XPathHelperVTDException {
		try {
			ap = new AutoPilot();
			// The prefixes are declared before any selectXPath, because expressions are compiled
			// against these bindings. Two prefixes map to the same archive service namespace, so
			// expressions may use either one.
			ap.declareXPathNameSpace(NAMESPACE_PREFIX_WE,
					NAMESPACE_URL_WS_ARKISTOPALVELU);
			ap.declareXPathNameSpace(NAMESPACE_PREFIX_V3, NAMESPACE_URN_HL7_ORG_V3);
			ap.declareXPathNameSpace(NAMESPACE_PREFIX_WEB,
					NAMESPACE_URL_WS_ARKISTOPALVELU);
			ap.declareXPathNameSpace(NAMESPACE_PREFIX_HL7FI, NAMESPACE_URN_HL7FINLAND);
			vg = new VTDGen();
			vg.setDoc(doc);
			// true turns on namespace awareness, which the prefixed expressions declared above
			// need in order to match namespaced elements.
			vg.parse(true);
			vn = vg.getNav();
			// Binding ties ap to this navigator. Every later selectXPath on ap runs against this
			// document until a modifying method rebinds it.
			ap.bind(vn);
		} catch (ParseException e) {
			throw new XPathHelperVTDException(e);
		}
	}

	/**
	 * Returns the string value of the expression as VTD-XML computes it, trimmed of surrounding
	 * whitespace. For example, a text node "  A12 " gives "A12". Both getIIValue(String, String,
	 * String) lookups go through this method.
	 */
	@Override
	public String getCode(String expression) throws XPathHelperVTDException {
		String retStr = "";
		try {
			ap.selectXPath(expression);
			retStr = ap.evalXPathToString();
			if (retStr != null) {
				retStr = retStr.trim();
			}
		} catch (XPathParseException e) {
			throw new XPathHelperVTDException(e);
		}

		// The reset sits after the try, so it runs only when evaluation succeeded. It clears the
		// match state of the shared ap for the next caller.
		ap.resetXPath();

		return retStr;
	}

	/**
	 * Concatenates the inner content of every element the expression matches, without the
	 * elements' own tags and with no separator. For <a><b>x</b></a> matched at a, the result is
	 * "<b>x</b>". Matches that are not start tags, such as attributes or text, are skipped.
	 */
	@Override
	public String getContent(String expression) throws XPathHelperVTDException {
		String retStr = null;
		try {
			ap.selectXPath(expression);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Fragments are offsets into the raw document bytes, so they are copied straight from
			// this array.
			byte[] xml = vn.getXML().getBytes();
			int index = -1;
			while ((index = ap.evalXPath()) != -1) {
				if (vn.getTokenType(index) == VTDNav.TOKEN_STARTING_TAG) {
					long l = vn.getContentFragment();
					// The fragment packs the offset in the low 32 bits and the length in the high
					// 32 bits. A fragment of 5 bytes starting at offset 16 comes back as (5 << 32)
					// | 16.
					int offset = (int) l;
					int len = (int) (l >> 32);
					// An empty element such as <a/> has no fragment (-1) and adds nothing.
					if (l != -1) {
						os.write(xml, offset, len);
					}
				}
			}

			// Decoding with UTF8 happens once at the end. With no matches the result is an empty
			// string, not null.
			retStr = new String(os.toByteArray(), UTF8);
			ap.resetXPath();

		} catch (NavException | XPathParseException | XPathEvalException
				| IOException e) {
			throw new XPathHelperVTDException(e);
		}
		return retStr;
	}

	/**
	 * Takes the token following each match, trims it, and joins the distinct values with single
	 * spaces in first-seen order. For example, matches A, B, A give "A B". With no matches the
	 * result is "".
	 */
	@Override
	public String getUniqueCodesFromNodeList(String expression)
			throws XPathHelperVTDException {

		StringBuilder retStr = new StringBuilder();
		List<String> nodevalues = new ArrayList<String>();
		int i;
		try {
			ap.selectXPath(expression);
			while ((i = ap.evalXPath()) != -1) {
				// i + 1 is the token right after the match. For an attribute name that is its
				// value; for a start tag it is whatever token comes next.
				String value = vn.toString(i + 1);
				// Whitesapces needs to be trimmed from the value
				if (value != null) {
					value = value.trim();
				}
				// Duplicates are found by a linear scan of the list, which keeps the order of
				// first appearance.
				if (!nodevalues.contains(value)) {
					nodevalues.add(value);
					if (retStr.length() > 0) {
						retStr.append(" ");
					}
					retStr.append(value);
				}
			}
			ap.resetXPath();
		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}

		return retStr.toString();
	}

	/**
	 * Returns each matched element's full XML, its own tags included, each preceded by a newline.
	 * Matches <x/> and <y/> give "\n<x/>\n<y/>"; no match gives "".
	 */
	@Override
	public String getAsString(String expression) throws XPathHelperVTDException {
		String retStr = null;
		try {
			ap.selectXPath(expression);
			FastLongBuffer flb = new FastLongBuffer(4); // buffer for elements

			byte[] xml = vn.getXML().getBytes();
			while (ap.evalXPath() != -1) {
				// Fragments are collected first and written afterwards. Each long holds the offset
				// in its low 32 bits and the length in its high 32 bits, read back by lower32At
				// and upper32At.
				flb.append(vn.getElementFragment());
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int size = flb.size();
			for (int k = 0; k < size; k++) {
				os.write("\n".getBytes());
				os.write(xml, flb.lower32At(k), flb.upper32At(k));
			}

			retStr = new String(os.toByteArray(), UTF8);
			ap.resetXPath();
			flb.clear();
		} catch (NavException | XPathParseException | XPathEvalException
				| IOException e) {
			throw new XPathHelperVTDException(e);
		}

		return retStr;
	}

	/**
	 * Builds one AttributeValueType per distinct coded value among the matches. When both code and
	 * code system are present, the key is codeSystem + separator + code. When there is a code but
	 * no code system, the key is empty. When there is no code, the key is the code system alone if
	 * allowNoCode is set, and empty otherwise. Empty keys are deduplicated too, so at most one
	 * entry with an empty original value is returned.
	 */
	@Override
	public List<AttributeValueType> getUniqueCVvaluesFromNodeList(
			String expression, String separator, boolean allowNoCode)
			throws XPathHelperVTDException {
		List<String> tempList = new ArrayList<String>();
		List<AttributeValueType> retVal = new ArrayList<AttributeValueType>();
		try {
			// Separate AutoPilots evaluate CV_CODE and CV_CODESYSTEM at the node where ap's match
			// left the cursor, so ap's own selected expression is not disturbed.
			AutoPilot apCode = new AutoPilot();
			AutoPilot apCodeSystem = new AutoPilot();
			ap.selectXPath(expression);
			apCode.selectXPath(CV_CODE);
			apCodeSystem
					.selectXPath(CV_CODESYSTEM);
			apCode.bind(vn);
			apCodeSystem.bind(vn);
			AttributeValueType attrValueType = null;
			String code = null;
			String codeSystem = null;
			StringBuilder valueBuff = null;
			while (ap.evalXPath() != -1) {
				attrValueType = new AttributeValueType();
				code = apCode.evalXPathToString();
				codeSystem = apCodeSystem.evalXPathToString();
				// Create correct "banking-style" value (example
				// 1.2.246.537.10.1!1)
				valueBuff = new StringBuilder();
				// Example: code 7 and code system 1.2.3 with separator ! give "1.2.3!7". Code 7
				// with no code system leaves the buffer empty.
				if ((code != null) && (code.length() > 0)) {
					if ((codeSystem != null) && (codeSystem.length() > 0)) {
						valueBuff.append(codeSystem).append(separator)
								.append(code);
					}
				} else {
					if (allowNoCode) {
						valueBuff.append(codeSystem);
					}
				}
				// No duplicates
				if (!tempList.contains(valueBuff.toString())) {
					// The first match for a key wins. Later matches with the same key are dropped,
					// even if their raw code or code system differ.
					tempList.add(valueBuff.toString());
					attrValueType.setOriginalValue(valueBuff.toString());
					attrValueType.setOriginalFirstValue(code);
					attrValueType.setOriginalSecondValue(codeSystem);
					retVal.add(attrValueType);
				}
			}
			ap.resetXPath();
		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}

		return retVal;
	}

	/**
	 * Reads only the first match of the expression. The original value is set only when both code
	 * and code system are non-empty; otherwise it is empty, but the raw parts are still stored.
	 * With no match, the returned object is fresh and none of its values are set.
	 */
	@Override
	public AttributeValueType getCVvalue(String expression, String separator)
			throws XPathHelperVTDException {
		AttributeValueType attrValueType = new AttributeValueType();
		StringBuilder valueBuff = new StringBuilder();
		try {
			AutoPilot apCode = new AutoPilot();
			AutoPilot apCodeSystem = new AutoPilot();
			ap.selectXPath(expression);
			apCode.selectXPath(CV_CODE);
			apCodeSystem
					.selectXPath(CV_CODESYSTEM);
			apCode.bind(vn);
			apCodeSystem.bind(vn);
			// if rather than while, so any later matches of the expression are ignored.
			if (ap.evalXPath() != -1) {
				String code = apCode.evalXPathToString();
				String codeSystem = apCodeSystem.evalXPathToString();
				// Create correct "banking-style" value (example 1.2.246.537.10.1!1)
				if ((code != null) && (code.length() > 0)
						&& (codeSystem != null) && (codeSystem.length() > 0)) {
					valueBuff.append(codeSystem).append(separator).append(code);
				}
				attrValueType.setOriginalValue(valueBuff.toString());
				attrValueType.setOriginalFirstValue(code);
				attrValueType.setOriginalSecondValue(codeSystem);
			}
			ap.resetXPath();

		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}

		return attrValueType;
	}

	/**
	 * Like the two-argument getIIvaluesFromNodeList, but drops repeated keys. It keeps the first
	 * object for each root and extension combination, in match order.
	 */
	@Override
	public List<AttributeValueType> getUniqueIIvaluesFromNodeList(
			String expression, String separator) throws XPathHelperVTDException {
		List<AttributeValueType> retVal = new ArrayList<>();
		List<String> tempList = new ArrayList<>();
		try {
			AutoPilot apRoot = new AutoPilot();
			AutoPilot apExtension = new AutoPilot();
			ap.selectXPath(expression);
			apRoot.selectXPath(II_ROOT);
			apExtension.selectXPath(II_EXTENSION);
			apRoot.bind(vn);
			apExtension.bind(vn);
			AttributeValueType attrValueType = null;
			String root = null;
			String extension = null;
			StringBuilder valueBuff = null;
			while (ap.evalXPath() != -1) {
				attrValueType = new AttributeValueType();
				root = apRoot.evalXPathToString();
				extension = apExtension.evalXPathToString();
				valueBuff = new StringBuilder();
				// An extension without a root throws an exception naming the expression. Root
				// 1.2.3 and extension 45 with separator # give "1.2.3#45"; an empty extension
				// gives the root alone.
				if (extension.length() > 0) {
					if ((root == null) || (root.length() <= 0)) {
						throw new XPathHelperVTDException(II_NO_ROOT_ERRORMESSAGE
								+ expression);
					}
					valueBuff.append(root).append(separator).append(extension);
				} else {
					valueBuff.append(root);
				}
				// No duplicates
				if (!tempList.contains(valueBuff.toString())) {
					tempList.add(valueBuff.toString());
					attrValueType.setOriginalValue(valueBuff.toString());
					attrValueType.setOriginalFirstValue(root);
					attrValueType.setOriginalSecondValue(extension);
					retVal.add(attrValueType);
				}
			}
			ap.resetXPath();
		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}

		return retVal;
	}

	/**
	 * Returns one AttributeValueType per match of the expression, duplicates included. Each key is
	 * root + separator + extension, or the root alone when the extension is empty.
	 */
	@Override
	public List<AttributeValueType> getIIvaluesFromNodeList(String expression, String separator)
			throws XPathHelperVTDException {
		List<AttributeValueType> rval = new ArrayList<>();
		try {
			AutoPilot apRoot = new AutoPilot();
			AutoPilot apExtension = new AutoPilot();
			ap.selectXPath(expression);
			apRoot.selectXPath(II_ROOT);
			apExtension.selectXPath(II_EXTENSION);
			apRoot.bind(vn);
			apExtension.bind(vn);
			AttributeValueType attrValueType = null;
			String root = null;
			String extension = null;
			StringBuilder valueBuff = null;
			while (ap.evalXPath() != -1) {
				attrValueType = new AttributeValueType();
				root = apRoot.evalXPathToString();
				extension = apExtension.evalXPathToString();
				valueBuff = new StringBuilder();
				if (extension.length() > 0) {
					if ((root == null) || (root.length() <= 0)) {
						throw new XPathHelperVTDException(II_NO_ROOT_ERRORMESSAGE
								+ expression);
					}
					valueBuff.append(root).append(separator).append(extension);
				} else {
					valueBuff.append(root);
				}
				attrValueType.setOriginalValue(valueBuff.toString());
				attrValueType.setOriginalFirstValue(root);
				attrValueType.setOriginalSecondValue(extension);
				rval.add(attrValueType);
				// No break: get all values from the nodelist
			}
			ap.resetXPath();
		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}

		return rval;
	}

	/**
	 * Nested form. For every match of rootExpression, it evaluates expression at that node and
	 * reads root and extension at each inner match. Results from all roots go into one flat list.
	 */
	@Override
	public List<AttributeValueType> getIIvaluesFromNodeList(String rootExpression,
			String expression, String separator) throws XPathHelperVTDException {
		List<AttributeValueType> rval = new ArrayList<>();
		try {
			AutoPilot apRoot = new AutoPilot();
			AutoPilot apExtension = new AutoPilot();
			AutoPilot apExpression = new AutoPilot();
			ap.selectXPath(rootExpression);
			apRoot.selectXPath(II_ROOT);
			apExtension.selectXPath(II_EXTENSION);
			apExpression.selectXPath(expression);
			apExpression.bind(vn);
			apRoot.bind(vn);
			apExtension.bind(vn);
			AttributeValueType attrValueType = null;
			String root = null;
			String extension = null;
			StringBuilder valueBuff = null;
			while (ap.evalXPath() != -1) {
				while (apExpression.evalXPath() != -1) {
					attrValueType = new AttributeValueType();
					root = apRoot.evalXPathToString();
					extension = apExtension.evalXPathToString();
					valueBuff = new StringBuilder();
					if (extension.length() > 0) {
						if ((root == null) || (root.length() <= 0)) {
							// The message names only the inner expression, not rootExpression.
							throw new XPathHelperVTDException(
									II_NO_ROOT_ERRORMESSAGE + expression);
						}
						valueBuff.append(root).append(separator)
								.append(extension);
					} else {
						valueBuff.append(root);
					}
					attrValueType.setOriginalValue(valueBuff.toString());
					attrValueType.setOriginalFirstValue(root);
					attrValueType.setOriginalSecondValue(extension);
					rval.add(attrValueType);
					// No break: get all values from the nodelist
				}
				// Resetting the inner AutoPilot lets it start over under the next outer match.
				// Without the reset, the inner loop would stay exhausted after the first root.
				apExpression.resetXPath();
			}
			ap.resetXPath();
		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}

		return rval;
	}

	/**
	 * Reads a plain value per match. If a start tag or attribute name is directly followed by an
	 * attribute value, CDATA or text token, that next token is taken untrimmed. Otherwise, an
	 * element that has attributes yields its trimmed text, if it has any. Matches fitting neither
	 * case are skipped, so the list can be shorter than the number of matches.
	 */
	@Override
	public List<AttributeValueType> getValuesFromNodeList(String expression)
			throws XPathHelperVTDException {
		List<AttributeValueType> rval = new ArrayList<>();
		try {
			ap.selectXPath(expression);
			AttributeValueType attrValueType = null;
			String value = null;
			int index = -1;
			while ((index = ap.evalXPath()) != -1) {
				attrValueType = new AttributeValueType();
				int startToken = vn.getTokenType(index);
				int endToken = vn.getTokenType(index + 1);
				// Simple value: a start tag or attribute name directly followed
				// by its value token
				if (((startToken == VTDNav.TOKEN_STARTING_TAG) || (startToken == VTDNav.TOKEN_ATTR_NAME))
						&& ((endToken == VTDNav.TOKEN_ATTR_VAL) || (endToken == VTDNav.TOKEN_CDATA_VAL) || (endToken == VTDNav.TOKEN_CHARACTER_DATA))) {
					attrValueType.setOriginalValue(vn.toString(index + 1));
					rval.add(attrValueType);
				} else {
					// Element with attributes: taken only if it has a text value
					if (vn.getAttrCount() > 0 && vn.getText() > -1) {

						value = vn.toString(vn.getText());
						// Whitesapces needs to be trimmed from the value
						if (value != null) {
							value = value.trim();
						}
						attrValueType.setOriginalValue(value);
						rval.add(attrValueType);
					}
				}
			}
			ap.resetXPath();
		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}

		return rval;
	}

	/**
	 * Two-level form of getValuesFromNodeList: expression is evaluated under every rootPath match,
	 * and all values land in one flat list. Unlike the one-level form, neither branch trims its
	 * value. A simple value is added only when its token string is not null.
	 */
	@Override
	public List<AttributeValueType> getValuesFromNodeList(String rootPath,
			String expression) throws XPathHelperVTDException {
		List<AttributeValueType> rval = new ArrayList<>();
		try {
			ap.selectXPath(rootPath);
			AutoPilot apExpression = new AutoPilot();
			apExpression.selectXPath(expression);
			apExpression.bind(vn);
			AttributeValueType attrValueType = null;
			while (ap.evalXPath() != -1) {
				int i = 0;
				while ((i = apExpression.evalXPath()) != -1) {
					attrValueType = new AttributeValueType();
					int startToken = vn.getTokenType(i);
					int endToken = vn.getTokenType(i + 1);

					// Simple value: a start tag or attribute name directly
					// followed by its value token
					if (((startToken == VTDNav.TOKEN_STARTING_TAG) || (startToken == VTDNav.TOKEN_ATTR_NAME))
							&& ((endToken == VTDNav.TOKEN_ATTR_VAL) || (endToken == VTDNav.TOKEN_CDATA_VAL) || (endToken == VTDNav.TOKEN_CHARACTER_DATA))) {
						// Only if there is a value between the start and end tags
						if (vn.toString(i + 1) != null) {
							attrValueType.setOriginalValue(vn.toString(i + 1));
							rval.add(attrValueType);
						}
					} else {
						// Element with attributes: taken only if it has a
						// text value
						if (vn.getAttrCount() > 0) {
							if (vn.getText() > -1) {
								attrValueType.setOriginalValue(vn
										.toString(vn.getText()));
								rval.add(attrValueType);
							}

						}
					}
					// No break: get all values from the nodelist
				}
				// Reset so the relative expression runs from scratch under the next rootPath
				// match.
				apExpression.resetXPath();
			}
			ap.resetXPath();
		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}

		return rval;
	}

	/**
	 * Like the two-level getValuesFromNodeList, but keeps positions. A simple value with no
	 * string, or an attributed element without text, becomes "". A rootPath match with no inner
	 * matches contributes one "". For example, roots a, b, c where only a and c match "x" and "z"
	 * give ["x", "", "z"].
	 */
	@Override
	public List<AttributeValueType> getValuesFromNodeListInclEmpty(String rootPath,
			String expression) throws XPathHelperVTDException {
		List<AttributeValueType> rval = new ArrayList<>();
		try {
			ap.selectXPath(rootPath);
			AutoPilot apExpression = new AutoPilot();
			apExpression.selectXPath(expression);
			apExpression.bind(vn);
			AttributeValueType attrValueType = null;
			while (ap.evalXPath() != -1) {
				int i = 0;
				int counter = 0;
				// A do-while loop, so the evaluation that returns -1 is still handled; that is
				// where the empty placeholder for a root without matches is added.
				do {
					attrValueType = new AttributeValueType();
					i = apExpression.evalXPath();
					if (i >= 0) {
						int startToken = vn.getTokenType(i);
						int endToken = vn.getTokenType(i + 1);

						// Simple value: a start tag or attribute name directly
						// followed by its value token
						if (((startToken == VTDNav.TOKEN_STARTING_TAG) || (startToken == VTDNav.TOKEN_ATTR_NAME))
								&& ((endToken == VTDNav.TOKEN_ATTR_VAL) || (endToken == VTDNav.TOKEN_CDATA_VAL) || (endToken == VTDNav.TOKEN_CHARACTER_DATA))) {
							// If there is no value between the start and end tags
							// an empty value is used
							if (vn.toString(i + 1) != null) {
								attrValueType.setOriginalValue(vn
										.toString(i + 1));
							} else {
								attrValueType.setOriginalValue("");
							}
							rval.add(attrValueType);
						} else {
							// Get the text value of the element so that
							// whitespaces are not included
							if (vn.getAttrCount() > 0) {
								if (vn.getText() > -1) {
									attrValueType.setOriginalValue(vn
											.toString(vn.getText()));
								} else {
									attrValueType.setOriginalValue("");
								}
								rval.add(attrValueType);
							}
						}
						// counter counts matches, not added values. A match without attributes
						// that adds nothing still suppresses the empty placeholder for its root.
						counter++;
						// No break: get all values from the nodelist
					} else {
						if (counter == 0) {
							attrValueType.setOriginalValue("");
							rval.add(attrValueType);
						}
					}
				} while (i != -1);
				apExpression.resetXPath();
			}
			ap.resetXPath();
		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}

		return rval;
	}

	/**
	 * Takes root and extension from two separate expressions through getCode, so both are trimmed,
	 * and each lookup reselects and resets ap. Root 1.2.3 and extension 45 with separator # give
	 * "1.2.3#45"; an empty extension gives the root alone. A missing root is not rejected here.
	 */
	@Override
	public AttributeValueType getIIValue(String rootExpr, String extensionExpr,
			String separator) throws XPathHelperVTDException {
		AttributeValueType attrValueType = new AttributeValueType();
		String rootValue = getCode(rootExpr);
		String extensionValue = getCode(extensionExpr);

		if ((extensionValue != null) && (extensionValue.length() > 0)) {
			attrValueType.setOriginalValue(rootValue + separator + extensionValue);
		} else {
			attrValueType.setOriginalValue(rootValue);
		}
		attrValueType.setOriginalFirstValue(rootValue);
		attrValueType.setOriginalSecondValue(extensionValue);

		return attrValueType;
	}

	/**
	 * Single-match counterpart of getUniqueIIvaluesFromNodeList. Only the first match is read,
	 * with the same root and extension rule and the same exception for an extension without a
	 * root. With no match, the returned object has no values set.
	 */
	@Override
	public AttributeValueType getIIValue(String expression, String separator)
			throws XPathHelperVTDException {
		StringBuilder valueBuff = new StringBuilder();
		AttributeValueType attrValueType = new AttributeValueType();
		try {
			AutoPilot apRoot = new AutoPilot();
			AutoPilot apExtension = new AutoPilot();
			ap.selectXPath(expression);
			apRoot.selectXPath(II_ROOT);
			apExtension.selectXPath(II_EXTENSION);
			apRoot.bind(vn);
			apExtension.bind(vn);
			if (ap.evalXPath() != -1) {
				String root = apRoot.evalXPathToString();
				String extension = apExtension.evalXPathToString();
				if (extension.length() > 0) {
					if ((root == null) || (root.length() <= 0)) {
						throw new XPathHelperVTDException(II_NO_ROOT_ERRORMESSAGE
								+ expression);
					}
					valueBuff.append(root).append(separator).append(extension);
				} else {
					valueBuff.append(root);
				}
				attrValueType.setOriginalFirstValue(root);
				attrValueType.setOriginalSecondValue(extension);
				attrValueType.setOriginalValue(valueBuff.toString());
			}
			ap.resetXPath();
		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}

		return attrValueType;
	}

	/**
	 * For every rootPath match, builds one AttributeObjectValue. Its map holds, per
	 * ObjectRelativeXpath key, an ObjectValueType with the xpath label, type, length limits, and
	 * the values found by the relative expression. String, time and boolean types are read as
	 * plain text, instance identifiers as root and extension, and coded values as code system and
	 * code. An expression with no match under a root still gets one empty value, so every key is
	 * present for every root.
	 */
	@Override
	public List<AttributeObjectValue> getValueObjectsFromNodeListInclEmpty(
			String rootPath, List<ObjectRelativeXpath> expressionList)
			throws XPathHelperVTDException {
		List<AttributeObjectValue> rval = new ArrayList<>();
		try {
			ap.selectXPath(rootPath);
			AutoPilot apExpression = new AutoPilot();
			Map<String, ObjectValueType> valueMap = null;
			AttributeObjectValue objectValue = null;
			AttributeValueType attributeValue = null;
			ObjectValueType value = null;
			String separator = null;
			String code = null;
			String codeSystem = null;
			String root = null;
			String extension = null;
			StringBuilder retValue = null;
			AutoPilot apExpressionRoot = null;
			AutoPilot apExpressionExtension = null;
			AutoPilot apCode = null;
			AutoPilot apCodeSystem = null;

			// Loop through all the root elements of the node list
			while (ap.evalXPath() != -1) {
				// Push the current element
				vn.push();
				// The position saved by push lets ap resume from this root after the inner
				// expressions have moved the cursor deeper.
				objectValue = new AttributeObjectValue();
				// Map for key-value pairs for every <value> of the "parent"
				// element
				valueMap = new HashMap<>();
				for (ObjectRelativeXpath expression : expressionList) {
					value = new ObjectValueType();
					// The stored xpath joins rootPath and the relative expression with one space.
					// For example, "//entry" and "v3:id" give "//entry v3:id".
					value.setXpath(rootPath + " " + expression.getValue());
					value.setType(expression.getType());
					// Set min and max length for the element
					if (expression.getMinLength() != null) {
						value.setMinLength(expression.getMinLength());
					}
					if (expression.getMaxLength() != null) {
						value.setMaxLength(expression.getMaxLength());
					}
					int i = 0;
					int counter = 0;
					// Reselected and rebound for each expression, so it evaluates relative to the
					// root match just pushed.
					apExpression.selectXPath(expression.getValue());
					apExpression.bind(vn);
					// The default SEPARATOR applies to instance identifiers. Coded values switch
					// to CV_SEPARATOR below unless the expression gives its own separator.
					separator = SEPARATOR;
					if (expression.getSeparator() != null) {
						separator = expression.getSeparator();
					}

					// Loop the node values of the current "sub" expression for
					// the current element
					do {
						i = apExpression.evalXPath();
						attributeValue = new AttributeValueType();
						// If value exists
						if (i >= 0) {
							// The type is checked only when a match exists. An unknown type with
							// no matches under a root therefore yields an empty value instead of
							// the exception.
							switch (expression.getType()) {
								case ATTRIBUTE_TYPE_STRING:
								case ATTRIBUTE_TYPE_TIME:
								case ATTRIBUTE_TYPE_BOOLEAN:
									int startToken = vn.getTokenType(i);
									int endToken = vn.getTokenType(i + 1);

									// Simple value: a start tag or attribute
									// name directly followed by its value token
									if (((startToken == VTDNav.TOKEN_STARTING_TAG) || (startToken == VTDNav.TOKEN_ATTR_NAME))
											&& ((endToken == VTDNav.TOKEN_ATTR_VAL) || (endToken == VTDNav.TOKEN_CDATA_VAL) || (endToken == VTDNav.TOKEN_CHARACTER_DATA))) {
										attributeValue
												.setOriginalValue(vn.toString(i + 1));
										value.getValueList().add(attributeValue);

									} else {
										// Get the text value of the element
										// so that whitespaces
										// are not included
										if (vn.getAttrCount() > 0) {
											if (vn.getText() > -1) {
												attributeValue
														.setOriginalValue(vn
																.toString(vn
																		.getText()));
											} else {
												attributeValue
														.setOriginalValue("");
											}
											value.getValueList().add(
													attributeValue);
										}
									}
									counter++;
									break;
								case ATTRIBUTE_TYPE_INSTANCE_IDENTIFIER:
									// The II AutoPilots are rebuilt at each match and read root
									// and extension at the cursor left by the relative expression.
									// An extension without a root throws, with rootPath and the
									// relative expression in the message.
									apExpressionRoot = new AutoPilot();
									apExpressionRoot.selectXPath(II_ROOT);

									apExpressionExtension = new AutoPilot();
									apExpressionExtension
											.selectXPath(II_EXTENSION);
									// Bind the VTDNav-instance to the II
									// autopilots
									apExpressionRoot.bind(vn);
									apExpressionExtension.bind(vn);
									// Evaluate the attribute values
									root = apExpressionRoot.evalXPathToString();
									extension = apExpressionExtension
											.evalXPathToString();

									retValue = new StringBuilder();
									if ((extension != null)
											&& (extension.length() > 0)) {
										if ((root == null)
												|| (root.length() <= 0)) {
											throw new XPathHelperVTDException(
													II_NO_ROOT_ERRORMESSAGE
															+ rootPath
															+ " "
															+ expression
																	.getValue());
										}
										retValue.append(root)
												.append(separator)
												.append(extension);
									} else {
										retValue.append(root);
									}

									attributeValue.setOriginalValue(retValue
											.toString());
									attributeValue.setOriginalFirstValue(root);
									attributeValue
											.setOriginalSecondValue(extension);
									counter++;
									value.getValueList().add(attributeValue);
									break;
								case ATTRIBUTE_TYPE_CODED_VALUE:
									separator = CV_SEPARATOR;
									if (expression.getSeparator() != null) {
										separator = expression.getSeparator();
									}
									apCode = new AutoPilot();
									apCodeSystem = new AutoPilot();
									apCode.selectXPath(CV_CODE);
									apCodeSystem
											.selectXPath(CV_CODESYSTEM);
									// Bind the VTDNav-instance to the
									// Cvautopilots
									apCode.bind(vn);
									apCodeSystem.bind(vn);
									code = apCode.evalXPathToString();
									codeSystem = apCodeSystem
											.evalXPathToString();
									retValue = new StringBuilder();
									// Only a complete pair produces a key. If either part is
									// missing, the original value is "", but the raw code and code
									// system are kept.
									if ((code != null) && (code.length() > 0)
											&& (codeSystem != null)
											&& (codeSystem.length() > 0)) {
										retValue.append(codeSystem)
												.append(separator)
												.append(code);
									}
									counter++;
									attributeValue.setOriginalValue(retValue
											.toString());
									attributeValue.setOriginalFirstValue(code);
									attributeValue
											.setOriginalSecondValue(codeSystem);
									value.getValueList().add(attributeValue);
									break;
								default:
									throw new XPathHelperVTDException(
											UNKNOWN_ATTRIBUTETYPE);
							}
						} else {
							// Add empty value to valueList
							if (counter == 0) {
								attributeValue.setOriginalValue("");
								value.getValueList().add(attributeValue);
							}
						}
						// Loop until there aren't anymore values
					} while (i != -1);
					// Add the current value object to ValueMap with key ("parent
					// element")
					valueMap.put(expression.getKey(), value);
					// The results were stored under the expression's key just above. A key
					// repeated in expressionList overwrites the earlier entry, since HashMap.put
					// keeps the last value.
					apExpression.resetXPath();
				}
				// Pop the current ("parent") element
				vn.pop();
				// Set the ValueMap containing the single value objects to the
				// "parent" object
				objectValue.setValues(valueMap);
				// Add the objectvalue to objectValue list
				rval.add(objectValue);
			}
			ap.resetXPath();
		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}
		// Return the list containing the values
		return rval;
	}

	/**
	 * Same per-expression reading as getValueObjectsFromNodeListInclEmpty, but only for the first
	 * rootPath match. The list is empty when rootPath matches nothing and holds exactly one object
	 * otherwise.
	 */
	@Override
	public List<AttributeObjectValue> getValueObjectsFromNode(String rootPath,
			List<ObjectRelativeXpath> expressionList) throws XPathHelperVTDException {
		List<AttributeObjectValue> rval = new ArrayList<>();
		try {
			ap.selectXPath(rootPath);
			AutoPilot apExpression = new AutoPilot();
			Map<String, ObjectValueType> valueMap = null;
			AttributeObjectValue objectValue = null;
			AttributeValueType attributeValue = null;
			ObjectValueType value = null;
			String separator = null;
			String code = null;
			String codeSystem = null;
			String root = null;
			String extension = null;
			StringBuilder retValue = null;
			AutoPilot apExpressionRoot = null;
			AutoPilot apExpressionExtension = null;
			AutoPilot apCode = null;
			AutoPilot apCodeSystem = null;
			// if, not while, so later matches of rootPath are ignored.
			if (ap.evalXPath() != -1) {
				// Push the current element
				vn.push();
				objectValue = new AttributeObjectValue();
				// Map for key-value pairs for every <value> of the "parent"
				// element
				valueMap = new HashMap<>();
				for (ObjectRelativeXpath expression : expressionList) {
					value = new ObjectValueType();
					value.setXpath(rootPath + " " + expression.getValue());
					value.setType(expression.getType());
					// Set min and max length for the element
					if (expression.getMinLength() != null) {
						value.setMinLength(expression.getMinLength());
					}
					if (expression.getMaxLength() != null) {
						value.setMaxLength(expression.getMaxLength());
					}
					int i = 0;
					int counter = 0;
					apExpression.selectXPath(expression.getValue());
					apExpression.bind(vn);
					separator = SEPARATOR;
					if (expression.getSeparator() != null) {
						separator = expression.getSeparator();
					}

					// Loop the node values of the current "sub" expression for
					// the current element
					do {
						i = apExpression.evalXPath();
						attributeValue = new AttributeValueType();
						// If value exists
						if (i >= 0) {
							switch (expression.getType()) {
								case ATTRIBUTE_TYPE_STRING:
								case ATTRIBUTE_TYPE_TIME:
								case ATTRIBUTE_TYPE_BOOLEAN:
									int startToken = vn.getTokenType(i);
									int endToken = vn.getTokenType(i + 1);

									// Simple value: a start tag or attribute
									// name directly followed by its value token
									if (((startToken == VTDNav.TOKEN_STARTING_TAG) || (startToken == VTDNav.TOKEN_ATTR_NAME))
											&& ((endToken == VTDNav.TOKEN_ATTR_VAL) || (endToken == VTDNav.TOKEN_CDATA_VAL) || (endToken == VTDNav.TOKEN_CHARACTER_DATA))) {
										attributeValue
												.setOriginalValue(vn.toString(i + 1));
										value.getValueList().add(attributeValue);

									} else {
										// Get the text value of the element
										// so that whitespaces
										// are not included
										if (vn.getAttrCount() > 0) {
											if (vn.getText() > -1) {
												attributeValue
														.setOriginalValue(vn
																.toString(vn
																		.getText()));
											} else {
												attributeValue
														.setOriginalValue("");
											}
											value.getValueList().add(
													attributeValue);
										}
									}
									counter++;
									break;
								case ATTRIBUTE_TYPE_INSTANCE_IDENTIFIER:
									apExpressionRoot = new AutoPilot();
									apExpressionRoot.selectXPath(II_ROOT);

									apExpressionExtension = new AutoPilot();
									apExpressionExtension
											.selectXPath(II_EXTENSION);
									// Bind the VTDNav-instance to the II
									// autopilots
									apExpressionRoot.bind(vn);
									apExpressionExtension.bind(vn);
									// Evaluate the attribute values
									root = apExpressionRoot.evalXPathToString();
									extension = apExpressionExtension
											.evalXPathToString();

									retValue = new StringBuilder();
									if ((extension != null)
											&& (extension.length() > 0)) {
										if ((root == null)
												|| (root.length() <= 0)) {
											throw new XPathHelperVTDException(
													II_NO_ROOT_ERRORMESSAGE
															+ rootPath
															+ " "
															+ expression
																	.getValue());
										}
										retValue.append(root)
												.append(separator)
												.append(extension);
									} else {
										retValue.append(root);
									}

									attributeValue.setOriginalValue(retValue
											.toString());
									attributeValue.setOriginalFirstValue(root);
									attributeValue
											.setOriginalSecondValue(extension);
									counter++;
									value.getValueList().add(attributeValue);
									break;
								case ATTRIBUTE_TYPE_CODED_VALUE:
									// CV_SEPARATOR replaces the default here, so a coded value
									// without its own separator is joined differently from an
									// instance identifier.
									separator = CV_SEPARATOR;
									if (expression.getSeparator() != null) {
										separator = expression.getSeparator();
									}
									apCode = new AutoPilot();
									apCodeSystem = new AutoPilot();
									apCode.selectXPath(CV_CODE);
									apCodeSystem
											.selectXPath(CV_CODESYSTEM);
									// Bind the VTDNav-instance to the
									// Cvautopilots
									apCode.bind(vn);
									apCodeSystem.bind(vn);
									code = apCode.evalXPathToString();
									codeSystem = apCodeSystem
											.evalXPathToString();
									retValue = new StringBuilder();
									if ((code != null) && (code.length() > 0)
											&& (codeSystem != null)
											&& (codeSystem.length() > 0)) {
										retValue.append(codeSystem)
												.append(separator)
												.append(code);
									}
									counter++;
									attributeValue.setOriginalValue(retValue
											.toString());
									attributeValue.setOriginalFirstValue(code);
									attributeValue
											.setOriginalSecondValue(codeSystem);
									value.getValueList().add(attributeValue);
									break;
								default:
									throw new XPathHelperVTDException(
											UNKNOWN_ATTRIBUTETYPE);
							}
						} else {
							// Add empty value to valueList
							if (counter == 0) {
								attributeValue.setOriginalValue("");
								value.getValueList().add(attributeValue);
							}
						}
						// Loop until there aren't anymore values
					} while (i != -1);
					// Add the current value object to ValueMap with key ("parent
					// element")
					valueMap.put(expression.getKey(), value);
					apExpression.resetXPath();
				}
				// Pop the current ("parent") element
				vn.pop();
				// Set the ValueMap containing the single value objects to the
				// "parent" object
				objectValue.setValues(valueMap);
				// Add the objectvalue to objectValue list
				rval.add(objectValue);
			}
			ap.resetXPath();
		} catch (NavException | XPathParseException | XPathEvalException e) {
			throw new XPathHelperVTDException(e);
		}
		// Return the list containing the values
		return rval;
	}

	/**
	 * Returns the whole document with the content of one child emptied. After the first match of
	 * expression, the cursor moves to the first child named elementName, and that child's content
	 * fragment is removed in the output. Returns null when expression matches nothing. The
	 * instance's own document stays unchanged because the output is not reparsed.
	 */
	@Override
	public String getPartOfStructure(String expression, String elementName) throws XPathHelperVTDException {
		String retVal = null;
		try {
			ap.selectXPath(expression);
			if(ap.evalXPath() != -1) {
				XMLModifier xm = new XMLModifier(vn);
				vn.toElement(VTDNav.FC, elementName); 
				long l = vn.getContentFragment();
				xm.remove(l); // remove the content of the element
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// output writes the original bytes with the pending removal applied, so the whole
				// document comes back, not only the matched part.
				xm.output(os);
				retVal = new String(os.toByteArray());
			}
			ap.resetXPath();	
		} catch (XPathParseException | XPathEvalException | NavException | ModifyException | TranscodeException | IOException e) {
			throw new XPathHelperVTDException(e);
		}
		return retVal;
	}

	/**
	 * Applies each RemoveProcessingInstruction in order. At the first match of an instruction's
	 * expression, the first child with the instruction's element name is removed whole or only its
	 * content is removed. After every removal the document is reparsed and vn is replaced, so
	 * later instructions and later calls see the trimmed document. Instructions whose expression
	 * matches nothing are skipped.
	 */
	@Override
	public String getPartOfStructure(List<RemoveProcessingInstruction> removeProcessingInstructionList) throws XPathHelperVTDException {
		String retVal = null;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			XMLModifier xm = null;
			boolean elementRemoved = false;
			for(RemoveProcessingInstruction procIns : removeProcessingInstructionList){
				ap.selectXPath(procIns.getExpression());
				
				if(ap.evalXPath() != -1) {
					// A new modifier is created per instruction, because each modifier works on
					// the navigator it was created with, and vn changes after every reparse.
					xm = new XMLModifier(vn);
					vn.toElement(VTDNav.FC, procIns.getElementName());
					if(procIns.isRemoveElement()){
						// remove() without an argument deletes the element at the cursor, which
						// toElement has just moved to the named child.
						xm.remove();
					} else {
						xm.remove(vn.getContentFragment());
					}
					// outputAndReparse yields a navigator over the edited bytes. ap is rebound to
					// it so the next instruction searches the edited document.
					vn = xm.outputAndReparse();
					ap.bind(vn);
					elementRemoved = true;
				}
			}
			// Something removed
			if(elementRemoved) {
				xm.output(os);
			} else {
				vn.dumpXML(os);				
			}
			retVal = new String(os.toByteArray());
			ap.resetXPath();
		} catch (ParseException | XPathParseException | XPathEvalException | NavException | ModifyException | TranscodeException | IOException e) {
			throw new XPathHelperVTDException(e);
		}
		return retVal;
	}

	/**
	 * Sets one attribute per instruction. At the first match of the instruction's expression, the
	 * named attribute on the element at the cursor gets the new value. The document is reparsed
	 * and vn is replaced only when that attribute exists; a missing attribute or an expression
	 * with no match leaves the document as it was.
	 */
	@Override
	public String updateAttribute(List<UpdateProcessingInstruction> updateProcessingInstructionList) throws XPathHelperVTDException {
		String retVal = null;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			XMLModifier xm = null;	
			boolean elementUpdated = false;
			for(UpdateProcessingInstruction procIns : updateProcessingInstructionList){
				ap.selectXPath(procIns.getExpression());
				
				if(ap.evalXPath() != -1) {
					xm = new XMLModifier(vn);
					// getAttrVal gives the index of the named attribute's value token on the
					// cursor element, or -1 when there is no such attribute.
					int i = vn.getAttrVal(procIns.getAttributeName());
					if(i != -1){
						// updateToken replaces only the value text between the quotes, so the
						// attribute name and quoting stay as they were.
						xm.updateToken (i, procIns.getValueToSet()); 
						elementUpdated = true;
						vn = xm.outputAndReparse();
						ap.bind(vn);
					}
				}
			}
			// Something updated
			if(elementUpdated) {
				xm.output(os);
			} else {
				vn.dumpXML(os);				
			}
			retVal = new String(os.toByteArray());
			ap.resetXPath();
		} catch (ParseException | XPathParseException | XPathEvalException | NavException | ModifyException | TranscodeException | IOException e) {
			throw new XPathHelperVTDException(e);
		}
		return retVal;
	}
	/**
	 * Inserts each instruction's element value before or after the element at the first match of
	 * its expression, in list order. The document is reparsed after each insertion and vn is
	 * replaced, so later instructions can match inserted content. Instructions that match nothing
	 * are skipped, and the returned string is the whole document either way.
	 */
	@Override
	public String insertElement(List<InsertProcessingInstruction> insertProcessingInstructionList) throws XPathHelperVTDException {
		String retVal = null;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			XMLModifier xm = null;
			boolean elementInserted = false;
			for(InsertProcessingInstruction procIns : insertProcessingInstructionList){
				ap.selectXPath(procIns.getExpression());

				if(ap.evalXPath() != -1) {
					xm = new XMLModifier(vn);
					if(procIns.isInsertBefore()){
						// insertBeforeElement and insertAfterElement place the text outside the
						// cursor element's tags, as a sibling, never inside the element.
						xm.insertBeforeElement(procIns.getElementValue());
					} else {
						xm.insertAfterElement(procIns.getElementValue());
					}
					elementInserted = true;
					vn = xm.outputAndReparse();
					// Rebinding is what makes the next instruction's expression search the
					// document that already contains this insertion.
					ap.bind(vn);
				}
			}
			// Something inserted
			if(elementInserted) {
				xm.output(os);
			} else {
				vn.dumpXML(os);				
			}
			retVal = new String(os.toByteArray());
			ap.resetXPath();
		} catch (ParseException | XPathParseException | XPathEvalException | NavException | ModifyException | TranscodeException | IOException e) {
			throw new XPathHelperVTDException(e);
		}
		return retVal;
	}
}

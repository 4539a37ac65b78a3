/*
 * Runs XPathHelperVTD against one in-memory HL7 document to pin down what its readers,
 * value-object builders and editing methods return. Each test builds its own helper through
 * helper(), and most compare results as lists of original values through values(). The editing
 * tests call the edit first and then query the same helper again, which checks that later reads
 * see the changed document. The error tests expect XPathHelperVTDException for a malformed
 * expression, for identifiers lacking a root and for an unknown type code.
 */
package fi.dorritra.kanta.components;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.dorritra.kanta.exceptions.XPathHelperVTDException;
import fi.dorritra.kanta.utils.AttributeObjectValue;
import fi.dorritra.kanta.utils.AttributeValueType;
import fi.dorritra.kanta.utils.InsertProcessingInstruction;
import fi.dorritra.kanta.utils.ObjectRelativeXpath;
import fi.dorritra.kanta.utils.ObjectValueType;
import fi.dorritra.kanta.utils.RemoveProcessingInstruction;
import fi.dorritra.kanta.utils.UpdateProcessingInstruction;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class XPathHelperVTDTest {
	/**
	 * The four obs elements differ on purpose: the first pads its value with spaces, the second
	 * adds a plain v child, the third has no value and no extension, and the fourth has no code
	 * attribute and no id root. Tests use [position() < 4] to leave the fourth out, and errorPaths
	 * uses it to reach the failures.
	 */
	private static final String DOC = "<ClinicalDocument xmlns=\"urn:hl7-org:v3\">"
			+ "<id root=\"1.2.246\" extension=\"123\"/>"
			+ "<code code=\"11\" codeSystem=\"1.2.3\"/>"
			+ "<title> Otsikko </title>"
			+ "<component>"
			+ "<obs><code code=\"7\" codeSystem=\"1.2.3\"/><value unit=\"kg\"> 5 </value><id root=\"1.1\" extension=\"9\"/></obs>"
			+ "<obs><code code=\"7\" codeSystem=\"1.2.3\"/><value unit=\"kg\">6</value><id root=\"1.1\" extension=\"9\"/><v>plain</v></obs>"
			+ "<obs><code code=\"8\" codeSystem=\"1.2.3\"/><id root=\"1.1\"/></obs>"
			+ "<obs><code codeSystem=\"1.2.4\"/><id extension=\"9\"/></obs>"
			+ "</component>"
			+ "<text><p>a</p><p>b</p></text>"
			+ "</ClinicalDocument>";

	/**
	 * Builds a new helper from fresh UTF-8 bytes on every call, so an edit made in one test never
	 * reaches another test's helper.
	 */
	private static XPathHelperVTD helper() throws XPathHelperVTDException {
		return new XPathHelperVTD(DOC.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reduces each result to its original value so whole result lists can be compared with
	 * List.of.
	 */
	private static List<String> values(List<AttributeValueType> list) {
		return list.stream().map(AttributeValueType::getOriginalValue).collect(Collectors.toList());
	}

	/**
	 * Separator and the min and max lengths stay null, so the defaults for the type are used
	 * unless a test sets them.
	 */
	private static ObjectRelativeXpath relative(String key, String value, String type) {
		ObjectRelativeXpath xpath = new ObjectRelativeXpath();
		xpath.setKey(key);
		xpath.setValue(value);
		xpath.setType(type);
		return xpath;
	}

	@Test
	void loadsDocument() {
		assertDoesNotThrow(XPathHelperVTDTest::helper);
		// The b element is never closed, so parsing must fail with the helper's own exception.
		assertThrows(XPathHelperVTDException.class, () -> new XPathHelperVTD("<a><b></a>".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void readsOneValue() throws Exception {
		XPathHelperVTD h = helper();
		// The title text " Otsikko " is expected back trimmed to "Otsikko".
		assertEquals("Otsikko", h.getCode("//v3:title"));
		assertEquals("1.2.3", h.getCode("/v3:ClinicalDocument/v3:code/@codeSystem"));
	}

	@Test
	void readsInnerXml() throws Exception {
		XPathHelperVTD h = helper();
		assertEquals("<p>a</p><p>b</p>", h.getContent("//v3:text"));
		// The id element is empty, so its inner XML is the empty string.
		assertEquals("", h.getContent("//v3:obs/v3:id"));
	}

	@Test
	void readsElementFragments() throws Exception {
		assertEquals("\n<p>a</p>\n<p>b</p>", helper().getAsString("//v3:text/v3:p"));
	}

	@Test
	void readsUniqueCodes() throws Exception {
		// Code 7 appears twice but is listed once, in order of first appearance. The fourth obs
		// has no code attribute and adds nothing.
		assertEquals("7 8", helper().getUniqueCodesFromNodeList("//v3:obs/v3:code/@code"));
	}

	@Test
	void readsCodedValues() throws Exception {
		XPathHelperVTD h = helper();
		AttributeValueType cv = h.getCVvalue("/v3:ClinicalDocument/v3:code", "!");
		assertEquals("1.2.3!11", cv.getOriginalValue());
		assertEquals("11", cv.getOriginalFirstValue());
		// The fourth code has only a codeSystem. With false it yields an empty entry, and with
		// true it yields "1.2.4" alone.
		assertEquals(List.of("1.2.3!7", "1.2.3!8", ""), values(h.getUniqueCVvaluesFromNodeList("//v3:obs/v3:code", "!", false)));
		assertEquals(List.of("1.2.3!7", "1.2.3!8", "1.2.4"), values(h.getUniqueCVvaluesFromNodeList("//v3:obs/v3:code", "!", true)));
	}

	@Test
	void readsIdentifiers() throws Exception {
		XPathHelperVTD h = helper();
		assertEquals("1.2.246.123", h.getIIValue("/v3:ClinicalDocument/v3:id", ".").getOriginalValue());
		assertEquals("1.2.246|123", h.getIIValue("//v3:ClinicalDocument/v3:id/@root", "//v3:ClinicalDocument/v3:id/@extension", "|").getOriginalValue());
		// The third id has no extension, so only its root "1.1" is returned, with no separator.
		assertEquals(List.of("1.1.9", "1.1.9", "1.1"), values(h.getIIvaluesFromNodeList("//v3:obs[position() < 4]/v3:id", ".")));
		assertEquals(List.of("1.1.9", "1.1.9", "1.1"), values(h.getIIvaluesFromNodeList("//v3:obs[position() < 4]", "v3:id", ".")));
		// The repeated "1.1.9" from the first two obs is kept only once.
		assertEquals(List.of("1.1.9", "1.1"), values(h.getUniqueIIvaluesFromNodeList("//v3:obs[position() < 4]/v3:id", ".")));
	}

	@Test
	void readsValueLists() throws Exception {
		XPathHelperVTD h = helper();
		// The code elements have no text, so the union yields only "5", "6" and "plain". The
		// padded " 5 " comes back trimmed here.
		assertEquals(List.of("5", "6", "plain"), values(h.getValuesFromNodeList("//v3:obs/v3:value | //v3:obs/v3:v | //v3:obs/v3:code")));
		assertEquals(List.of("kg", "kg"), values(h.getValuesFromNodeList("//v3:obs/v3:value/@unit")));
		// The relative form keeps " 5 " untrimmed and skips the two obs without a value. The
		// InclEmpty variant puts "" in their place, so it returns four entries.
		assertEquals(List.of(" 5 ", "6"), values(h.getValuesFromNodeList("//v3:obs", "v3:value")));
		assertEquals(List.of(" 5 ", "6", "", ""), values(h.getValuesFromNodeListInclEmpty("//v3:obs", "v3:value")));
	}

	@Test
	void readsValueObjects() throws Exception {
		XPathHelperVTD h = helper();
		ObjectRelativeXpath value = relative("value", "v3:value", "S");
		value.setMinLength(BigInteger.ONE);
		value.setMaxLength(BigInteger.TEN);
		ObjectRelativeXpath id = relative("id", "v3:id", "II");
		id.setSeparator("^");
		// The code entry sets no separator, so its default gives "1.2.3!7" below. The id entry
		// uses "^".
		List<ObjectRelativeXpath> expressions = List.of(relative("code", "v3:code", "CV"), id, value);

		List<AttributeObjectValue> all = h.getValueObjectsFromNodeListInclEmpty("//v3:obs[position() < 4]", expressions);
		assertEquals(3, all.size());
		ObjectValueType first = all.get(0).getValues().get("value");
		// The recorded xpath is the base expression and the relative one joined by a space.
		assertEquals("//v3:obs[position() < 4] v3:value", first.getXpath());
		assertEquals(BigInteger.TEN, first.getMaxLength());
		assertEquals(List.of(" 5 "), values(first.getValueList()));
		assertEquals(List.of("1.2.3!7"), values(all.get(0).getValues().get("code").getValueList()));
		assertEquals(List.of("1.1^9"), values(all.get(0).getValues().get("id").getValueList()));
		// The third obs has no value element but still gets a one-item list holding "".
		assertEquals(List.of(""), values(all.get(2).getValues().get("value").getValueList()));

		List<AttributeObjectValue> one = h.getValueObjectsFromNode("//v3:obs[2]", expressions);
		assertEquals(1, one.size());
		assertEquals(List.of("6"), values(one.get(0).getValues().get("value").getValueList()));
		assertEquals(List.of("1.1^9"), values(one.get(0).getValues().get("id").getValueList()));
		List<AttributeObjectValue> noText = h.getValueObjectsFromNode("//v3:obs[2]", List.of(relative("code", "v3:code", "S")));
		// Reading code as type S takes the element's text, which is empty.
		assertEquals(List.of(""), values(noText.get(0).getValues().get("code").getValueList()));
	}

	@Test
	void emptiesNamedChild() throws Exception {
		String doc = helper().getPartOfStructure("/v3:ClinicalDocument", "title");
		// The title element stays in place but loses its content, and the root start and end tags
		// remain.
		assertTrue(doc.contains("<title></title><component>"), doc);
		assertTrue(doc.startsWith("<ClinicalDocument") && doc.endsWith("</ClinicalDocument>"), doc);
	}

	@Test
	void removesChildOrItsContent() throws Exception {
		XPathHelperVTD h = helper();
		// false empties title while true removes text entirely, and the later reads on the same
		// helper return "".
		String doc = h.getPartOfStructure(List.of(new RemoveProcessingInstruction("/v3:ClinicalDocument", "title", false),
				new RemoveProcessingInstruction("/v3:ClinicalDocument", "text", true)));
		assertTrue(doc.contains("<title></title>") && !doc.contains("<text>"), doc);
		assertEquals("", h.getCode("//v3:title"));
		assertEquals("", h.getContent("//v3:text"));
	}

	@Test
	void updatesAttribute() throws Exception {
		XPathHelperVTD h = helper();
		String doc = h.updateAttribute(List.of(new UpdateProcessingInstruction("/v3:ClinicalDocument/v3:code", "code", "12")));
		// Only the code attribute's value changes; the attribute order and the following title are
		// unchanged.
		assertTrue(doc.contains("<code code=\"12\" codeSystem=\"1.2.3\"/><title>"), doc);
		assertEquals("12", h.getCode("/v3:ClinicalDocument/v3:code/@code"));
	}

	@Test
	void insertsElement() throws Exception {
		XPathHelperVTD h = helper();
		String doc = h.insertElement(List.of(new InsertProcessingInstruction("//v3:title", "<sub>S</sub>", false),
				new InsertProcessingInstruction("//v3:title", "<pre>P</pre>", true)));
		// The false instruction places sub after title and the true one places pre before it.
		assertTrue(doc.contains("<pre>P</pre><title> Otsikko </title><sub>S</sub>"), doc);
		assertEquals("S", h.getCode("//v3:sub"));
	}

	@Test
	void errorPaths() throws Exception {
		XPathHelperVTD h = helper();
		// The unclosed predicate makes the expression invalid.
		assertThrows(XPathHelperVTDException.class, () -> h.getCode("//v3:title["));
		String noRoot = "//v3:obs[4]/v3:id";
		assertThrows(XPathHelperVTDException.class, () -> h.getIIValue(noRoot, "."));
		assertThrows(XPathHelperVTDException.class, () -> h.getIIvaluesFromNodeList(noRoot, "."));
		assertThrows(XPathHelperVTDException.class, () -> h.getIIvaluesFromNodeList("//v3:obs[4]", "v3:id", "."));
		assertThrows(XPathHelperVTDException.class, () -> h.getUniqueIIvaluesFromNodeList(noRoot, "."));
		assertThrows(XPathHelperVTDException.class, () -> h.getValueObjectsFromNode("//v3:obs[4]", List.of(relative("id", "v3:id", "II"))));
		// The unknown type code "X" is rejected.
		assertThrows(XPathHelperVTDException.class, () -> h.getValueObjectsFromNodeListInclEmpty("//v3:obs", List.of(relative("x", "v3:code", "X"))));
	}
}

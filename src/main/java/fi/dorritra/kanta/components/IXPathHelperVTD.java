package fi.dorritra.kanta.components;

import fi.dorritra.kanta.exceptions.XPathHelperVTDException;
import fi.dorritra.kanta.utils.AttributeObjectValue;
import fi.dorritra.kanta.utils.AttributeValueType;
import fi.dorritra.kanta.utils.InsertProcessingInstruction;
import fi.dorritra.kanta.utils.ObjectRelativeXpath;
import fi.dorritra.kanta.utils.RemoveProcessingInstruction;
import fi.dorritra.kanta.utils.UpdateProcessingInstruction;

import java.util.List;

/** XPathHelper based on Virtual Token Descriptors (VTD) technique */
public interface IXPathHelperVTD
{
    /**
     * Returns XML-documents specified node code value from v3:code elements.
     * 
     * @param xpathToNode xpath expression to node whose code value is wanted. Must contain namespace prefixes.
     * @return node's code-value or empty String
     * @throws XPathHelperVTDException when xpath expression is bad or node can't be found
     */
    public abstract String getCode( String xpathToNode )
            throws XPathHelperVTDException;

    /**
     * Returns XML-documents specified node content attribute from v3:content element.
     * 
     * @param xpathToNode xpath expression to node whose value is wanted. Must contain namespace prefixes.
     * @return node's content-value or empty String
     * @throws XPathHelperVTDException when xpath expression is bad or node can't be found
     */
    public abstract String getContent( String xpathToNode )
            throws XPathHelperVTDException;

    /**
     * Returns a list of unique v3:code values as a comma separated string.
     * 
     * @param xpathToNodeList xpath expression to identify a node list whose code values are wanted. Must contain namespace
     *            prefixes.
     * @return comma separated String containing node list's unique v3:code values or empty String
     * @throws XPathHelperVTDException when xpath expression is bad or matching nodes can't be found
     */
    public abstract String getUniqueCodesFromNodeList( String xpathToNodeList )
            throws XPathHelperVTDException;

    /**
     * Returns String from node. This method tries first to get the node's child v3:originalText elements value. If it doesn't
     * exist it tries then to get the node's v3:code elements value. If it doesn't exist either an empty String is returned.
     * 
     * @param xpathToNode xpath expression to identify a node whose String is wanted. Must contain namespace prefixes.
     * @return matching nodes child elements code value or empty String
     * @throws XPathHelperVTDException when xpath expression is bad or node can't be found
     */
    public abstract String getAsString( String xpathToNode )
            throws XPathHelperVTDException;

    /**
     * Returns a list of unique values from v3:CV elements to listed as AttributeValueType objects. Empty values are ignored.
     * Each CV element's codesystem/value pair will be used to form correct AttributeValueType object with separator: code value
     * formatted correctly with the separator and code originalText value formatted correctly with the separator. (Assumption
     * is that code, codesystem and originalText fields are formatted identically.)
     * 
     * @param xpathToNodeList xpath expression to identify a node list whose code values are wanted. Must contain namespace
     *            prefixes.
     * @param separator character to separate codeSystem and code values
     * @param raaka if true then raw original xml value are allowed as well as formatted
     * @return a list of unique attribute values
     * @throws XPathHelperVTDException when xpath expression is bad or matching nodes can't be found
     */
    public abstract List<AttributeValueType> getUniqueCVvaluesFromNodeList( String xpathToNodeList, String separator, boolean raaka )
            throws XPathHelperVTDException;

    /**
     * Returns attribute value from CV elements to listed as AttributeValueType objects. Each CV element's codesystem/value pair
     * will be used to form correct AttributeValueType object with separator: code value formatted correctly with the separator
     * and code originalText value formatted correctly with the separator. (Assumption is that code, codesystem and originalText
     * fields are formatted identically.)
     * 
     * @param xpathToNode xpath expression to identify a node whose CV value is wanted. Must contain namespace prefixes.
     * @param separator character to separate codeSystem and code values
     * @return the attribute values
     * @throws XPathHelperVTDException when xpath expression is bad or matching nodes can't be found
     */
    public abstract AttributeValueType getCVvalue( String xpathToNode, String separator )
            throws XPathHelperVTDException;

    /**
     * Returns a list of unique values from v3:II elements. Will return only unique values and will ignore duplicates.
     * 
     * @param xpathToNodeList xpath expression to identify a node list whose root values are wanted. Must contain namespace
     *            prefixes.
     * @param separator character to separate root and extension values
     * @return a list of unique root (and extension if present) values
     * @throws XPathHelperVTDException when xpath expression is bad or matching nodes can't be found
     */
    public abstract List<AttributeValueType> getUniqueIIvaluesFromNodeList( String xpathToNodeList, String separator )
            throws XPathHelperVTDException;

    /**
     * Returns a list of values from v3:II elements. Will return all values and will not ignore duplicates.
     * 
     * @param xpathToNodeList xpath expression to identify a node list whose root values are wanted. Must contain namespace
     *            prefixes.
     * @param separator character to separate root and extension values
     * @return a list of root (and extension if present) values
     * @throws XPathHelperVTDException when xpath expression is bad or matching nodes can't be found
     */
    public abstract List<AttributeValueType> getIIvaluesFromNodeList( String xpathToNodeList, String separator )
            throws XPathHelperVTDException;

    /**
     * Returns a list of values from v3:II elements. Will return all values and will not ignore duplicates. The II elements
     * are searched with relativeXpath from each node of the list.
     * 
     * @param xpathToNodeList xpath expression to identify a node list under which the II elements are searched. Must contain
     *            namespace prefixes.
     * @param relativeXpath xpath expression, relative to each node of the list, to the II elements whose values are wanted
     * @param separator character to separate root and extension values
     * @return a list of root (and extension if present) values
     * @throws XPathHelperVTDException when xpath expression is bad or matching nodes can't be found
     */
    public abstract List<AttributeValueType> getIIvaluesFromNodeList( String xpathToNodeList, String relativeXpath, String separator )
            throws XPathHelperVTDException;

    /**
     * Returns a list of values found from the given node list.
     * 
     * @param xpathToNodeList xpath expression to identify a node list whose values are wanted. Must contain namespace
     *            prefixes.
     * @return a list of values found from nodelist
     * @throws XPathHelperVTDException when xpath expression is bad or matching nodes can't be found
     */
    public abstract List<AttributeValueType> getValuesFromNodeList( String xpathToNodeList )
            throws XPathHelperVTDException;

    /**
     * Returns a list of the values found with relativeXpath from each node of the given node list. Matches without a value
     * are skipped.
     * 
     * @param xpathToNodeList xpath expression to identify a node list under which the values are searched. Must contain
     *            namespace prefixes.
     * @param relativeXpath xpath expression, relative to each node of the list, to the values that are wanted
     * @return a list of values found from nodelist
     * @throws XPathHelperVTDException when xpath expression is bad or matching nodes can't be found
     */
    public abstract List<AttributeValueType> getValuesFromNodeList( String xpathToNodeList, String relativeXpath )
            throws XPathHelperVTDException;

    /**
     * Returns a list of the values found with relativeXpath from each node of the given node list. A node under which
     * relativeXpath matches nothing gives one empty value, and so does a matched element that has attributes but no text.
     * 
     * @param xpathToNodeList xpath expression to identify a node list under which the values are searched. Must contain
     *            namespace prefixes.
     * @param relativeXpath xpath expression, relative to each node of the list, to the values that are wanted
     * @return a list of values found from nodelist
     * @throws XPathHelperVTDException when xpath expression is bad or matching nodes can't be found
     */
    public abstract List<AttributeValueType> getValuesFromNodeListInclEmpty( String xpathToNodeList, String relativeXpath )
            throws XPathHelperVTDException;

    /**
     * Returns XML-documents specified node value from v3:II element. Value will be grouped with extension identifier if
     * given.
     * 
     * @param xpathToNode xpath expression to node whose value is wanted. Must contain namespace prefixes.
     * @param separator character to separate root and extension values
     * @return Value in AttributeValueType if found otherwise empty AttributeValueType
     * @throws XPathHelperVTDException when xpath expression is bad or node can't be found
     */
    public abstract AttributeValueType getIIValue( String xpathToNode, String separator )
            throws XPathHelperVTDException;

    /**
     * Returns XML-documents specified node value from v3:II element.
     * 
     * @param xpathToRoot xpath expression to the root value. Must contain namespace prefixes.
     * @param xpathToExtension xpath expression to the extension value. Must contain namespace prefixes.
     * @param separator character to separate root and extension values
     * @return Value in AttributeValueType if found otherwise empty AttributeValueType
     * @throws XPathHelperVTDException when xpath expression is bad or node can't be found
     */
    public abstract AttributeValueType getIIValue( String xpathToRoot, String xpathToExtension, String separator )
            throws XPathHelperVTDException;

    /**
     * Search multiplicity values from child node object. List will contain eg. values: 0..1 or 1..* etc.
     * 
     * @param xpathToNodeList xpath expression to node list whose sub element values are wanted. Must contain namespace
     *            prefixes.
     * @param relativeXpaths list of relative xpaths to sub elements
     * @return list of multiplicity values else list with multiplicity value of 0..0
     * @throws XPathHelperVTDException
     */
    public abstract List<AttributeObjectValue> getValueObjectsFromNodeListInclEmpty( String xpathToNodeList, List<ObjectRelativeXpath> relativeXpaths )
            throws XPathHelperVTDException;

    /**
     * Search multiplicity values from child node object if found from this node. List will contain eg. values: 0..1 or 1..*
     * etc.
     * 
     * @param xpathToNode xpath expression to node whose sub element values are wanted. Must contain namespace prefixes.
     * @param relativeXpaths list of relative xpaths to sub elements
     * @return list of multiplicity values else list with multiplicity value of 0..0
     * @throws XPathHelperVTDException
     */
    public abstract List<AttributeObjectValue> getValueObjectsFromNode( String xpathToNode, List<ObjectRelativeXpath> relativeXpaths )
            throws XPathHelperVTDException;

    /**
     * Searches for child element or attribute in given xpath expression. Only one xpath or element should be used to start
     * from.
     * 
     * @param xpathToNode xpath expression, no last segment xpath element or attribute's name whose value(s) is wanted.
     * @param elementOrAttributeToFind xpath String to wanted element or attribute from xpath expression, only first is used.
     * @return original String of found child element or attribute list: If value could not be found returns null. If several
     *         values is found from xpath expression returns values in original string format grouped with separator. If last
     *         wanted segment is found returns its complete xml str.
     * @throws XPathHelperVTDException if there are structural errors in xpath expression or found xml etc
     */
    public abstract String getPartOfStructure( String xpathToNode, String elementOrAttributeToFind )
            throws XPathHelperVTDException;

    /**
     * First searches for part of structure to be removed then removes possibly listed attributes from it and at last removes
     * whole element from its parent structure if process instruction contained it.
     * 
     * @param removeOperations List of RemoveProcessingInstruction objects
     * @return Found xPath to be removed xml structure in which possibly listed attributes are removed and at last removes
     *         whole structure in formatted string format
     * @throws XPathHelperVTDException if there are structural errors in xpath expression or found xml etc
     */
    public abstract String getPartOfStructure( List<RemoveProcessingInstruction> removeOperations )
            throws XPathHelperVTDException;

    /**
     * Updates xpath defined structure with requested actions.
     * <ul>
     * <li>First searches for element which needs to be updated</li>
     * <li>Then, updates values listed in instructions</li>
     * <li>Lastly, inserts instructed new used attributes with listed values</li>
     * </ul>
     * If several operations are needed then those can be instructed in updateOperations list.
     * 
     * @param updateOperations List of updated attribute, existing and new ones, and their values in UpdateProcessingInstruction
     *            format
     * @return Updated requested element xml structure in formatted string format
     * @throws XPathHelperVTDException if there are structural errors in xpath expression or found xml etc
     */
    public abstract String updateAttribute( List<UpdateProcessingInstruction> updateOperations )
            throws XPathHelperVTDException;

    /**
     * Searches a valid xPath location in xPath document for which element will be inserted. Requested new element xml
     * structure will be added to defined location.
     * 
     * @param insertOperations List of inserted elements in InsertProcessingInstruction format
     * @return result of the insert operations as a string
     * @throws XPathHelperVTDException if there are structural errors in xpath expression or found xml etc
     */
    public abstract String insertElement( List<InsertProcessingInstruction> insertOperations )
            throws XPathHelperVTDException;
}

package fi.dorritra.kanta.utils;

/** Element remover related processing instructions */
public class RemoveProcessingInstruction
{
    // xPath expression to the node whose attributes are removed
    private String expression;
    // Name of the element or attributes to be removed
    private String elementName;
    // When true entire xPath element and its children are removed
    private boolean removeElement;

    /** Default constructor */
    public RemoveProcessingInstruction()
    {
    }

    /** Constructor */
    public RemoveProcessingInstruction( String expression, String elementName, boolean removeElement )
    {
        // Values are stored as given without checks. The no-arg constructor leaves both strings
        // null and removeElement false.
        this.expression = expression;
        this.elementName = elementName;
        this.removeElement = removeElement;
    }

    public String getExpression()
    {
        return expression;
    }

    public void setExpression( String expression )
    {
        this.expression = expression;
    }

    public String getElementName()
    {
        return elementName;
    }

    public void setElementName( String elementName )
    {
        this.elementName = elementName;
    }

    /**
     * When false, only the named attributes are removed and the element itself stays in place.
     * When true, the whole element and its children also go.
     */
    public boolean isRemoveElement()
    {
        return removeElement;
    }

    public void setRemoveElement( boolean removeElement )
    {
        this.removeElement = removeElement;
    }
}

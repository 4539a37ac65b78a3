package fi.dorritra.kanta.utils;

/** Element inserter related processing instructions */
public class InsertProcessingInstruction
{
    // xPath expression to the location where the element is inserted
    private String expression;

    // Inserted element in XML format
    private String elementValue;

    // If true then element is inserted before xPath element
    private boolean insertBefore;

    /** Default constructor */
    public InsertProcessingInstruction()
    {
    }

    /** Constructor */
    public InsertProcessingInstruction( String expression, String elementValue, boolean insertBefore )
    {
        // Values are stored as given and nothing is checked here. The no-arg constructor leaves
        // both strings null and insertBefore false.
        this.expression = expression;
        this.elementValue = elementValue;
        this.insertBefore = insertBefore;
    }

    public String getExpression()
    {
        return expression;
    }

    public void setExpression( String expression )
    {
        this.expression = expression;
    }

    public String getElementValue()
    {
        return elementValue;
    }

    public void setElementValue( String elementValue )
    {
        this.elementValue = elementValue;
    }

    /**
     * False does not mean "before"; only true places the new element before the xPath element.
     */
    public boolean isInsertBefore()
    {
        return insertBefore;
    }

    public void setInsertBefore( boolean insertBefore )
    {
        this.insertBefore = insertBefore;
    }
}

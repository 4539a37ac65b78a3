package fi.dorritra.kanta.utils;

/** Attribute updater related processing instructions */
public class UpdateProcessingInstruction
{
    // xPath expression to the element whose attribute is updated
    private String expression;

    // Name of the existing attribute to be updated
    private String attributeName;

    // New value of the attribute
    private String valueToSet;

    /** Default constructor */
    public UpdateProcessingInstruction()
    {
    }

    /** Constructor */
    public UpdateProcessingInstruction( String expression, String attributeName, String valueToSet )
    {
        this.expression = expression;
        this.attributeName = attributeName;
        this.valueToSet = valueToSet;
    }

    public String getExpression()
    {
        return expression;
    }

    public void setExpression( String expression )
    {
        this.expression = expression;
    }

    public String getAttributeName()
    {
        return attributeName;
    }

    public void setAttributeName( String attributeName )
    {
        this.attributeName = attributeName;
    }

    public String getValueToSet()
    {
        return valueToSet;
    }

    public void setValueToSet( String valueToSet )
    {
        this.valueToSet = valueToSet;
    }
}

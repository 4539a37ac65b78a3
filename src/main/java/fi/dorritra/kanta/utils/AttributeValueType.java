package fi.dorritra.kanta.utils;

/**
 * Attribute value in XML may contain either one value or value composed of two parts separated with certain separator. In one
 * value case first value stores the value and second value is left empty. In two value case first value stores the value before
 * the separator and second value stores rest of the value after separator. (Or actually first part may be left empty if root
 * is missing and only extension value exists.)
 */
public class AttributeValueType
{
    /**
     * All fields start as empty strings, not null, so a new instance already serves as the empty
     * result the helper returns when nothing is found.
     */
    private String originalValue = "";
    /**
     * Example: with separator "!", the value A!B gives first A and second B. A value without a
     * separator leaves the second part empty.
     */
    private String originalFirstValue = "";
    private String originalSecondValue = "";
    private String formattedValue = "";

    public String getOriginalValue()
    {
        return originalValue;
    }

    public void setOriginalValue( String originalValue )
    {
        this.originalValue = originalValue;
    }

    public String getOriginalFirstValue()
    {
        return originalFirstValue;
    }

    public void setOriginalFirstValue( String originalFirstValue )
    {
        this.originalFirstValue = originalFirstValue;
    }

    public String getOriginalSecondValue()
    {
        return originalSecondValue;
    }

    public void setOriginalSecondValue( String originalSecondValue )
    {
        this.originalSecondValue = originalSecondValue;
    }

    public String getFormattedValue()
    {
        return formattedValue;
    }

    public void setFormattedValue( String formattedValue )
    {
        this.formattedValue = formattedValue;
    }
}

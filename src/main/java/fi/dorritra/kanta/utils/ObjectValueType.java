/*
 * Describes one sub-element target: its XPath, its type code, its minimum and maximum length as
 * BigInteger, and the values found there. Every field starts null, and valueList has no setter, so
 * callers add values through the list that the getter returns.
 */
package fi.dorritra.kanta.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ObjectValueType
{
    private String xpath;
    private String type;
    private BigInteger minLength;
    private BigInteger maxLength;
    private List<AttributeValueType> valueList;

    public String getXpath()
    {
        return xpath;
    }

    public void setXpath( String xpath )
    {
        this.xpath = xpath;
    }

    public String getType()
    {
        return type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public BigInteger getMinLength()
    {
        return minLength;
    }

    public void setMinLength( BigInteger minLength )
    {
        this.minLength = minLength;
    }

    public BigInteger getMaxLength()
    {
        return maxLength;
    }

    public void setMaxLength( BigInteger maxLength )
    {
        this.maxLength = maxLength;
    }

    public List<AttributeValueType> getValueList()
    {
        // The list is created on first access, so the getter never returns null and each later
        // call returns that same list.
        if ( valueList == null )
            valueList = new ArrayList<AttributeValueType>();
        return valueList;
    }

}

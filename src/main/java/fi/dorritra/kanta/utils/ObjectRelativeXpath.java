package fi.dorritra.kanta.utils;

import java.math.BigInteger;

/**
 * One value of an object: its map key, its xpath relative to the object's root element and its
 * ATTRIBUTE_TYPE_* code. A null separator keeps the helper's default for the type.
 */
public class ObjectRelativeXpath
{
    private String key;
    private String value;
    private String type;
    private String separator;
    private BigInteger minLength;
    private BigInteger maxLength;

    public String getKey()
    {
        return key;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }

    public String getType()
    {
        return type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public String getSeparator()
    {
        return separator;
    }

    public void setSeparator( String separator )
    {
        this.separator = separator;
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
}

/*
 * Wraps one map of ObjectValueType entries; the setter keeps the caller's map itself, not a copy.
 */
package fi.dorritra.kanta.utils;

import java.util.Map;

public class AttributeObjectValue
{
    private Map<String, ObjectValueType> values;

    public Map<String, ObjectValueType> getValues()
    {
        return values;
    }

    public void setValues( Map<String, ObjectValueType> values )
    {
        this.values = values;
    }
}

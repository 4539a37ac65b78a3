/*
 * Checked exception for failed XPath helper calls, such as a bad expression, a missing node or
 * malformed XML; its four constructors pass message and cause straight to Exception.
 */
package fi.dorritra.kanta.exceptions;

public class XPathHelperVTDException extends Exception
{
    private static final long serialVersionUID = 1L;

    /** Default constructor */
    public XPathHelperVTDException()
    {
        super();
    }

    public XPathHelperVTDException( String message )
    {
        super( message );
    }

    public XPathHelperVTDException( Throwable cause )
    {
        super( cause );
    }

    public XPathHelperVTDException( String description, Throwable cause )
    {
        super( description, cause );
    }
}

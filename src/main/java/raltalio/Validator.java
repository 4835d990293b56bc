package raltalio;

import dec.ValidatorRoot;

import java.text.SimpleDateFormat;

public class Validator extends ValidatorRoot
{
public static final String DECLARATION_name = "a4203";  // name of declaration root element
private static String[] _dateVersionTable = 
{	
"2018-05 J1.0.6 0 0 2018-11-08" 
};
public static SimpleDateFormat _dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
public static SimpleDateFormat _dateFormatCompact = new SimpleDateFormat("yyyyMMddHHmmss");

static
{
// Strict parsing makes impossible dates such as 31.02 throw instead of rolling over; only
// _dateFormat is made strict, _dateFormatCompact stays lenient.
_dateFormat.setLenient(false);
}

/** 
 * Constructor
 * Initializes root class with the declaration name and version table
 */
public Validator()
{
super();
// Registers the root element name and the version table with the base validator before any tag is
// checked.
initialize(DECLARATION_name, _dateVersionTable);
}
}

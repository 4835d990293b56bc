// Stand-in for the host program's framework (package dec, in no registry): the base of a
// validator. It reads the XML with the JDK's SAX parser, checks each element against the tag and
// precedence tables, calls the validator tag by tag, reads and checks the attributes it asks for,
// and records the errors and warnings.
package dec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class DECValidatorRoot
{
  private static final Pattern DECIMAL = Pattern.compile("-?(\\d+)(?:\\.(\\d+))?");

  public Info _info;
  public boolean _writeDB;
  public int _option;
  public int _extractValuesFlag;
  public boolean _attributeOK;
  public long _integerValue;
  public double _realValue;

  Object _parameters;
  final List<String> _lines = new ArrayList<>();
  int _errorCount;

  private final Map<String, DECTag> _tags = new HashMap<>();
  private final Set<Long> _precedence = new HashSet<>();
  private String _namespace;
  private String _xmlFile;
  private boolean _keepErrorFile;
  private Attributes _attributes;
  private List<String> _askedNames;
  private boolean _askedChanged;
  private String _idError = "";
  private String _deferredMask;
  private List<String[]> _deferred;

  public abstract void initializareDocument();

  public abstract int validareStartTag(int tag);

  public abstract int validareEndTag(int tag);

  public abstract void finalizareDocument(Info info);

  protected abstract void endDeclaratie(int errors);

  protected abstract DECDbAccessRoot getDbAccess();

  public void init(DECTag[] tags, long[] precedence, String namespace)
  {
    for (DECTag tag : tags)
    {
      _tags.put(tag._name, tag);
    }
    for (long code : precedence)
    {
      _precedence.add(code);
    }
    _namespace = namespace;
  }

  // "the start (or end) of tag a may come right after the start (or end) of tag b"
  public static long start(int a)
  {
    return code(0, a, 0);
  }

  public static long startStart(int a, int b)
  {
    return code(1, a, b);
  }

  public static long startEnd(int a, int b)
  {
    return code(2, a, b);
  }

  public static long endStart(int a, int b)
  {
    return code(3, a, b);
  }

  public static long endEnd(int a, int b)
  {
    return code(4, a, b);
  }

  private static long code(int kind, int a, int b)
  {
    return ((long) kind << 40) | ((long) a << 20) | b;
  }

  public Object getParams()
  {
    return _parameters;
  }

  public void setXmlFile(String xmlFile)
  {
    _xmlFile = xmlFile;
  }

  public void setKeepErrorFile(boolean keep)
  {
    _keepErrorFile = keep;
  }

  public String adjustString(String s)
  {
    return s == null ? "" : s.trim();
  }

  /************************** attributes **************************/

  public void initializeAtribList(Object list)
  {
    _askedChanged = list == null;
    _askedNames = list == null ? new ArrayList<>() : castList(list);
  }

  @SuppressWarnings("unchecked")
  private static List<String> castList(Object list)
  {
    return (List<String>) list;
  }

  public Object finalizeAttribCheck()
  {
    for (int i = 0; _attributes != null && i < _attributes.getLength(); i++)
    {
      if (!_askedNames.contains(_attributes.getQName(i)))
      {
        addError(1, "XML", _attributes.getQName(i), "Atributul nu este permis in acest element");
      }
    }
    List<String> list = _askedNames;
    _askedNames = null;
    return _askedChanged ? list : null;
  }

  /** Reads the attribute name of the element being started; valid checks a value that is present. */
  private String read(String name, int required, Predicate<String> valid)
  {
    _attributeOK = false;
    _integerValue = 0;
    _realValue = 0;
    if (_askedNames != null && !_askedNames.contains(name))
    {
      _askedNames.add(name);
      _askedChanged = true;
    }
    String value = _attributes == null ? null : _attributes.getValue(name);
    if (value == null)
    {
      if (required == 1)
      {
        addError(1, "XML", name, "Atributul obligatoriu lipseste");
      }
      return null;
    }
    _attributeOK = valid.test(value);
    if (!_attributeOK)
    {
      addError(1, "XML", name, fillParams("Valoare incorecta: @0@", new Object[] {value}));
    }
    return value;
  }

  public String nextAttribute(String name, int length, int type, int required)
  {
    return read(name, required, value -> type == 1 ? integer(value, length) : fits(value, length));
  }

  public String nextAttributeInInterval(long min, long max, String name, int length, int type, int required)
  {
    return read(name, required, value -> integer(value, length) && _integerValue >= min && _integerValue <= max);
  }

  public String nextAttributeInList(Long[] list, String name, int length, int type, int required)
  {
    return read(name, required, value -> integer(value, length) && Arrays.asList(list).contains(_integerValue));
  }

  public String nextAttributeInList(String[] list, String name, int length, int type, int required)
  {
    return read(name, required, value -> fits(value, length) && Arrays.asList(list).contains(value));
  }

  /** A decimal of at most digits digits, decimals of them after the point, in [min, max]; sets _realValue. */
  public String nextAttributeDblPattern(double min, Double max, int digits, int decimals, String name, int required)
  {
    return read(name, required, value ->
    {
      Matcher m = DECIMAL.matcher(value);
      if (!m.matches())
      {
        return false;
      }
      int fraction = m.group(2) == null ? 0 : m.group(2).length();
      _realValue = Double.parseDouble(value);
      return m.group(1).length() + fraction <= digits && fraction <= decimals
        && _realValue >= min && (max == null || _realValue <= max);
    });
  }

  private static boolean fits(String value, int length)
  {
    return length == 0 || value.length() <= length;
  }

  /** An integer of at most length characters; sets _integerValue. */
  private boolean integer(String value, int length)
  {
    try
    {
      _integerValue = Long.parseLong(value);
      return fits(value, length);
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }

  /************************** errors **************************/

  public void addError(int kind, String code, String field, String message)
  {
    addError(kind, code, field, message, 1);
  }

  /** A last argument of 0 makes a warning, which does not reject the declaration. */
  public void addError(int kind, String code, String field, String message, int level)
  {
    String[] error = {level == 0 ? "WARNING" : "ERROR", code, field, message};
    if (_deferred != null)
    {
      _deferred.add(error);
    }
    else
    {
      record(error, _idError);
    }
  }

  private void record(String[] error, String id)
  {
    if (error[0].equals("ERROR"))
    {
      _errorCount++;
    }
    _lines.add(error[0] + " " + error[1] + " [" + id + "]" + (error[2].isEmpty() ? "" : " " + error[2]) + ": " + error[3]);
  }

  public void setIdError(String id)
  {
    _idError = id;
  }

  public void initDeferredError(String mask)
  {
    _deferredMask = mask;
    _deferred = new ArrayList<>();
  }

  public void exitDeferredError(Object[] params)
  {
    List<String[]> deferred = _deferred;
    _deferred = null;
    for (String[] error : deferred)
    {
      record(error, fillParams(_deferredMask, params));
    }
  }

  public String fillParams(String mask, Object[] params)
  {
    for (int i = 0; i < params.length; i++)
    {
      mask = mask.replace("@" + i + "@", String.valueOf(params[i]));
    }
    return mask;
  }

  /************************** the host's reading **************************/

  /** Ends the reading of the document. */
  private static class Stop extends SAXException
  {
  }

  private Stop stop(String message)
  {
    addError(1, "XML", "", message);
    return new Stop();
  }

  void readDocument(String rootName)
  {
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(new File(_xmlFile), new Handler(rootName));
    }
    catch (Stop e)
    {
      // the error is recorded, or extraction has what it needs
    }
    catch (SAXParseException e)
    {
      addError(1, "XML", "", "XML incorect, linia " + e.getLineNumber() + ": " + e.getMessage());
    }
    catch (Exception e)
    {
      addError(1, "XML", "", "Fisierul nu poate fi citit: " + e);
    }
  }

  void writeErrorFile()
  {
    File file = new File(_xmlFile + ".err.txt");
    try
    {
      if (_lines.isEmpty() && !_keepErrorFile)
      {
        Files.deleteIfExists(file.toPath());
      }
      else
      {
        Files.write(file.toPath(), _lines);
      }
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private class Handler extends DefaultHandler
  {
    private final String _root;
    private int _depth;
    private int _lastTag = -1;
    private boolean _lastStart;

    Handler(String root)
    {
      _root = root;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
      if (_depth++ == 0)
      {
        if (!localName.equals(_root) || !uri.equals(_namespace))
        {
          throw stop("Elementul radacina trebuie sa fie " + _root + " din spatiul de nume " + _namespace + ": " + qName);
        }
        return;
      }
      DECTag tag = step(uri, localName, true);
      _attributes = attributes;
      call(tag._id, true);
      if (_extractValuesFlag == 2)
      {
        throw new Stop();
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
      _attributes = null;
      if (--_depth == 0)
      {
        if (_lastTag < 0)
        {
          throw stop("Documentul nu contine niciun element");
        }
        return;
      }
      call(step(uri, localName, false)._id, false);
    }

    private DECTag step(String uri, String localName, boolean isStart) throws Stop
    {
      DECTag tag = _tags.get(localName);
      if (tag == null || !uri.equals(_namespace))
      {
        throw stop("Element necunoscut: " + localName);
      }
      long code = _lastTag < 0 ? start(tag._id)
        : isStart ? (_lastStart ? startStart(tag._id, _lastTag) : startEnd(tag._id, _lastTag))
        : (_lastStart ? endStart(tag._id, _lastTag) : endEnd(tag._id, _lastTag));
      if (!_precedence.contains(code))
      {
        throw stop((isStart ? "<" : "</") + localName + "> nu este permis in aceasta pozitie");
      }
      _lastTag = tag._id;
      _lastStart = isStart;
      return tag;
    }

    private void call(int id, boolean isStart) throws Stop
    {
      try
      {
        if (isStart)
        {
          validareStartTag(id);
        }
        else
        {
          validareEndTag(id);
        }
      }
      catch (RuntimeException e)
      {
        throw stop("Eroare la validare: " + e);
      }
    }
  }
}

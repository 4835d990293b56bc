// Stand-in for the host program's framework (package dec, in no registry): what the host hands the
// validator about the declaration, and takes back.
package dec;

import java.util.HashMap;
import java.util.Map;

public class Info
{
  public long _decId;
  public String _tipPerioada;
  public String _an;
  public String _luna;
  public String _perioada;
  public String _cif;
  public int _indexOfPair;

  private final Map<String, String> _valuesP = new HashMap<>();
  private final Map<String, String> _values = new HashMap<>();

  /** A parameter from the host (xmlFileName, nui, minZ, ...). */
  public String getValueP(String name)
  {
    return _valuesP.get(name);
  }

  public void setValueP(String name, String value)
  {
    _valuesP.put(name, value);
  }

  /** A value the validator hands back (idMsj, idZ, cntAtentionari, dateBonuri). */
  public String getValue(String name)
  {
    return _values.get(name);
  }

  public void setValue(String name, String value)
  {
    _values.put(name, value);
  }
}

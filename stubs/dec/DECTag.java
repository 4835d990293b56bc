// Stand-in for the host program's framework (package dec, in no registry): one row of a
// validator's tag table.
package dec;

public class DECTag
{
  final String _name;
  final int _id;

  public DECTag(String name, int id, int min, int max, boolean hasChildren)
  {
    _name = name;
    _id = id;
  }
}

// Stand-in for the host program's framework (package dec, in no registry): the host's settings,
// read from Java system properties.
package dec;

public class Params
{
  public static String getProperty(String name, String def)
  {
    return System.getProperty(name, def);
  }
}

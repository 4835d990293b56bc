// Stand-in for the host program: its part of a run. Usage:
//   dec.Host offline|extract|server xmlFileName=FILE nui=.. minZ=.. maxZ=.. tipAMEF=.. dataCertificatNUI=.. a4200DecId=.. [ignoraZ=..] [decId=..]
// Prints each error and warning line, then the values handed back; exits 1 when there is an error.
package dec;

import java.util.Arrays;
import java.util.List;

public class Host
{
  public static void main(String[] args)
  {
    int mode = Arrays.asList("offline", "extract", "server").indexOf(args.length == 0 ? "" : args[0]);
    if (mode < 0)
    {
      System.err.println("usage: dec.Host offline|extract|server name=value...");
      System.exit(2);
    }
    Info info = new Info();
    for (int i = 1; i < args.length; i++)
    {
      String[] pair = args[i].split("=", 2);
      if (pair[0].equals("decId"))
      {
        info._decId = Long.parseLong(pair[1]);
      }
      else
      {
        info.setValueP(pair[0], pair[1]);
      }
    }
    List<String> lines = new raltalio.Validator().validate(info, mode);
    lines.forEach(System.out::println);
    System.out.println("idMsj=" + info.getValue("idMsj"));
    System.out.println("idZ=" + info.getValue("idZ"));
    System.out.println("cntAtentionari=" + info.getValue("cntAtentionari"));
    System.out.println("an=" + info._an);
    System.out.println("luna=" + info._luna);
    System.out.println("perioada=" + info._perioada);
    System.out.println("cif=" + info._cif);
    System.out.println("dateBonuri=" + info.getValue("dateBonuri"));
    System.out.println("ignoraZ=" + info.getValueP("ignoraZ"));
    if (lines.stream().anyMatch(line -> line.startsWith("ERROR")))
    {
      System.exit(1);
    }
  }
}

// Stand-in for the host program's framework (package dec, in no registry): its constants.
package dec;

public class DECConst
{
  public static final Long LONG_0 = 0L;
  public static final Long LONG_3 = 3L;
  public static final Long LONG_10 = 10L;
}

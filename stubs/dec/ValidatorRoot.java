// Stand-in for the host program's framework (package dec, in no registry): the start that the host
// calls. It picks the validator and the parameters of the version table's row, and validates one
// document in one of three modes.
package dec;

import java.util.List;

public abstract class ValidatorRoot
{
  public static final int OFFLINE = 0;
  public static final int EXTRACT = 1;
  public static final int SERVER = 2;

  private String _declarationName;
  private String[] _versionTable;

  /** A row of the table: first-period(yyyy-MM) version validator-index parameters-index date. */
  protected void initialize(String declarationName, String[] versionTable)
  {
    _declarationName = declarationName;
    _versionTable = versionTable;
  }

  /** Validates the file named by the Info parameter xmlFileName; returns the error and warning lines. */
  public List<String> validate(Info info, int mode)
  {
    int index = _versionTable.length - 1;
    String[] row = _versionTable[index].trim().split("\\s+");
    String pkg = getClass().getPackage().getName();
    DECValidatorRoot validator = (DECValidatorRoot) create(pkg + ".v" + row[2] + ".ValidatorImpl");
    validator._info = info;
    info._indexOfPair = index;
    validator._parameters = create(pkg + ".v" + row[3] + ".ParametersImpl");
    DECDbAccessRoot db = null;
    if (mode == SERVER)
    {
      db = validator.getDbAccess();
      validator._writeDB = true;
    }
    if (mode == EXTRACT)
    {
      validator._extractValuesFlag = 1;
    }
    try
    {
      validator.initializareDocument();
      validator.readDocument(_declarationName);
      validator.finalizareDocument(info);
      validator.endDeclaratie(validator._errorCount);
      validator.writeErrorFile();
    }
    finally
    {
      if (db != null)
      {
        db.close();
      }
    }
    return validator._lines;
  }

  private static Object create(String className)
  {
    try
    {
      return Class.forName(className).getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
  }
}

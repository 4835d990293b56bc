/*
 * Validates one fiscal message and its sections. Each tag's attributes are read through the shared
 * validator, and rule violations are reported with addError. checkTag, keyed by tag code, reads
 * and stores attributes and runs the identifier checks for the message and for the Z report.
 * aggregation, keyed the same way, compares stored values with counts kept by the validator and
 * with each other. Each attribute is kept as a raw string, an optional numeric copy (_f) and a
 * validity flag (_ok), which initialization resets. The rB checks use the NUI, Z number and date
 * that the message tag extracts from idM, so ID_INT_MSJ must be checked before ID_INT_RB.
 */
package raltalio.v0;

import raltalio.Validator;

import dec.DECConst;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Msj extends DataObjectRoot
{ 
  /**
   * Number of tag codes passed to the parent constructor; it must match the count of ID_INT_*
   * constants below (0 to 4).
   */
  public static final int TAG_COUNT = 5;
  
  /**
   * Tag codes, used as the switch keys in both checkTag and aggregation.
   */
  public static final int ID_INT_MSJ   =  0; // int
  public static final int ID_INT_RB    =  1; // rB
  public static final int ID_INT_AV    =  2; // av
  public static final int ID_INT_ME    =  3; // me
  public static final int ID_INT_EV    =  4; // ev

  final String _idMask = "zi fiscala Z@0@";

  String _a4200DecId;           // valoarea "a4200DecId" din informatiile declaratiei
                                
  /**
   * Two 64-bit words used as a 128-entry bit set, one bit per rate index, in the same layout as
   * _contorizareCoteB.
   */
  long[] _contorizareCoteZ = new long[2]; // contorizare cote raport Z 
  /**
   * Bit set of rate indexes seen on receipts. Index i sits in word i / 64 at bit i % 64. Any bit
   * still set when the message tag is aggregated is reported as R38.
   */
  long[] _contorizareCoteB = new long[2]; // contorizare cote bon
  /**
   * Copy of _contorizareCoteB taken at the end of the rB tag check. It is not cleared by
   * initialization.
   */
  long[] _contorizareCoteB2= new long[2]; // a doua copie
  long   _nrBonPrecedent;       // numarul de ordine al bonurilor reproduse mai devreme 
  long   _cntAtentionari;       // cate atentionari exista
  String _dataBonPrecedent;     // data ultimului bon fiscal
  String _idBonPrecedent;       // idBon ultimului bon fiscal
  /**
   * Key list kept for the uniqueness of payment type plus currency pairs; initialization empties
   * it for each message.
   */
  List<String> _unicitateTipPlataMoneda = new ArrayList<String> (); // lista de identificatori unici pentru tip plata + moneda plata

  String _dataPrimBon;

  // atributele obiectului mesaj fiscal
  
  String _idM;
  /**
   * For every attribute group below, the String field holds the raw text, the _f field holds the
   * parsed numeric value where one exists, and the _ok flag records whether validation accepted
   * it. The identifier checks can turn a flag back to false.
   */
  boolean _idM_ok;
  String _an;
  long _an_f;
  boolean _an_ok;
  String _luna;
  long _luna_f;
  boolean _luna_ok;
  String _cif;
  long _cif_f;
  boolean _cif_ok;

  String _nui;
  boolean _nui_ok;
  
  String _idData;
  String _idZ;          // se preia din identificatorul mesaj
  long _idZ_f;
  String _idR;
  boolean _idR_ok;
  
  /**
   * Characters 10 to 24 of idR in compact yyyyMMddHHmmss form. Later date checks compare it as a
   * string, which orders correctly because the width is fixed.
   */
  String _idDataZ;       // extras din _idR
  /**
   * Date built from _idDataZ. It stays null when idR fails before that point, and the dataF check
   * in aggregation is then skipped.
   */
  Date _idDataZ_f;
  String _nrAv;
  long _nrAv_f;
  boolean _nrAv_ok;
  String _nrB;
  long _nrB_f;
  boolean _nrB_ok;
  String _totB;
  double _totB_f;
  boolean _totB_ok;
  
  String _nrBC;
  long _nrBC_f;
  boolean _nrBC_ok;
  String _totBC;
  double _totBC_f;
  boolean _totBC_ok;

  String _nrA;
  long _nrA_f;
  boolean _nrA_ok;
  String _totA;
  double _totA_f;
  boolean _totA_ok;
  
  String _nrR;
  long _nrR_f;
  boolean _nrR_ok;
  String _totR;
  double _totR_f;
  boolean _totR_ok;
  
  String _nrM;
  long _nrM_f;
  boolean _nrM_ok;
  String _totM;
  double _totM_f;
  boolean _totM_ok;
  
  String _totTva;
  double _totTva_f;
  boolean _totTva_ok;
  String _totTvaC;
  double _totTvaC_f;
  boolean _totTvaC_ok;
  
  String _totTaxe;
  double _totTaxe_f;
  boolean _totTaxe_ok;
  String _totNet;
  double _totNet_f;
  boolean _totNet_ok;
  
  String _sume_serv_in;
  double _sume_serv_in_f;
  boolean _sume_serv_in_ok;
  String _sume_serv_out;
  double _sume_serv_out_f;
  boolean _sume_serv_out_ok;
  String _monRef;
  boolean _monRef_ok;
  
  String _data;
  boolean _data_ok;
  
  String _nrBMe;
  long _nrBMe_f;
  boolean _nrBMe_ok;
  String _dataI;
  boolean _dataI_ok;
  String _dataF;
  boolean _dataF_ok;
  String _tipE;
  long _tipE_f;
  boolean _tipE_ok;

  /**
   * Static, so it is shared by all instances. Each successful validareTimeStamp call overwrites
   * it, so a reader must capture it before the next call.
   */
  public static Date _timeStamp;                  // ultima data validata de validareTimeStamp
  /**
   * Static, and overwritten by each successful validareDataCompacta call, including the calls made
   * from verificariIdM and verificariIdZ.
   */
  public static Date _timeStampDinCompact;        // ultima data validata de validareDataCompacta

  /**
   * The validator supplies the attribute cursor, error sink and counters used throughout;
   * TAG_COUNT tells the parent how many tag codes exist.
   */
  public Msj (ValidatorImpl validator, DataObjectRoot parent)
  { super (validator, parent, TAG_COUNT);
  }

  /****************************** VERIFICARI DE TAG **********************************/
  /**                                                                                  */
  /**                     SUBPROGRAME DE VERIFICARE DE TAG                            */
  /**                                                                                  */

  public void checkTag (int codTag)
  { 
    // For each tag, startValidation is called, then attributes are read in document order, each
    // followed at once by reading _integerValue, _realValue and _attributeOK. Those validator
    // fields are overwritten by the next read, so the copies must come right after each call.
    switch (codTag)
    { case ID_INT_MSJ:
      { startValidation (codTag);
        // The error identifier is not known until idM is parsed, so errors raised meanwhile are
        // held back. exitDeferredError then releases them with the Z number filled in.
        _validator.initDeferredError (_idMask);
        _idM = _validator.nextAttribute ("idM", 28, 4, 1);
        _idM_ok = _validator._attributeOK;
        _an  = _validator.nextAttribute ("an", 0, 1, 2);
        _an_f = _validator._integerValue;
        _an_ok = _validator._attributeOK;
        _luna  = _validator.nextAttribute ("luna", 0, 1, 2);
        _luna_f = _validator._integerValue;
        _luna_ok = _validator._attributeOK;

        verificariIdM ();  // analiza constituientilor codului idM
        // verificariIdM leaves _idZ null when idM is invalid or not 28 characters long; the raw
        // idM then labels the errors.
        if (_idZ == null) _idZ = _idM;
        _validator.exitDeferredError (new Object[] {_idZ});
        _validator.setIdError (_validator.fillParams (_idMask, new Object[] {_idZ}));

        // In value-extraction mode only the identifier fields are needed, so cif is not read and
        // endValidation is not called.
        if (_validator._extractValuesFlag == 1) break;

        _cif  = _validator.nextAttribute ("cif", 0, 1, 2);
        _cif_f = _validator._integerValue;
        _cif_ok = _validator._attributeOK;
     
        endValidation (codTag);
        break;
      }
      case ID_INT_RB:
      { startValidation (codTag);
        _idR = _validator.nextAttribute ("idR", 28, 4, 1);
        _idR_ok = _validator._attributeOK;
        // nrAv is read within the bounds DECConst.LONG_0 and DECConst.LONG_3. The count attributes
        // below use LONG_0 and LONG_10, and the amounts are read through nextAttributeDblPattern
        // with the same arguments each time.
        _nrAv = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_3, "nrAv", 0, 1, 1);
        _nrAv_f  = _validator._integerValue;
        _nrAv_ok = _validator._attributeOK;
        _nrB = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrB", 0, 1, 1);
        _nrB_f  = _validator._integerValue;
        _nrB_ok = _validator._attributeOK;
        _totB = _validator.nextAttributeDblPattern (0.0d, null, 20, 2, "totB", 1);
        _totB_f  = _validator._realValue;
        _totB_ok = _validator._attributeOK;
        
        _nrBC = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrBC", 0, 1, 1);
        _nrBC_f  = _validator._integerValue;
        _nrBC_ok = _validator._attributeOK;
        _totBC = _validator.nextAttributeDblPattern (0.0d, null, 20, 2, "totBC", 1);
        _totBC_f  = _validator._realValue;
        _totBC_ok = _validator._attributeOK;
        
        _nrA = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrA", 0, 1, 1);
        _nrA_f  = _validator._integerValue;
        _nrA_ok = _validator._attributeOK;
        _totA = _validator.nextAttributeDblPattern (0.0d, null, 20, 2, "totA", 1);
        _totA_f  = _validator._realValue;
        _totA_ok = _validator._attributeOK;
        
        _nrR = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrR", 0, 1, 1);
        _nrR_f  = _validator._integerValue;
        _nrR_ok = _validator._attributeOK;
        _totR = _validator.nextAttributeDblPattern (0.0d, null, 20, 2, "totR", 1);
        _totR_f  = _validator._realValue;
        _totR_ok = _validator._attributeOK;
        
        _nrM = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrM", 0, 1, 1);
        _nrM_f  = _validator._integerValue;
        _nrM_ok = _validator._attributeOK;
        _totM = _validator.nextAttributeDblPattern (0.0d, null, 20, 2, "totM", 1);
        _totM_f  = _validator._realValue;
        _totM_ok = _validator._attributeOK;
        
        _totTva = _validator.nextAttributeDblPattern (0.0d, null, 20, 2, "totTva", 1);
        _totTva_f  = _validator._realValue;
        _totTva_ok = _validator._attributeOK;
        _totTvaC = _validator.nextAttributeDblPattern (0.0d, null, 20, 2, "totTvaC", 1);
        _totTvaC_f  = _validator._realValue;
        _totTvaC_ok = _validator._attributeOK;
        
        _totTaxe = _validator.nextAttributeDblPattern (0.0d, null, 20, 2, "totTaxe", 1);
        _totTaxe_f  = _validator._realValue;
        _totTaxe_ok = _validator._attributeOK;
        _totNet = _validator.nextAttributeDblPattern (0.0d, null, 20, 2, "totNet", 1);
        _totNet_f  = _validator._realValue;
        _totNet_ok = _validator._attributeOK;
        
        _sume_serv_in = _validator.nextAttributeDblPattern (0.0d, null, 20, 2, "sume_serv_in", 1);
        _sume_serv_in_f  = _validator._realValue;
        _sume_serv_in_ok = _validator._attributeOK;
        _sume_serv_out = _validator.nextAttributeDblPattern (0.0d, null, 20, 2, "sume_serv_out", 1);
        _sume_serv_out_f  = _validator._realValue;
        _sume_serv_out_ok = _validator._attributeOK;
        
        // monRef must belong to _params._listaMonede. In aggregation it is also compared with
        // "RON" when the AMEF type is "U".
        _monRef  = _validator.nextAttributeInList (_params._listaMonede, "monRef", 3, 4, 1);
        _monRef_ok = _validator._attributeOK;
        
        // Must run after idR has been read and after the message tag has set _nui and _idZ_f,
        // since idR is checked against both.
        verificariIdZ ();  // analiza elementelor care vin din "idR"
        // Snapshot of the receipt rate bit set as it stands once the Z report header has been
        // checked.
        _contorizareCoteB2[0] = _contorizareCoteB[0];
        _contorizareCoteB2[1] = _contorizareCoteB[1];

        endValidation (codTag);
        break;
      }
      case ID_INT_AV:
      { startValidation (codTag);
        _data  = _validator.nextAttribute ("data", 19, 4, 1);
        _data_ok = _validator._attributeOK;
        
        endValidation (codTag);
        break;
      }
      case ID_INT_ME:
      { startValidation (codTag);
        // Reads the attribute named "nrB", but stores it in its own fields so the rB header's _nrB
        // is left unchanged.
        _nrBMe = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrB", 0, 1, 1);
        _nrBMe_f  = _validator._integerValue;
        _nrBMe_ok = _validator._attributeOK;
        
        endValidation (codTag);
        break;
      }
      case ID_INT_EV:
      { startValidation (codTag);
        _dataI = _validator.nextAttribute ("dataI", 19, 4, 1);
        _dataI_ok = _validator._attributeOK;
        _dataF = _validator.nextAttribute ("dataF", 19, 4, 1);
        _dataF_ok = _validator._attributeOK;
        // tipE must be in _params._tipEveniment, and its numeric value is taken from
        // _integerValue.
        _tipE  = _validator.nextAttributeInList (_params._tipEveniment, "tipE", 0, 1, 1);
        _tipE_f = _validator._integerValue;
        _tipE_ok = _validator._attributeOK;

        endValidation (codTag);
        break;
      }
    }

  }
  
  /*****  verificari concepte in contextul datelor din restul declaratiei A 4200  *********/
  /**                                                                                     */
  /*****                   VERIFICARI CONCEPTE                                            */
  /**                                                                                     */

  private void verificariIdM ()
  {
    // Skips all derived checks when idM was already rejected. _nui, _idZ and _idData then stay
    // null, and later steps test for that.
    if (_idM_ok == false)
      return;

    // Stored for use outside this method; nothing else in this class reads it.
    _a4200DecId = _validator._info.getValueP ("a4200DecId");

    // The fixed layout is 10 characters of NUI, 14 of compact date-time, then 4 of Z number. Every
    // substring below relies on this length, so the method stops here when it is wrong.
    if (_idM.length() != 28)
    { _validator.addError (1, "R2.1", "", 
           _validator.fillParams ("Identificatorul mesaj trebuie sa aiba structura 'NNNNNNNNNNAAAALLZZHHMMSSRRRR' (28 caractere): @0@", 
                                  new Object[] {_idM}));
      _idM_ok = false;
      return;
    }

    // The full message identifier is kept so the R14.5 message can name the last receipt.
    _idBonPrecedent = _idM;
    _nui = _idM.substring (0, 10);
    // The NUI in the identifier must match the "nui" value from the declaration info. A mismatch
    // clears both _idM_ok and _nui_ok.
    if (_nui.equals (_validator._info.getValueP ("nui")) == false)
    { _validator.addError (1, "R2.2", "", 
           _validator.fillParams ("NUI din identificatorul mesaj (@0@) trebuie sa fie acelasi cu cel din declaratia master " +
                                  "A4200" +
                                  " (@1@)", 
                                  new Object[] {_nui, _validator._info.getValueP ("nui")}));
      _idM_ok = false;
      _nui_ok = false;
    }
    else
      _nui_ok = true;

    // For an idM whose characters 10 to 28 are "201903150830000042", _idData is "20190315083000",
    // _an is "2019", _luna is "03" and _idZ is "0042", which parses to 42.
    _idData = _idM.substring (10, 24);

    _idZ = _idM.substring (24, 28);
    // These overwrite the an and luna attribute values read by checkTag with the values taken from
    // inside idM; _an_f and _luna_f are reparsed below.
    _an = _idM.substring (10, 14);
    _luna = _idM.substring (14, 16);

    // Bounds for the Z number, read from the info values "minZ" and "maxZ" and applied
    // inclusively.
    long idMin = Long.parseLong (_validator._info.getValueP ("minZ"));
    long idMax = Long.parseLong (_validator._info.getValueP ("maxZ"));

    // Each block below catches its own parse failure, so one bad component does not stop the later
    // checks. Every failure clears _idM_ok.
    try                                         // verifica idZ
    { _idZ_f = Long.parseLong (_idZ);
      if (_idZ_f > idMax || _idZ_f < idMin)
      { _validator.addError (1, "R2.3", "",
             _validator.fillParams ("ID raport Z (@1@) din identificatorul mesaj (@0@) nu se afla in limitele indicate " +
                                    "in anvelopa " +
                                    "A4200" +
                                    " (@2@ - @3@)",
                                    new Object[] {_idM, _idZ, _validator._info.getValueP ("minZ"), _validator._info.getValueP ("maxZ")}));
        _idM_ok = false;
      }
    }
    catch (Throwable ex)
    { _validator.addError (1, "R2.4", "", 
             _validator.fillParams ("ID raport Z (@1@) din identificatorul mesaj (@0@) este nenumeric",
                                    new Object[] {_idM, _idZ}));
       _idM_ok = false;
     }

    try                                         // verifica an
    { _an_f = Long.parseLong (_an);
      // The year must be between 2018 and 2100 inclusive; the month check that follows accepts 1
      // to 12.
      if (_an_f < 2018L || _an_f > 2100L)
      { _validator.addError (1, "R2.5", "", 
               _validator.fillParams ("Anul (@1@) din identificatorul mesaj (@0@) trebuie sa fie intre 2018 si 2100",
                                      new Object[] {_idM, _an}));
        _idM_ok = false;
      }
    }
    catch (Throwable ex)
    { _validator.addError (1, "R2.6", "", 
             _validator.fillParams ("Anul (@1@) din identificatorul mesaj (@0@) este nenumeric",
                                    new Object[] {_idM, _an}));
       _idM_ok = false;
     }

    try                                         // verifica luna
    { _luna_f = Long.parseLong (_luna);
      if (_luna_f < 1L || _luna_f > 12L)
      { _validator.addError (1, "R2.7", "", 
               _validator.fillParams ("Luna (@1@) din identificatorul mesaj (@0@) trebuie sa fie intre 1 si 12",
                                      new Object[] {_idM, _luna}));
        _idM_ok = false;
      }
    }
    catch (Throwable ex)
    { _validator.addError (1, "R2.8", "", 
             _validator.fillParams ("Luna (@1@) din identificatorul mesaj (@0@) este nenumerica",
                                    new Object[] {_idM, _luna}));
       _idM_ok = false;
     }

    String err = null;

    try                                         // verifica Data 
    { 
      // Checks the calendar validity of the embedded date. It also overwrites the static
      // _timeStampDinCompact when the date is valid.
      if ( (err = validareDataCompacta   (_idData)) != null)  // idData este in format compact
      { _validator.addError (1, "R2.11", "", 
               _validator.fillParams ("Data din identificatorul mesaj (@0@) are componente nenumerice sau eronate (@1@). Contactati distribuitorul.",
                                      new Object[] {_idM, err}));
        _idM_ok = false;
      }
      else if ( _idData.compareTo (_validator._dataCertificatNUI) < 0 )
      { if (_validator.suntPeServer())
        { _validator.addError (1, "R2.12", "", 
                 _validator.fillParams ("Data din identificatorul mesaj (@0@) este anterioara datei din certificatul " +
                                        "de obtinere a NUI (@1@). " +
                                        "Contactati distribuitorul sau tehnicianul de service.",
                                        new Object[] {_idM, _validator._dataCertificatNUI}), 
                                        0);
        }
        else 
          _validator.addError (1, "R2.12", "", 
                 _validator.fillParams ("Data din identificatorul mesaj (@0@) este anterioara datei primei autorizari: " +
                                        "20180524. " +
                                        "Contactati distribuitorul sau tehnicianul de service.",
                                        new Object[] {_idM}), 
                                        0);
        _cntAtentionari ++;
      }

      // This runs even when the compact-date check above failed, as a separate lower bound of 1
      // May 2018.
      if ( _idData.compareTo ("20180501000000") < 0)
      { _validator.addError (1, "R2.9", "", 
               _validator.fillParams ("data din identificatorul mesaj (@0@) nu trebuie sa fie anterioara 2018-5-1",
                                      new Object[] {_idM}));
        _idM_ok = false;
      }
      // Seeds the last-receipt date with the message date; the rB check compares the Z date
      // against it.
      _dataBonPrecedent = _idData;            // reseteaza data ultimului bon
    }
    catch (Throwable ex)
    { _validator.addError (1, "R2.10", "", 
             _validator.fillParams ("Data din identificatorul mesaj (@0@) are componente nenumerice sau eronate. Contactati distribuitorul.",
                                    new Object[] {_idM}));
       _idM_ok = false;
     }

  }

  // analiza elementelor care vin din "idR"
  
  private void verificariIdZ ()
  {
    // Mirrors verificariIdM for the Z report identifier, which has the same 28-character layout.
    // Here the checks are consistency with idM rather than range checks.
    if (_idR_ok == false)
      return;

    if (_idR.length() != 28)
    { _validator.addError (1, "R14.1", "", 
        _validator.fillParams ("Identificatorul raportului Z trebuie sa aiba structura 'NNNNNNNNNNAAAALLZZHHMMSSRRRR' (28 caractere): @0@", 
                               new Object[] {_idR}));
        _idR_ok = false;
        return;
      }
    
    String nui = _idR.substring (0, 10);
    // Skipped when _nui is null, which happens when idM never reached the NUI extraction.
    if (_nui != null && _nui.equals (nui) == false)
    { _validator.addError (1, "R14.2", "", 
        _validator.fillParams ("NUI din identificatorul mesaj (@0@) trebuie sa fie acelasi cu cel din identificatorul raportului Z (@1@)", 
                               new Object[] {_nui, nui}));
        _idR_ok = false;
    }

    _idDataZ = _idR.substring (10, 24);
    String idZ = _idR.substring (24, 28);
 
    long idZ_f = 0;
    try                                         // verifica idZ
    { idZ_f = Long.parseLong (idZ);
      // _idZ_f stays 0 if idM was invalid, so a valid nonzero idR Z number is then reported as
      // different.
      if (idZ_f != _idZ_f)
      { _validator.addError (1, "R14.3", "",
             _validator.fillParams ("ID raport Z din identificatorul mesaj (@0@) este diferit de ID raportZ (@1@)",
                                    new Object[] {_idZ, idZ}));
        _idR_ok = false;
      }
    }
    catch (Throwable ex)
    { _validator.addError (1, "R14.4", "", 
             _validator.fillParams ("ID raport Z (@0@) din identificatorul raportului idR (@1@) este nenumeric",
                                    new Object[] {idZ, _idR}));
       _idR_ok = false;
     }

    String err = null;
    try                                         // verifica Data raportului Z
    { 
      // The Date is built before the calendar check. Only a non-numeric field throws here, which
      // leads to R14.6; out-of-range values are left to validareDataCompacta below.
      _idDataZ_f = new Date (
        Integer.parseInt (_idR.substring (10, 14)) - 1900,
        Integer.parseInt (_idR.substring (14, 16)) - 1,
        Integer.parseInt (_idR.substring (16, 18)) ,
        Integer.parseInt (_idR.substring (18, 20)),
        Integer.parseInt (_idR.substring (20, 22)) ,
        Integer.parseInt (_idR.substring (22, 24)));
      
      if (  (err = validareDataCompacta   (_idDataZ)) != null)  // idData este in format compact
      { _validator.addError (1, "R14.7", "", 
                               _validator.fillParams ("Data din identificatorul raportului Z (@0@) are componente nenumerice sau eronate (@1@). Contactati distribuitorul.",
                               new Object[] {_idR, err}));
        _idR_ok = false;
      }
      else if ( _idDataZ.compareTo (_validator._dataCertificatNUI) < 0 )
      { if (_validator.suntPeServer())
        { _validator.addError (1, "R14.8", "", 
                 _validator.fillParams ("Data din identificatorul raportului Z (@0@) este anterioara datei din certificatul " +
                                        "de obtinere a NUI (@1@). " +
                                        "Contactati distribuitorul sau tehnicianul de service.",
                                        new Object[] {_idR, _validator._dataCertificatNUI}),
                                        0);
        }
        else 
          _validator.addError (1, "R14.8", "", 
                 _validator.fillParams ("Data din identificatorul raportului Z (@0@) este anterioara datei primei autorizari: " +
                                        "20180524. " +
                                        "Contactati distribuitorul sau tehnicianul de service.",
                                        new Object[] {_idR}), 
                                        0);
        _cntAtentionari ++;
      }
      
      // Only applies when the validator has counted at least one receipt. The Z date must not be
      // earlier than _dataBonPrecedent, and a violation is a warning that also clears _idR_ok.
      if (_validator._cntBon > 0)
        if (_idDataZ.compareTo (_dataBonPrecedent) < 0)
        { _validator.addError (1, "R14.5", "", 
                 _validator.fillParams ("data din identificatorul raportului Z (@0@) nu trebuie sa fie anterioara datei din identificatorul "+
                                        "ultimului bon fiscal (@1@). Sesizati eroarea distribuitorului. " +
                                        "In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate." ,
                                        new Object[] {_idR, _idBonPrecedent}), 
                                        0);
          _cntAtentionari ++;
          _idR_ok = false;
        }
    }
    catch (Throwable ex)
    { _validator.addError (1, "R14.6", "", 
             _validator.fillParams ("Data din identificatorul raportului Z (@0@) are componente nenumerice sau eronate. " +
                                    "Contactati distribuitorul.",
                                    new Object[] {_idR}));
       _idR_ok = false;
     }
  }
  /** sfarsitul verificarilor de concept  */
  
  /**----------------------------------------------------------------------------------------------------------------*/
  /**                                                                                                                 */
  /**                               verificarile de reprezentare                                                      */
  /**                                                                                                                 */

  public void aggregation (int codTag)
  { int i;
    // text1 and text2 hold error texts or the rate list for messages; mask is the single-bit probe
    // used when listing rates.
    String text1 = null;
    String text2 = null;
    long   mask = 0;
    Date dataI;

    switch (codTag)
    { case ID_INT_MSJ:
      { if (_contorizareCoteB[0] != 0 || _contorizareCoteB[1] != 0) // sunt cote in bonuri contorizate care nu apar in raportul Z
        { text1 = "";
          for (i = 0; i < 128; i++)
          { mask = 1L << (i % 64);
            if ( (_contorizareCoteB[i / 64] & mask) != 0)
              { if (text1.length() != 0) text1 += ", ";
              text1 += Integer.toString (i);
            }
          }
          _validator.addError (1, "R38", "",
                                 _validator.fillParams ("Eroare: urmatoarele cote care apar in bonuri nu apar in cotele rezumative ale "  +
                                                        "raportului Z: @0@",
                                                        new Object[] {text1}));
        }
        
        // Section counts accumulated by the validator must equal the declared rB.nrAv and rB.nrB
        // values.
        if (_nrAv_f != _validator._cntAv)
            _validator.addError (1, "R15", "", _validator.fillParams ("Numarul de sectiuni av (@0@) trebuie sa fie egal cu valoarea atributului rB.nrAv (@1@)",
                                 new Object[] {Long.toString (_validator._cntAv), _nrAv}));

        if (_nrB_f != _validator._cntBon)
            _validator.addError (1, "R16", "", _validator.fillParams ("Numarul de sectiuni bon (@0@) trebuie sa fie egal cu valoarea atributului rB.nrB (@1@)",
                                 new Object[] {Long.toString (_validator._cntBon), _nrB}));
        break;
      }  
      case ID_INT_RB:
      { 
        // This check only applies when the "tipAMEF" info value is "U".
        text1 = _validator._info.getValueP ("tipAMEF");
        if (text1.equals ("U") == true) 
        { if (_monRef.equals ("RON") == false)
            _validator.addError (1, "R32", "", 
               _validator.fillParams ("Daca tipul AMEF in documentul A4200 este '" + 
                                      "U" + 
                                      "' atunci atributul monRef (@0@) trebuie sa fie egal cu '" +
                                      "RON" + 
                                      "'",
                                      new Object[] {_monRef}));
        }
        
        break;
      }
      case ID_INT_AV:
      { 
        // The av data attribute must be a valid dd.mm.yyyy hh:mm:ss timestamp.
        text1 = validareTimeStamp (_data);
        if (text1 != null) 
        { _validator.addError (1, "R32", "", 
             _validator.fillParams ("Atributul data (@0@) este incorect: @1@", new Object[] {_data, text1}));
        }
        
        break;
      }

      case ID_INT_EV:
      { text1 = validareTimeStamp (_dataI);
        if (text1 != null) 
        { _validator.addError (1, "R50.1", "", 
             _validator.fillParams ("Atributul dataI (@0@) este incorect: @1@. " +
                                    "Sesizati eroarea distribuitorului. " +
                                    "In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", 
                                    new Object[] {_dataI, text1}),
                                    0);
          _cntAtentionari ++;
          _dataI = null;
        }
        // The dataF validation below overwrites the static _timeStamp, so the parsed dataI must be
        // captured now. If dataI failed, this holds an older value, but it is only used when both
        // dates are valid.
        dataI = _timeStamp;   // data rezultata din validarea lui dataI

        text2 = validareTimeStamp (_dataF);
        if (text2 != null) 
        { _validator.addError (1, "R51.1", "", 
             _validator.fillParams ("Atributul dataF (@0@) este incorect: @1@. " +
                                    "Sesizati eroarea distribuitorului. " +
                                    "In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", 
                                    new Object[] {_dataF, text2}),
                                    0);
          _cntAtentionari ++;
          _dataF = null;
        }
        
        // At this point _timeStamp holds the parsed dataF. The first test requires dataI not to be
        // after dataF. The second requires dataF not to be after the Z report date, and it only
        // runs when that date was parsed.
        if (text1 == null && text2 == null) // daca ambele elemente sunt corecte
        { if (_timeStamp.before (dataI))
          { _validator.addError (1, "R51.2", "", 
               _validator.fillParams ("Atributul dataI (@0@) trebuie sa fie anterior lui dataF (@1@). " +
                                      "Sesizati eroarea distribuitorului. " +
                                      "In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", 
                                      new Object[] {_dataI, _dataF}),
                                      0);
            _cntAtentionari ++;
          }
          
          if (_idDataZ_f != null)
            if (_idDataZ_f.before (_timeStamp))
            { _validator.addError (1, "R51.3", "", 
                 _validator.fillParams ("Atributul dataF (@0@) trebuie sa fie anterior datei din idR (@1@). " +
                                        "Sesizati eroarea distribuitorului. " +
                                        "In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", 
                                        new Object[] {_dataF, _idR}),
                                        0);
              _cntAtentionari ++;
            }
        }
        
        break;
      }
    }
  }

  /****************************************************/
  /*************  validare timestamp **** ************/
  /****************************************************/

  public static String validareTimeStamp (String timeStamp)
  { 
    // Returns null on success and a short reason otherwise. Checks are ordered length, parse by
    // Validator._dateFormat, separators, numeric fields, then ranges, so the first failure decides
    // the text.
    if (timeStamp.length() != 19)
      { return "lungime diferita de 19";}

    //          dd.mm.yyyy hh:mm:ss
    // pozitii: 01 34 6789 01 34 67
    try
    { Validator._dateFormat.parse (timeStamp);
    }
    catch (Throwable ex)
    { return "data calendaristica incorecta"; }

    // Separators are checked at fixed offsets: '.' at 2 and 5, a space at 10, and ':' at 13 and
    // 16.
    if (timeStamp.substring (2, 3).equals (".") == false ||
        timeStamp.substring (5, 6).equals (".") == false ||
        timeStamp.substring (13, 14).equals (":") == false ||
        timeStamp.substring (16, 17).equals (":") == false ||
        timeStamp.substring (10, 11).equals (" ") == false
       )
    { return "semne punctuatie incorect plasate"; }
  
    int zi = 0;
    int luna = 0;
    int an = 0;
    int hh = 0;
    int mi = 0;
    int ss = 0;
    // Tracks which field is being parsed so a NumberFormatException can name it in the returned
    // message.
    String constituent = "zi";
        
    try
    { zi = Integer.parseInt (timeStamp.substring (0, 2));
      // The month is stored zero-based and the year relative to 1900, as analizaData and the Date
      // constructor expect.
      constituent = "luna";  luna = Integer.parseInt (timeStamp.substring (3, 5)) - 1; // lunile incep de la 0
      constituent = "an";    an = Integer.parseInt (timeStamp.substring (6, 10)) - 1900;
      constituent = "ora";   hh = Integer.parseInt (timeStamp.substring (11, 13));
      constituent = "minut"; mi = Integer.parseInt (timeStamp.substring (14, 16));
      constituent = "secunda"; ss = Integer.parseInt (timeStamp.substring (17, 19));
        
      String err;
      if ( (err = analizaData (an, luna, zi, hh, mi, ss)) != null)
        return err;
      // The static is only updated after every range check has passed.
      _timeStamp = new Date (an, luna, zi, hh, mi, ss);
    }
    catch (Throwable ex)
    { return "element data nenumeric (" + constituent +")";}
      
    return null;
  }
  
  
  /**
   * February is listed with 29 days; analizaData applies the leap-year rule to day 29.
   */
  private static int _zileInLuna[] =
  { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
  };
  
  // an este relativ la 1900, luna incepe de la 0
  private static String analizaData (int an, int luna, int zi, int hh, int mi, int ss)
  { if (an < 0 || an > 200)
      return "an incorect (" + Integer.toString (an + 1900) + ")";
    // The year must be 0 to 200 relative to 1900, that is 1900 to 2100. The month must be 0 to 11.
    if (luna < 0 || luna > 11)
      return "luna incorecta (" + Integer.toString (luna + 1) + ")";
    // Day 29 of February is refused in non-leap years. For example, an = 118 gives 2018, where
    // 2018 % 4 = 2, so "zi incorecta (29)" is returned. An = 200 gives 2100, which is divisible by
    // 100 but not by 400, so that day is refused too.
    if (zi <= 0 || 
        zi > _zileInLuna[luna] ||
        (luna == 1 && zi > 28 && ( ((an + 1900) % 4 != 0) ||
                                   (((an + 1900) % 100 == 0) && ((an + 1900) % 400 != 0))))
       )
      return "zi incorecta (" + Integer.toString (zi) + ")";
    if (hh < 0 || hh > 23)
      return "ora incorecta (" + Integer.toString (hh) + ")";
    if (mi < 0 || mi > 59)
      return "minut incorect (" + Integer.toString (mi) + ")";
    if (ss < 0 || ss > 59)
      return "secunda incorecta (" + Integer.toString (ss) + ")";
    
    return null;
  
  }
  
  /****************************************************/
  /*************  validare timestamp compact **** *****/
  /****************************************************/

  public static String validareDataCompacta (String timeStamp)
  { 
    // Same contract as validareTimeStamp but for yyyyMMddHHmmss. There is no separator step, and
    // Validator._dateFormatCompact must accept the string first.
    if (timeStamp.length() != 14)
      { return "lungime diferita de 14";}

    //          yyyy mm dd hh mm ss
    // pozitii: 0123 45 67 89 01 23
    try
    { Validator._dateFormatCompact.parse (timeStamp);
    }
    catch (Throwable ex)
    { return "data calendaristica incorecta"; }
  
    int zi = 0;
    int luna = 0;
    int an = 0;
    int hh = 0;
    int mi = 0;
    int ss = 0;
    String constituent = "zi";
        
    try
    { 
      // For example, "20230431100000" gives zi = 31, luna = 3 and an = 123. _zileInLuna[3] is 30,
      // so the method returns "zi incorecta (31)".
      zi = Integer.parseInt (timeStamp.substring (6, 8));
      constituent = "luna";  luna = Integer.parseInt (timeStamp.substring (4, 6)) - 1; // lunile incep de la 0
      constituent = "an";    an = Integer.parseInt (timeStamp.substring (0, 4)) - 1900;
      constituent = "ora";   hh = Integer.parseInt (timeStamp.substring (8, 10));
      constituent = "minut"; mi = Integer.parseInt (timeStamp.substring (10, 12));
      constituent = "secunda"; ss = Integer.parseInt (timeStamp.substring (12, 14));
        
      String err;
      if ( (err = analizaData (an, luna, zi, hh, mi, ss)) != null)
        return err;
      // Written on every valid compact date, including those checked by verificariIdM and
      // verificariIdZ.
      _timeStampDinCompact = new Date (an, luna, zi, hh, mi, ss);
    }
    catch (Throwable ex)
    { return "element data nenumeric (" + constituent +")";}
      
    return null;
  }
  
  /*****************  reinitializare ******************************************/    

  public void initialization()
  { 

    // Clears the per-message state so values from one message do not leak into the next. The
    // static timestamps are not touched here.
    _idM = null;            // valoarea atributului idM
    _idM_ok = false;        // true daca atributul idM este OK

    _an = null;             // valoarea atributului an
    _an_f = 0;              // vezi _an
    _an_ok = false;         // true daca atributul an este OK

    _luna = null;             // valoarea atributului luna
    _luna_f = 0;              // vezi _luna
    _luna_ok = false;         // true daca atributul luna este OK

    _cif = null;             // valoarea atributului cif
    _cif_f = 0;              // vezi _cif
    _cif_ok = false;         // true daca atributul cif este OK

    _nui = null;
    _nui_ok = false;
    
    _idData = null;
    
    _idZ = null;            // ID raport Z din identificatorul mesaj
    _idZ_f = 0;             // valoarea in format numeric 
    
    _idR = null;            // valoarea atributului idR
    _idR_ok = false;

    _nrAv = null;           // valoarea atributului nrAv 
    _nrAv_f = 0;            // in format numeric
    _nrAv_ok = false;

    _nrB = null;            // valoarea atributului nrB
    _nrB_f = 0;            // in format numeric
    _nrB_ok = false;

    _totB = null;            // valoarea atributului totB
    _totB_f = 0;            // in format numeric
    _totB_ok = false;
    
    _nrBC = null;            // valoarea atributului nrBC
    _nrBC_f = 0;            // in format numeric
    _nrBC_ok = false;
    
    _totBC = null;            // valoarea atributului totBC
    _totBC_f = 0;            // in format numeric
    _totBC_ok = false;
    
    _nrA = null;            // valoarea atributului nrA 
    _nrA_f = 0;            // in format numeric
    _nrA_ok = false;

    _totA = null;            // valoarea atributului totA
    _totA_f = 0;            // in format numeric
    _totA_ok = false;
    
    _nrR = null;            // valoarea atributului nrR
    _nrR_f = 0;            // in format numeric
    _nrR_ok = false;

    _totR = null;            // valoarea atributului totR
    _totR_f = 0;            // in format numeric
    _totR_ok = false;
    
    _nrM = null;            // valoarea atributului nrM
    _nrM_f = 0;            // in format numeric
    _nrM_ok = false;

    _totM = null;            // valoarea atributului totM
    _totM_f = 0;            // in format numeric
    _totM_ok = false;
    
    _totTva = null;            // valoarea atributului totTva
    _totTva_f = 0;            // in format numeric
    _totTva_ok = false;
    
    _totTvaC = null;            // valoarea atributului totTvaC
    _totTvaC_f = 0;            // in format numeric
    _totTvaC_ok = false;
    
    _totTaxe = null;            // valoarea atributului totTaxe
    _totTaxe_f = 0;            // in format numeric
    _totTaxe_ok = false;
    
    _totNet = null;            // valoarea atributului totNet
    _totNet_f = 0;            // in format numeric
    _totNet_ok = false;
    
    _sume_serv_in = null;            // valoarea atributului sume_serv_in
    _sume_serv_in_f = 0;            // in format numeric
    _sume_serv_in_ok = false;

    _sume_serv_out = null;            // valoarea atributului sume_serv_out
    _sume_serv_out_f = 0;            // in format numeric
    _sume_serv_out_ok = false;
    
    _monRef = null;            // valoarea atributului monRef
    _monRef_ok = false;

    _data = null;               // valoarea atributului data
    _data_ok = false;

    _nrBMe = null;              // valoarea atributului nrB in <me>
    _nrBMe_f = 0;            // in format numeric
    _nrBMe_ok = false;
    
    _dataI = null;               // valoarea atributului dataI
    _dataI_ok = false;
    _dataF = null;               // valoarea atributului dataF
    _dataF_ok = false;
    
    _tipE = null;               // valoarea atributului tipE
    _tipE_f = 0;            // in format numeric
    _tipE_ok = false;
    
    // Both bit-set words are cleared so R38 only reports rates seen on this message's receipts.
    _contorizareCoteZ[0] = 0;
    _contorizareCoteZ[1] = 0;
    _contorizareCoteB[0] = 0;
    _contorizareCoteB[1] = 0;
    
    _nrBonPrecedent = 0;
    _unicitateTipPlataMoneda.clear ();
    
    // A null value marks that no last-receipt date has been set yet; verificariIdM sets it again
    // from idM.
    _dataBonPrecedent = null;
    _dataPrimBon = null;
    
    _cntAtentionari = 0;        // cate atentionari exista
  }

}

/*
 * Validates one declaration document tag by tag and, when database writing is enabled, stores its
 * messages, receipts, rates and related records. The constructor registers a tag table, a
 * precedence table and the namespace with the base class. initializareDocument must run before the
 * tag callbacks, because it creates the element handlers they use. On a start tag the handler's
 * initialization and checkTag run; on an end tag its aggregation runs, and counters and inserts
 * follow. In batch mode, receipts and their rate rows are buffered and flushed when the buffer
 * nears capacity and again when msj ends, while finalizareDocument copies the totals into an Info.
 */
package raltalio.v0;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;
import dec.Params;

public class ValidatorImpl extends DECValidatorRoot
{
  /**
   * Set only when msj starts with database writing on, from the batchInsert parameter being "D".
   */
  private boolean _flagBatchInsert;
  /**
   * Buffer of rate rows waiting to be sent as a batch, allocated once and kept across documents.
   */
  private CoteSave _arrayCote[];
  /**
   * Number of filled slots in _arrayCote; rows at index _indCote and above are stale and get
   * overwritten.
   */
  private int _indCote;
  public String _dataCertificatNUI;

  static final String DEC_NAMESPACE = "mfp:anaf:dgti:a4203:declaratie:v1";
  
  // declaratii tagurilor (id tag, min apariti, max aparitii)
  static final int ID_MSJ   = 0;
  static final int ID_BON   = 1;
  static final int ID_COTE  = 2;
  static final int ID_RB = 3;
  static final int ID_PL    = 4;
  static final int ID_COTEZ = 5;
  static final int ID_AV = 6;
  static final int ID_ME = 7;
  static final int ID_EV = 8;
  
  /**
   * Each entry gives the tag name, its id, minimum and maximum occurrences (-1 has no upper limit)
   * and a flag passed through to DECTag.
   */
  private static DECTag _taguri [] = {
    new DECTag("msj", ID_MSJ, 1, 1, true),
    new DECTag("bon", ID_BON, 0, -1, true),
    new DECTag("cote", ID_COTE, 0, -1, false),
    new DECTag("rB", ID_RB, 1, 1, true),
    new DECTag("pl", ID_PL, 0, -1, false),
    new DECTag("coteZ", ID_COTEZ, 0, -1, false),
    new DECTag("av", ID_AV, 0, -1, false),
    new DECTag("mE", ID_ME, 0, 1, true),
    new DECTag("ev", ID_EV, 1, -1, false)
  };
  
  /**
   * Each entry combines two tag ids through an inherited helper, for example startStart(ID_BON,
   * ID_MSJ); the table goes to init together with _taguri.
   */
  private static long _tabelPrecedenta[] = { 
      start(ID_MSJ),
      startStart(ID_BON, ID_MSJ), startEnd(ID_BON, ID_BON),
      startStart(ID_COTE, ID_BON), startEnd(ID_COTE, ID_COTE),
      startStart(ID_RB, ID_MSJ), startEnd(ID_RB, ID_BON),
      startStart(ID_PL, ID_RB), startEnd(ID_PL, ID_PL),
      startStart(ID_COTEZ, ID_RB), startEnd(ID_COTEZ, ID_PL), startEnd(ID_COTEZ, ID_COTEZ),
      startStart(ID_AV, ID_RB), startEnd(ID_AV, ID_PL), startEnd(ID_AV, ID_COTEZ), startEnd(ID_AV, ID_AV),
      startEnd(ID_ME, ID_RB), 
      startStart(ID_EV, ID_ME), startEnd(ID_EV, ID_EV),
      endEnd(ID_MSJ, ID_RB), endEnd(ID_MSJ, ID_ME),
      endStart(ID_BON, ID_BON), endEnd(ID_BON, ID_COTE),
      endStart(ID_COTE, ID_COTE),
      endStart(ID_RB, ID_RB), endEnd(ID_RB, ID_PL), endEnd(ID_RB, ID_COTEZ), endEnd(ID_RB, ID_AV),
      endStart(ID_PL, ID_PL),
      endStart(ID_COTEZ, ID_COTEZ),
      endStart(ID_AV, ID_AV),
      endEnd(ID_ME, ID_EV),
      endStart(ID_EV, ID_EV)
  };
  
  /**
   * Created by getDbAccess; stays null otherwise, and several methods use that null to choose
   * their path.
   */
  private DbAccessImpl _dbObj;
  Msj _msj;
  Bon _bon;
  Cote _cote;
  Pl _pl;
  CoteZ _coteZ;
  
  /**
   * Per-message counters, reset when msj starts; _cntCote is reset per receipt instead.
   */
  int _cntBon;
  int _cntCote;
  int _cntPl;
  int _cntCoteZ;
  int _cntAv;
  boolean _existsBon;
  boolean _existsCote;
  boolean _existsPl;
  boolean _existsCoteZ;
  boolean _existsAv;
  boolean _existsME;
    
  public ValidatorImpl() 
  {
    _dbObj = null;
    _msj = null;
    _bon = null;
    _cote = null;
    _pl = null;
    _coteZ = null;
    init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
  }
  
  /**
   * On the first document the handlers are built, with msj as parent of bon, pl and coteZ, and bon
   * as parent of cote; later documents reuse them and only reload their parameters.
   */
  public void initializareDocument()
  {
    if (_msj == null)
    {
      _msj = new Msj(this, null);
      _bon = new Bon(this, _msj);
      _cote =  new Cote(this, _bon);
      _pl = new Pl(this, _msj);
      _coteZ = new CoteZ(this, _msj);
    }
    else
    {
      _msj.setParams();
      _bon.setParams();
      _cote.setParams();
      _pl.setParams();
      _coteZ.setParams();
    }
    // Keeps the database object on the current declaration id, since one validator handles many
    // documents.
    if (_dbObj != null)
    {
      _dbObj._decId = _info._decId;
    }
    _dataCertificatNUI =  _info.getValueP("dataCertificatNUI");
    setXmlFile(_info.getValueP("xmlFileName"));
    setKeepErrorFile(true);
  }
  
  /**
   * Without a database object the period is monthly, so _perioada also takes the month.
   */
  public void finalizareDocument(Info info)
  {
    info.setValue("idMsj", _msj._idM);
    info.setValue("idZ", adjustString(_msj._idZ));
    info.setValue("cntAtentionari", Long.toString(_msj._cntAtentionari));
    // Reports whether Z was ignored, as "D" or "N".
    if (_dbObj != null)
    {
      info.setValueP("ignoraZ", _dbObj.getFlagIgnoraZ() ? "D":"N");
    }
    else
    {
      info._tipPerioada = "L";      
      info._an = adjustString(_msj._an);
      info._luna = adjustString(_msj._luna);
      info._perioada = adjustString(_msj._luna);
      // A nonzero extract flag stops here, leaving _cif and dateBonuri unset.
      if (_extractValuesFlag != 0)
      {
        return;
      }
      info._cif = adjustString(_msj._cif);
      // Seven pipe-separated fields; a missing first-receipt date becomes an empty field, not the
      // text null.
      info.setValue("dateBonuri", _msj._idZ + "|" + _msj._idData + "|" + _msj._nrB + "|" + _msj._totB + "|" + _msj._nrA 
        + "|" + (_msj._dataPrimBon == null ? "" : _msj._dataPrimBon) + "|" + _msj._idDataZ);
    }
  }

  /**
   * Each call replaces _dbObj, which also makes suntPeServer return true.
   */
  protected DECDbAccessRoot getDbAccess()
  {
    _dbObj = new DbAccessImpl();
    return _dbObj;
  }
  
  public int validareStartTag(int tag)
  {
    switch (tag)
    {
      case ID_MSJ:
      {
        if (_writeDB)
          _dbObj.connectDB2(_info._decId, _option);
        
        if (_writeDB)
        {
          String ignoraZStr = _info.getValueP("ignoraZ");
          // implicit e nevoie sa ignora Z
          boolean ignoraZ = false;
          // A missing ignoraZ parameter counts as "D", so Z is ignored by default.
          if (ignoraZStr == null || ignoraZStr.equals("D"))
          {
            ignoraZ = true;
          }
          _dbObj.setFlagIgnoraZ(ignoraZ);
          
          String batch = Params.getProperty("batchInsert", "N");
          if (batch != null && batch.equals("D"))
          {
            // batch insert in cote
            _flagBatchInsert = true;
            // The buffer size is fixed by the first batch message, so later changes to
            // dimensiuneBatch have no effect.
            if (_arrayCote == null)
            {
              int dimArray = 100;
              try
              {
                // An unparsable value falls back to 100, and values below 100 are raised to it:
                // "50" gives 100, "abc" gives 100, "500" gives 500.
                dimArray = Integer.parseInt(Params.getProperty("dimensiuneBatch", "100"));
              }
              catch (Throwable e)
              {
                dimArray = 100;
              }
              if (dimArray < 100)
                dimArray = 100;
              _arrayCote = new CoteSave[dimArray];
            }
          }
          else
          {
            _flagBatchInsert = false;
          }
          // A new message starts with an empty buffer; anything left from the previous one was
          // already flushed at its msj end tag.
          _indCote = 0;
        }
        _existsBon = false;
        _existsME = false;

        _cntBon = 0;
        _cntPl = 0;
        _cntCoteZ = 0;
        _cntAv = 0;
        _msj.initialization();
        _msj.checkTag(Msj.ID_INT_MSJ);
        // Flag value 1 moves to 2 once a message has started.
        if (_extractValuesFlag == 1)
        {
          _extractValuesFlag = 2;
        }
        if (_writeDB)
        {
          // The message row is inserted here and updated at the msj end tag with the aggregated
          // values.
          _dbObj.insertMsjCon2(_msj);
        }
        break;
      }
      case ID_BON:
      {
        // The rate state is reset per receipt, so _cntCote counts only this receipt's rates.
        _existsBon = true;
        _existsCote = false;
        _cntCote = 0;
        _bon.initialization();
        _bon.checkTag(Bon.ID_INT_BON);
        long tm = System.currentTimeMillis();
        if (_writeDB)
        {
          if (_flagBatchInsert)
          {
            // daca este deja plin => insert propriu zis batch
            if (_indCote + _cote._params._listaCote.length >= _arrayCote.length)
            {
              // Flushes when this receipt's largest possible set of rates may not fit: with 100
              // slots, _indCote 95 and a list of 5, 95+5 >= 100 triggers it. Pending receipts are
              // executed first, then the buffered rates are added and executed.
              tm = System.currentTimeMillis();
              _dbObj.executeBonBatch();
              _dbObj.trace("extern=executeBonBatch", System.currentTimeMillis() - tm);
              for (int i = 0; i < _indCote; i++)
              {
                tm = System.currentTimeMillis();
                if (!_writeDB)
                {
                  break;
                }
                _dbObj.insertCoteBatch(_arrayCote[i], _msj);
                _dbObj.trace("extern=insertCoteBatch", System.currentTimeMillis() - tm);
              }
              tm = System.currentTimeMillis();
              if (_writeDB)
              {
                _dbObj.executeCoteBatch();
              }
              _dbObj.trace("extern=executeCoteBatch", System.currentTimeMillis() - tm);
              _indCote = 0;
            }
            // The receipt joins the batch after any flush, so it is sent with the next one.
            tm = System.currentTimeMillis();
            _dbObj.insertBonBatch(_bon, _msj);
            _dbObj.trace("extern=insertBonBatch", System.currentTimeMillis() - tm);
          }
          else
          {
            _dbObj.insertBon(_bon);
            _dbObj.trace("extern=insertBon", System.currentTimeMillis() - tm);
          }
        }
        break;
      }
      case ID_COTE:
      {
        _existsCote = true;
        _cote.initialization();
        _cote.checkTag(Cote.ID_INT_COTE);        
        if (_writeDB)
        {
            if (_flagBatchInsert)
            {
              // Slots are reused across flushes; the fields are copied because _cote is
              // overwritten by the next cote tag.
              CoteSave coteSave = _arrayCote[_indCote];
              if (coteSave == null)
              {
                _arrayCote[_indCote] = new CoteSave(_cote._idBon, _cote._cota, _cote._tva);
              }
              else
              {
                coteSave._idBon = _cote._idBon;
                coteSave._cota = _cote._cota;
                coteSave._tva = _cote._tva;
              }
              _indCote++;
            }
            else
            {
              _dbObj.insertCote(_cote);
            }
        }
        break;
      }
      // Resets the flags for the pl, coteZ and av groups inside rB.
      case ID_RB:
      {
        _existsPl = false;
        _existsCoteZ = false;
        _existsAv = false;
        // msj check
        _msj.checkTag(Msj.ID_INT_RB);
        break;
      }
      case ID_PL:
      {
        _existsPl = true;
        _pl.initialization();
        _pl.checkTag(Pl.ID_INT_PL);
        if (_writeDB)
        {
          _dbObj.insertPl(_pl);
        }
        break;
      }
      case ID_COTEZ:
      {
        _existsCoteZ = true;
        _coteZ.initialization();
        _coteZ.checkTag(CoteZ.ID_INT_COTEZ);
        if (_writeDB)
        {
          _dbObj.insertCoteZ(_coteZ);
        }
        break;
      }
      case ID_AV:
      {
        _existsAv = true;
        // msj check
        _msj.checkTag(Msj.ID_INT_AV);
        break;
      }
      case ID_ME:
      {
        _existsME = true;
        _msj.checkTag(Msj.ID_INT_ME);
        break;
      }
      case ID_EV:
      {
        // msj check
        _msj.checkTag(Msj.ID_INT_EV);
        break;
      }
    }
    return 0;
  }

  public int validareEndTag(int tag)
  {
    switch (tag)
    {
      case ID_MSJ:
      {
        // Aggregation runs before updateMsjCon2, so the update stores the final totals.
        _msj.aggregation(Msj.ID_INT_MSJ);
        long tm = System.currentTimeMillis();
        if (_writeDB)
        {
          _dbObj.updateMsjCon2(_msj);
          _dbObj.trace("extern:updateMsjCon2", (System.currentTimeMillis() - tm));
        }
        tm = System.currentTimeMillis();
        // Flushes whatever the last receipts left in the batch: receipts first, then the buffered
        // rates; outside batch mode the loop exits on its first pass.
        if (_writeDB && _flagBatchInsert)
        {
          _dbObj.executeBonBatch();
          _dbObj.trace("extern:executeBonBatch", (System.currentTimeMillis() - tm));
        }
        for (int i = 0; i < _indCote; i++)
        {
          tm = System.currentTimeMillis();
          if (!_writeDB || !_flagBatchInsert)
          {
            break;
          }
          _dbObj.insertCoteBatch(_arrayCote[i], _msj);
          _dbObj.trace("extern:insertCoteBatch", System.currentTimeMillis() - tm);
        }
        tm = System.currentTimeMillis();
        if (_writeDB && _flagBatchInsert)
        {
          _dbObj.executeCoteBatch();
          _dbObj.trace("extern:executeCoteBatch", System.currentTimeMillis() - tm);
          _indCote = 0;
        }
        break;
      }
      case ID_BON:
      {
        _bon.aggregation(Bon.ID_INT_BON);
        // Counted at the end tag, after aggregation, so the count covers completed receipts only.
        _cntBon++;
        break;
      }
      case ID_COTE:
      {
        _cote.aggregation(Cote.ID_INT_COTE);
        _cntCote++;
        break;
      }
      case ID_RB:
      {
        _msj.aggregation(Msj.ID_INT_RB);
        break;
      }
      case ID_PL:
      {
        _pl.aggregation(Pl.ID_INT_PL);
        _cntPl++;
        break;
      }
      case ID_COTEZ:
      {
        _coteZ.aggregation(CoteZ.ID_INT_COTEZ);
        _cntCoteZ++;
        break;
      }
      case ID_AV:
      {
        _msj.aggregation(Msj.ID_INT_AV);
        // Inserted after aggregation, so the row holds the aggregated av values; ev below follows
        // the same order.
        if (_writeDB)
        {
          _dbObj.insertAv(_msj);
        }
        _cntAv++;
        break;
      }
      case ID_ME:
      {
        _msj.aggregation(Msj.ID_INT_ME);
        break;
      }
      case ID_EV:
      {
        _msj.aggregation(Msj.ID_INT_EV);
        if (_writeDB)
        {
          _dbObj.insertEv(_msj);
        }
        break;
      }
    }
    return 0;
  }
  
  /**
   * True once getDbAccess has created a database object.
   */
  public boolean suntPeServer()
  {
    if (_dbObj == null)
      return false;
    else
      return true;
  }

  protected void endDeclaratie(int val)
  {
  }
  
  /**
   * Copy of one rate row (receipt id, rate, VAT) held in the batch buffer until it is sent.
   */
  static class CoteSave
  {
    public String _idBon;
    public String _cota;
    public String _tva;
    
    public CoteSave(String idBon, String cota, String tva)
    {
      _idBon = idBon;
      _cota = cota;
      _tva = tva;
    }
  }

}

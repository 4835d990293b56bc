package raltalio.v0;

public class Bon extends DataObjectRoot
{
public static final int TAG_COUNT = 1;
public static final int ID_INT_BON = 0;        // integer ID of tag Bon
String _idB;
boolean _idB_ok;
String _nrC;
boolean _nrC_ok;
String _totB;
double _totB_f;
boolean _totB_ok;
String _totTva;
double _totTva_f;
boolean _totTva_ok;

// internal attributes
String _idDataB;
String _idBon;
long _idBon_f;
	
public Bon(ValidatorImpl validator, DataObjectRoot parent)
{
super(validator, parent, TAG_COUNT);
}

public void checkTag(int codTag)
{
startValidation(codTag);
_idB = _validator.nextAttribute("idB", 32, 4, 1); 
_idB_ok = _validator._attributeOK;

// nrC is read with requirement 2 by default and 1 only when tipAMEF is "A".
int nrCRequired = 2;    
// nrC requirement depends on tipAMEF
if (_validator._info.getValueP("tipAMEF").equals("A"))
    {
	nrCRequired = 1;
    }
_nrC = _validator.nextAttribute("nrC", 10, 4, nrCRequired);
_nrC_ok = _validator._attributeOK;

_totB = _validator.nextAttributeDblPattern(0, null, 20, 2, "totB", 1); 
_totB_f = _validator._realValue;
_totB_ok = _validator._attributeOK;
_totTva = _validator.nextAttributeDblPattern(0, null, 20, 2, "totTva", 1); 
_totTva_f = _validator._realValue;
_totTva_ok = _validator._attributeOK;

// check now complex rules
verificariIdB();
endValidation(codTag);
}


public void aggregation(int codTag)
{
// rule R7 - if totTva>0 then aggregated list of coteB must exist
if (_totTva_ok)
    {
	// The 0.009 threshold treats totTva as positive only from one cent up, since amounts carry two
	// decimals.
	if (_totTva_f>=0.009 && _validator._cntCote==0)
	    {
		_validator.addError(1, "R7", "", _validator.fillParams("Daca totTva (@0@) > 0 trebuie sa existe cel putin o sectiune cote", 
		new Object[]{_totTva}));
		// A bon that fails R7 is flagged through _idB_ok even though the rule concerns the rate
		// sections.
		_idB_ok = false;
	    }			
    }			
}


/**
 * Additional verifications for _idB: 
 * (structure, nui, idZ, date, bon number)
 * updates parent (msj) with values found in bon id
 */
private void verificariIdB()
{
if (!_idB_ok) return;   // above errors encountered
// establish structure of _idB
// R4.1 - verify B complete structure
// nui+data+idZ+idB =NNNNNNNNNNAAAALLZZHHMMSSRRRRBBBB
if (_idB.length()!=32)
    {
	_validator.addError(1, "R4.1", "", _validator.fillParams("Identificatorul Bonului fiscal trebuie sa aiba structura 'NNNNNNNNNNAAAALLZZHHMMSSRRRRBBBB' (32 caractere): @0@", new Object[]{_idB}));
    _idB_ok = false;
    return;
    }

// check bon NUI == NUI declaration 
String nui = _idB.substring(0, 10);
// The parent of a Bon is always cast to Msj; any other parent raises ClassCastException.
Msj msj = (Msj)_parent;
if (msj._nui != null && !msj._nui.equals(nui))
    {
	_validator.addError(1, "R4.2", "", _validator.fillParams("NUI din identificatorul mesaj (@0@) trebuie sa fie acelasi cu cel din identificatorul bonului fiscal (@1@)", 
	new Object[]{msj._nui, nui}));
	_idB_ok = false;
    }
// data compacta: - format AAAALLZZHHMMSS
_idDataB = _idB.substring(10, 24);

// idZ numeric
String idZB = _idB.substring(24,28);	
long idZB_f = 0L;
try
    {	
    idZB_f = Long.parseLong(idZB);
	// verify correspondence between idZ in declaration id and bon
	// rule R4.3 - validating bon id ID raport Z correspondence with id declaratie
	if (idZB_f!=msj._idZ_f)
	    {
		_validator.addError(1, "R4.3", "", _validator.fillParams("ID raport Z din identificatorul mesaj (@0@) este diferit de ID raport Z din bonul fiscal (@1@)", new Object[]{msj._idZ, idZB}));
		_idB_ok = false;
    	}
    }
catch(Throwable tr)
	{
	// rule R4.4 - validating bon id numeric ID raport z
	_validator.addError(1, "R4.4", "", _validator.fillParams("ID raport Z (@0@) din identificatorul bonului fiscal (@1@) este nenumeric", new Object[]{idZB, _idB}));
	_idB_ok = false;
	}

String  err = null;
// see if this date is in correct format
// see if it does not precede data certificatNUI
try
	{
    if ((err = Msj.validareDataCompacta(_idDataB))!=null) 
        {
		_validator.addError(1, "R4.11", "", _validator.fillParams("Data din identificatorul bonului fiscal (@0@) are componente nenumerice sau eronate (@1@). Contactati distribuitorul.", new Object[]{_idB, err}));
		_idB_ok = false;
	    }
	else
	if (_idDataB.compareTo(_validator._dataCertificatNUI)<0)
	    {
		if (_validator.suntPeServer())
		    {
			_validator.addError(1, "R4.10", "", _validator.fillParams("Data din identificatorul bonului fiscal (@0@) este anterioara datei din certificatul de obtinere a NUI (@1@). Contactati distribuitorul sau tehnicianul de service.", new Object[]{_idB, _validator._dataCertificatNUI}), 0);
		    }
		else
		    {
			_validator.addError(1, "R4.10", "", _validator.fillParams("Data din identificatorul bonului fiscal (@0@) este anterioara datei primei autorizari: 20180524. Contactati distribuitorul sau tehnicianul de service.", new Object[]{_idB}), 0);
		    }
		// R4.10 and the other addError calls passing a trailing 0 are counted as warnings on the
		// message, not rejections.
		msj._cntAtentionari++;
	    }
	}
catch(Throwable tr)
	{
	// rule R4.5 - validating bon id data format
	_validator.addError(1, "R4.5", "", _validator.fillParams("Data din identificatorul bonului fiscal (@0@) are componente nenumerice sau eronate. Contactati distribuitorul.", new Object[]{_idB}));
	_idB_ok = false;
	}	

_idBon = _idB.substring(28,32);
try
	{
	_idBon_f = Long.parseLong(_idBon);
	// is first bon in raport -> mark date and time in declaration header
	if (_idBon_f==1) 
	    msj._dataPrimBon = _idDataB;

// rule R4.6 - check monotonous ID for bon (msj)	
	if (_idBon_f!=msj._nrBonPrecedent+1)
	    if (_idBon_f-msj._nrBonPrecedent==2)
			{
			_validator.addError(1, "R4.6", "", _validator.fillParams("ID Bon din identificatorul bonului fiscal (@0@) trebuie sa fie strict mai mare decat ID-ul bonului precedent (@1@) si fara goluri", 
			new Object[]{_idBon, Long.toString(msj._nrBonPrecedent)}), 0);
    		msj._cntAtentionari++;
			}
		else
		    {
			_validator.addError(1, "R4.7", "", _validator.fillParams("ID Bon din identificatorul bonului fiscal (@0@) trebuie sa fie strict mai mare decat ID-ul bonului precedent (@1@) si fara goluri", 
			new Object[]{_idBon, Long.toString(msj._nrBonPrecedent)}));
    		_idB_ok = false;
		    }
// compare and check date/time (chronological order)
	if (msj._nrBonPrecedent!=0 && _idDataB.compareTo(msj._dataBonPrecedent)<0)
	    {
		_validator.addError(1, "R4.8", "", _validator.fillParams("data din identificatorul bonului fiscal (@0@) nu trebuie sa fie anterioara datei din identificatorul bonului precedent (@1@). Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", 
		new Object[]{_idB, msj._idBonPrecedent}), 0);
		msj._cntAtentionari++;
    	_idB_ok = false;
	    }
	}
catch(Throwable tr)
	{
	// rule R4.9 - validating bon id ID bon numeric
	_validator.addError(1, "R4.9", "", _validator.fillParams("ID bon (@0@) din identificatorul bonului fiscal (@1@) este nenumeric", new Object[]{_idBon, _idB}));
	_idB_ok = false;
	// the unreadable number takes the next place, so the following bon is checked against it
	_idBon_f = msj._nrBonPrecedent+1;
	}

// update parent with validated values
msj._dataBonPrecedent = _idDataB;
msj._idBonPrecedent = _idB;
msj._nrBonPrecedent = _idBon_f;
}


public void initialization()
{
_idB = null;
_idB_ok = false;
_nrC = null;
_nrC_ok = false;
_totB = null;
_totB_f = 0;
_totB_ok = false;
_totTva = null;
_totTva_f = 0;
_totTva_ok = false;
}}

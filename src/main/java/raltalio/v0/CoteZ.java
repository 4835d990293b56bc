package raltalio.v0;

import java.util.Arrays;

// Cote din raportul Z
public class CoteZ extends DataObjectRoot
{
public static final int TAG_COUNT = 1;
public static final int ID_INT_COTEZ = 0;        // integer ID of tag CoteZ
String _cota;
long _cota_f;
boolean _cota_ok;
String _valOp;
double _valOp_f;
boolean _valOp_ok;
String _tva;
double _tva_f;
boolean _tva_ok;

public CoteZ(ValidatorImpl validator, DataObjectRoot parent)
{
super(validator, parent, TAG_COUNT);
}

public void checkTag(int codTag)
{
startValidation(codTag);
_cota = _validator.nextAttributeInInterval(0L, 99L, "cota", 0, 1, 1);
_cota_f = _validator._integerValue;
_cota_ok = _validator._attributeOK;

if (_cota_ok)
    {
    // The rate is checked against the sorted allowed list. A miss is only a warning counted on the
    // parent Msj.
    if (Arrays.binarySearch(_params._listaCote, Long.valueOf(_cota_f))<0)
    	{
		_validator.addError(1, "R39.1", "", _validator.fillParams("CotaZ cu nivelul @0@ nu se afla in lista cotelor permise. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", new Object[]{_cota}), 0);
		((Msj)_parent)._cntAtentionari++;
    	}
    }

_valOp = _validator.nextAttributeDblPattern(0, null, 20, 2, "valOp", 1); 
_valOp_f = _validator._realValue;
_valOp_ok = _validator._attributeOK;

// tva - validare de lungime pentru a putea fi citit corect, fara prea multe zecimale
_tva = _validator.nextAttributeDblPattern(0, null, 20, 2, "tva", 1); 
_tva_f = _validator._realValue;
_tva_ok = _validator._attributeOK;
endValidation(codTag);
}

public void aggregation(int codTag)
{
// rule R38 - verify coressponding CotaB where valOp>0
Msj msj = (Msj)_parent;
if (_cota_ok)
    {
	// verify if coteZ was properly opened in a bon during the day
	if (_valOp_f>0.009 && (msj._contorizareCoteB2[(int)(_cota_f/64)]&(1L<<(_cota_f%64)))==0)
	    {
		_validator.addError(1, "R38", "", _validator.fillParams("Eroare: coteZ @0@ apare in raport Z cu valOp (@1@) > 0 dar nu apare in cotele de bonuri. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", new Object[]{_cota, _valOp}), 0);
    	msj._cntAtentionari++;
	    }


	
    // mark cota as closed in the daily report
    msj._contorizareCoteB[(int)(_cota_f/64)] &= ~(1L << (_cota_f%64));
    
    
    }
}


public void initialization()
{
_cota = null;
_cota_f = 0;
_cota_ok = false;
_valOp = null;
_valOp_f = 0;
_valOp_ok = false;
_tva = null;
_tva_f = 0;
_tva_ok = false;
}}

/*
 * Validates one cota element inside a bon. It reads the level (0–99) and the tva amount, and warns
 * when the level is not in the allowed list. In aggregation it records the level in a bitmap on
 * the Msj two levels up. The parent must be a Bon whose parent is a Msj.
 */
package raltalio.v0;

import java.util.Arrays;

public class Cote extends DataObjectRoot
{
public static final int TAG_COUNT = 1;
public static final int ID_INT_COTE = 0;        // integer ID of tag Cote
String _cota;
long _cota_f;
boolean _cota_ok;
String _tva;
double _tva_f;
boolean _tva_ok;

// helpers
String _idBon;

public Cote(ValidatorImpl validator, DataObjectRoot parent)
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
    // A negative result means the level is missing from the sorted list; this only counts a
    // warning and leaves _cota_ok true.
    if (Arrays.binarySearch(_params._listaCote, Long.valueOf(_cota_f))<0)
    	{
		_validator.addError(1, "R9.1", "", _validator.fillParams("Cota cu nivelul @0@ nu se afla in lista cotelor permise. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", new Object[]{_cota}), 0);
		((Msj)((Bon)_parent)._parent)._cntAtentionari++;
    	}
    }

_tva = _validator.nextAttributeDblPattern(0, null, 20, 2, "tva", 1);
_tva_f = _validator._realValue;
_tva_ok = _validator._attributeOK;


endValidation(codTag);

Bon bon = (Bon)_parent;
_idBon = bon._idBon;
}

public void aggregation(int codTag)
{
Bon bon = (Bon)_parent;
Msj msj = (Msj)bon._parent;
if (_cota_ok)
    {
	// Two longs cover levels 0–99: word level/64, bit level%64, so level 70 sets bit 6 of word 1.
	msj._contorizareCoteB[(int)(_cota_f/64)] |= 1L << (_cota_f%64);
    }
}


public void initialization()
{
_cota = null;
_cota_f = 0;
_cota_ok = false;
_tva = null;
_tva_f = 0;
_tva_ok = false;
}}

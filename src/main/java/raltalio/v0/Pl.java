/*
 * Validates one payment element of a Z report and keeps, for its Msj parent, the payment types and
 * currencies already seen. checkTag reads the three attributes and saves, for each, its text, its
 * parsed value where there is one, and its ok flag. aggregation then rejects a repeated pair of
 * type and currency.
 */
package raltalio.v0;

// Plati din raportul Z
public class Pl extends DataObjectRoot
{
public static final int TAG_COUNT = 1;
public static final int ID_INT_PL = 0;        // integer ID of tag Pl
/**
 * Each attribute keeps its raw text, its parsed number where it has one (_f), and whether it
 * passed validation (_ok).
 */
String _tipP;
long _tipP_f;
boolean _tipP_ok;
String _mon;
boolean _mon_ok;
String _val;
double _val_f;
boolean _val_ok;

public Pl(ValidatorImpl validator, DataObjectRoot parent)
{
super(validator, parent, TAG_COUNT);
}

public void checkTag(int codTag)
{
startValidation(codTag);
_tipP = _validator.nextAttributeInList(_params._tipuriPlata, "tipP", 0, 1, 1);
// The same validator fields serve each attribute, so each result is copied here before the next
// attribute is read.
_tipP_f = _validator._integerValue;
_tipP_ok = _validator._attributeOK;

_mon = _validator.nextAttributeInList(_params._listaMonede, "mon", 3, 4, 1);
_mon_ok = _validator._attributeOK;

_val = _validator.nextAttributeDblPattern(0, null, 20, 2, "val", 1);
_val_f = _validator._realValue;
_val_ok = _validator._attributeOK;
endValidation(codTag);
}

public void aggregation(int codTag)
{
// rule R33 - a pair payment type + currency appears once in the Z report
Msj msj = (Msj)_parent;
// A pair is only recorded or compared when both parts passed validation, so an invalid attribute
// never raises R33.
if (_tipP_ok && _mon_ok)
    {
	// For example, type 2 with EUR gives the key "2|EUR". The parsed type is used here, not the
	// raw text.
	String pereche = _tipP_f + "|" + _mon;
	// The set lives on the parent Msj, so repeated pairs are caught across all the Pl elements of
	// one report.
	if (msj._unicitateTipPlataMoneda.contains(pereche))
	    {
		_validator.addError(1, "R33", "", _validator.fillParams("Perechea tip plata (@0@) si moneda (@1@) apare de mai multe ori in raportul Z", new Object[]{_tipP, _mon}));
	    }
	else
	    {
		msj._unicitateTipPlataMoneda.add(pereche);
	    }
    }
}


public void initialization()
{
_tipP = null;
_tipP_f = 0;
_tipP_ok = false;
_mon = null;
_mon_ok = false;
_val = null;
_val_f = 0;
_val_ok = false;
}}

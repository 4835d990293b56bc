/*
 * Abstract holder of validation tables read by data objects.
 */
package raltalio;

/**
 * VIEW OF VALIDATION TABLES
 *
 */
public abstract class Parameters 
{
public static final String DECLARATION_name = "a4203";
public int 	_indexOfPair;	
public  String[]  _listaMonede	;	
public  Long[]  _tipuriPlata	;	
public  Long[]  _tipEveniment	;	
/**
 * Must be sorted ascending, because Cote looks levels up with Arrays.binarySearch.
 */
public  Long[]  _listaCote   ;		
}

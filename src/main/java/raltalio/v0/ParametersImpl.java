package raltalio.v0;

import raltalio.Parameters;

/**
 * Validation tables of version v0
 */
public class ParametersImpl extends Parameters
{
public ParametersImpl()
{
_listaMonede = new String[]{"RON", "EUR", "USD", "GBP", "CHF"};
// Pl accepts a tipP only when its value appears in this list.
_tipuriPlata = new Long[]{1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L};
_tipEveniment = new Long[]{1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L};
// sorted ascending for Arrays.binarySearch
_listaCote = new Long[]{0L, 5L, 9L, 19L};
}
}

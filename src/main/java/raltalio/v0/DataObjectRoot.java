/*
 * Base for validated data objects, holding the shared validator, the parent and the parameters,
 * plus one saved attribute list per tag code. startValidation passes a tag's saved list to the
 * validator and endValidation stores the validator's result back, so the two bracket each tag's
 * checks.
 */
package raltalio.v0;

import raltalio.Parameters;

public abstract class DataObjectRoot
{
ValidatorImpl _validator;
DataObjectRoot _parent;
Parameters _params;
Object _attribFullList[];

public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent)
{
this(validator, parent, 1);
}

public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int count)
{
_validator = validator;
_parent = parent;
setParams();
// A zero count still gets one slot, so tag code 0 stays a valid index.
if (count==0) count = 1;
_attribFullList = new Object[count];
for (int i=0; i<count; i++)
	{
    _attribFullList[i] = null;
	}
}

protected void startValidation(int idTag)
{
_validator.initializeAtribList(_attribFullList[idTag]);
}

protected void endValidation(int idTag)
{
Object fullList = _validator.finalizeAttribCheck();
if (fullList!=null)
	{
    _attribFullList[idTag] = fullList;
	}
}

public void setParent(DataObjectRoot parent)
{
_parent = parent; 
}

public void setParams()
{
_params = (Parameters)_validator.getParams();
_params._indexOfPair = _validator._info._indexOfPair;
}
}

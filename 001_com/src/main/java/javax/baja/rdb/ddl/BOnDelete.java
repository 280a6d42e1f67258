/*
 * Frozen enum with two values, no action and cascade, for what a delete does. The make methods
 * look up the shared instance by ordinal or by tag through the enum's range.
 */
package javax.baja.rdb.ddl;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOnDelete
	extends BFrozenEnum
{
	public static final int NO_ACTION = 0;
	public static final int CASCADE   = 1;
	
	/**
	 * The constructor is private, so these two constants are the only instances, and make hands
	 * back one of them.
	 */
	public static final BOnDelete noAction = new BOnDelete(NO_ACTION);
	public static final BOnDelete cascade  = new BOnDelete(CASCADE);

	public static final Type TYPE = Sys.loadType(BOnDelete.class);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////   
 
	public Type getType() { return TYPE; }
      
  	public static BOnDelete make(int ordinal)
	{
		return (BOnDelete)noAction.getRange().get(ordinal, false);
	}

	public static BOnDelete make(String tag)
	{
		return (BOnDelete)noAction.getRange().get(tag);
	}

	private BOnDelete(int ordinal)
	{
		super(ordinal);
	}
}

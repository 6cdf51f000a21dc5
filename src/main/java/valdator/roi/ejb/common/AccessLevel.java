/*
 * Permissions are held as a bit mask in a long, with one bit per right. The static parser turns a
 * right's name into its single-bit value, or into the full mask for "All". Instances carry a
 * mutable mask that callers build up with bitwise OR and clear with AND-NOT, then read back as one
 * combined number.
 */
package valdator.roi.ejb.common;

public class AccessLevel
{

	public static final long	ACCESSLEVEL_NONE			= 0;
	/**
	 * Sets bits 0 through 23, which includes bits 9 to 11 that no named right uses.
	 */
	public static final long	ACCESSLEVEL_ALL				= 0xFFFFFF;
	public static final long	ACCESSLEVEL_DISCOVER		= 1 << 0;
	public static final long	ACCESSLEVEL_SET_ATTR		= 1 << 1;
	public static final long	ACCESSLEVEL_GET_CONTENT		= 1 << 2;
	public static final long	ACCESSLEVEL_SET_CONTENT		= 1 << 3;
	public static final long	ACCESSLEVEL_DELETE			= 1 << 4;
	public static final long	ACCESSLEVEL_LOCK			= 1 << 5;
	public static final long	ACCESSLEVEL_GRANT			= 1 << 6;
	public static final long	ACCESSLEVEL_CREATE			= 1 << 7;
	public static final long	ACCESSLEVEL_SELECTORACCESS	= 1 << 8;
	public static final long	ACCESSLEVEL_ADDMEMBER		= 1 << 12;
	public static final long	ACCESSLEVEL_REMOVEMEMBER	= 1 << 13;
	public static final long	ACCESSLEVEL_ADDITEM			= 1 << 14;
	public static final long	ACCESSLEVEL_REMOVEITEM		= 1 << 15;
	public static final long	ACCESSLEVEL_ADDRELATIONSHIP	= 1 << 16;
	public static final long	ACCESSLEVEL_REMOVERELATIONSHIP	= 1 << 17;
	public static final long	ACCESSLEVEL_ADDVERSIONSERIES		= 1 << 18;
	public static final long	ACCESSLEVEL_REMOVEVERSIONSERIES		= 1 << 19;
	public static final long	ACCESSLEVEL_ADDVERSION				= 1 << 20;
	public static final long	ACCESSLEVEL_REMOVEVERSION	= 1 << 21;
	public static final long	ACCESSLEVEL_SETDEFAULTVERSION	= 1 << 22;
	public static final long	ACCESSLEVEL_SETPOLICY		= 1 << 23;

	/**
	 * Combined value is 1 | 4 | 32 | 1048576 = 1048613.
	 */
	public static final long	ACCESSLEVEL_CHECK_OUT		= ACCESSLEVEL_DISCOVER | ACCESSLEVEL_GET_CONTENT | ACCESSLEVEL_LOCK | ACCESSLEVEL_ADDVERSION;
	/**
	 * Combined value is 12583034, the sum of 2, 8, 16, 32, 64, 4194304 and 8388608.
	 */
	public static final long	ACCESSLEVEL_WRITE			= ACCESSLEVEL_SET_ATTR | ACCESSLEVEL_SET_CONTENT | ACCESSLEVEL_DELETE | ACCESSLEVEL_LOCK | ACCESSLEVEL_GRANT | ACCESSLEVEL_SETDEFAULTVERSION | ACCESSLEVEL_SETPOLICY;

	/**
	 * Names are matched case-insensitively against the branches below, in order. The result has at
	 * most one bit set, except for "All". A null or unknown name gives 0 (no rights). The parser
	 * never returns the combined CHECK_OUT or WRITE masks.
	 */
	public static long getAccessLevel(String accessLevelName)
	{
		long accesslevel = 0;

		if(accessLevelName == null)
		{
			return accesslevel;
		}
		if(accessLevelName.equalsIgnoreCase("All"))
		{
			accesslevel = 0xFFFFFF;
		}
		else if(accessLevelName.equalsIgnoreCase("Discover"))
		{
			accesslevel = 1;
		}
		else if(accessLevelName.equalsIgnoreCase("SetAttribute"))
		{
			accesslevel = 2;
		}
		else if(accessLevelName.equalsIgnoreCase("GetContent"))
		{
			accesslevel = 4;
		}
		else if(accessLevelName.equalsIgnoreCase("SetContent"))
		{
			accesslevel = 8;
		}
		else if(accessLevelName.equalsIgnoreCase("Delete"))
		{
			accesslevel = 16;
		}
		else if(accessLevelName.equalsIgnoreCase("Lock"))
		{
			accesslevel = 32;
		}
		else if(accessLevelName.equalsIgnoreCase("Grant"))
		{
			accesslevel = 64;
		}
		else if(accessLevelName.equalsIgnoreCase("Create"))
		{
			accesslevel = 128;
		}
		else if(accessLevelName.equalsIgnoreCase("SelectOrAccess"))
		{
			accesslevel = 256;
		}
		else if(accessLevelName.equalsIgnoreCase("AddMember"))
		{
			accesslevel = 4096;
		}
		else if(accessLevelName.equalsIgnoreCase("RemoveMember"))
		{
			accesslevel = 8192;
		}
		else if(accessLevelName.equalsIgnoreCase("AddItem"))
		{
			accesslevel = 16384;
		}
		else if(accessLevelName.equalsIgnoreCase("RemoveItem"))
		{
			accesslevel = 32768;
		}
		else if(accessLevelName.equalsIgnoreCase("AddRelationship"))
		{
			accesslevel = 65536;
		}
		else if(accessLevelName.equalsIgnoreCase("RemoveRelationship"))
		{
			accesslevel = 131072;
		}
		else if(accessLevelName.equalsIgnoreCase("AddVersionSeries"))
		{
			accesslevel = 262144;
		}
		else if(accessLevelName.equalsIgnoreCase("RemoveVersionSeries") || accessLevelName.equalsIgnoreCase("RemoveVersionServies"))
		{
			accesslevel = 524288;
		}
		else if(accessLevelName.equalsIgnoreCase("AddVersion"))
		{
			accesslevel = 1048576;
		}
		else if(accessLevelName.equalsIgnoreCase("RemoveVersion"))
		{
			accesslevel = 2097152;
		}
		else if(accessLevelName.equalsIgnoreCase("SetDefaultVersion"))
		{
			accesslevel = 4194304;
		}
		else if(accessLevelName.equalsIgnoreCase("SetPolicy"))
		{
			accesslevel = 8388608;
		}
		else if(accessLevelName.equalsIgnoreCase("AG_PB_ALL"))
		{
			accesslevel = AccessLevel.getAccessLevel("Delete");
		}
		else if(accessLevelName.equalsIgnoreCase("AG_PB_WRITE"))
		{
			accesslevel = AccessLevel.getAccessLevel("SetAttribute");
		}
		else if(accessLevelName.equalsIgnoreCase("AG_PB_PROTECTED"))
		{
			accesslevel = AccessLevel.getAccessLevel("AddItem");
		}
		else if(accessLevelName.equalsIgnoreCase("AG_PB_CHECK_OUT"))
		{
			accesslevel = AccessLevel.getAccessLevel("AddVersion");
		}
		else if(accessLevelName.equalsIgnoreCase("AG_PB_READ"))
		{
			accesslevel = AccessLevel.getAccessLevel("Discover");
		}

		return accesslevel;
	}

	/**
	 * Holds the current combined mask. Only the two permission methods below change it after
	 * construction.
	 */
	private long accessLevel = 0;

	/**
	 * Takes the mask as given, with no check that it stays within the 24 defined bits.
	 */
	public AccessLevel(long accessLevel)
	{
		super();
		this.accessLevel = accessLevel;
	}

	public AccessLevel()
	{
		super();
		this.accessLevel = ACCESSLEVEL_NONE;
	}

	/**
	 * ORs in the given bits. Adding bits that are already set changes nothing, so repeated adds
	 * are harmless.
	 */
	public void addPermission(long newPermission)
	{
		this.accessLevel |= newPermission;
	}

	/**
	 * Clears only the given bits. For example, a mask of 3 with 2 removed leaves 1, and removing a
	 * bit that is not set leaves the mask unchanged.
	 */
	public void removePermission(long remPermission)
	{
		this.accessLevel &= ~remPermission;
	}

	/**
	 * Returns the raw mask. Callers test for a right with (getEffectiveLevel() & right) != 0.
	 */
	public long getEffectiveLevel()
	{
		return this.accessLevel;
	}
}

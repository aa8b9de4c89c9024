package vng.com.gtsdk.core.helper;

import strings.lookup.StringLookup;

import android.content.Context;

import vng.com.gtsdk.GTSDK;

public class VersionControl {
	private static Context mContext=null;
	private static final String LAST_VERSION = "mto_latest_version";
	/**
	 * s_version and s_function are parallel arrays: entry i names the update method for version i.
	 */
	private static final String[] s_version=
	{
		StringLookup.lookup(988)
	};
	private  static final String[] s_function=
	{
		StringLookup.lookup(989)
	};
	public static final void START(Context context)
	{
		mContext=context;
		String versionKey = StringLookup.lookup(990);
		String lastUpdateVersion = Utils.loadString(versionKey);
		if(lastUpdateVersion==null || lastUpdateVersion.length()==0)
			lastUpdateVersion = StringLookup.lookup(991);
		int len = s_version.length;
		if(len!=s_function.length)
			throw new RuntimeException(StringLookup.lookup(992));
		// Runs, by reflection, each update method whose version has not been applied yet
		for(int i = 0; i < len; i++) {
			// Plain string comparison, so a version equal to the stored one has been applied. It is
			// not numeric: "1.10.0" sorts before "1.9.0".
			if(lastUpdateVersion.compareTo(s_version[i])<0) {
				String methodName = s_function[i];
				try {
					// The method must be parameterless. invoke(null) requires it to be static.
					java.lang.reflect.Method method = VersionControl.class.getDeclaredMethod(methodName);
					method.invoke(null);
				} catch (Exception e) {
					// A failed update aborts before the version is saved, so it is retried on the
					// next START.
					throw new RuntimeException(e.getMessage());
				}
			}
		}
		Utils.saveString(GTSDK.getVersion(), versionKey);
	}
	
	/**
	 * Reached only through the reflective lookup by name.
	 */
	private static final void update_1_0_0()
	{
		BaseVersionControl.create(StringLookup.lookup(993)).update_1_0_0(mContext);
	}
}

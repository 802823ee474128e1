/*
 * Builds a permission name by appending a fixed suffix to the app's package name.
 */
package net.vallara.common.permission;

import android.content.Context;

public class FrameworkPermission
{
	public static String getFrameworkPermission(Context context)
	{
		return context.getPackageName() + ".permission.FRAMEWORK_SECURITY";
	}
}

package com.pelrivo.android.rbb.radio.radiob.utils;

import de.pelrivo.radiob.R;
import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.utils.UIHelper;

/**
 * Tells the library whether the app keeps its main screen in portrait (setting portrait_only).
 */
public class OrientationHelper implements UIHelper
{
	public OrientationHelper()
	{
	}

	/**
	 * True when the resource portrait_only is set; it is read from the application's resources on
	 * every call.
	 */
	@Override
	public boolean orientationApplied()
	{
		return Application.getInstance().getResources().getBoolean(R.bool.portrait_only);
	}
}

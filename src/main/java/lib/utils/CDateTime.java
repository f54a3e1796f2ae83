package lib.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date and time formats shared by the app. formatDate names new designs, so it holds no characters a file name cannot have.
 */
public class CDateTime
{
	public static SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
}

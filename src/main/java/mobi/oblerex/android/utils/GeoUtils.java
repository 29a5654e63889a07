/*
 * Static GeoUtils holder whose private constructor prevents creation outside this class.
 */
package mobi.oblerex.android.utils;

public class GeoUtils {

	public static GeoUtils geoUtils;

	
	private GeoUtils() {

	}

}
